/*
 * Stand-in for GeckoLib's GeoObjectRenderer (class (a GeoRenderer in GeckoLib)).
 */
package software.bernie.geckolib.renderer;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;

public class GeoObjectRenderer<T extends GeoAnimatable> {
    public GeoObjectRenderer(GeoModel<T> model) {}
}
