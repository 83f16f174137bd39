/*
 * Stand-in for GeckoLib's GeoCube (record): a baked cube's faces, its pivot (pixels, x negated), rotation (radians),
 * size (pixels), inflation and mirror flag.
 */
package software.bernie.geckolib.cache.object;

import org.joml.Vector3f;

public record GeoCube(GeoQuad[] quads, Vector3f pivot, Vector3f rotation, Vector3f size, double inflate, boolean mirror) {
}
