/*
 * Stand-in for GeckoLib's GeoVertex (record): a cube corner in block units with its texture coordinates.
 */
package software.bernie.geckolib.cache.object;

import org.joml.Vector3f;

public record GeoVertex(Vector3f position, float texU, float texV) {
}
