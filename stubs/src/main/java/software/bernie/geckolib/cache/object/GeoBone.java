/*
 * Stand-in for GeckoLib's GeoBone (class): a baked bone (pivot in model pixels with x negated, rotation in radians),
 * its cubes and children, its animated transform, visibility flags and tracked render matrices.
 */
package software.bernie.geckolib.cache.object;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3d;
import org.joml.Vector4f;

public class GeoBone {
    private final GeoBone parent;
    private final String name;
    private final List<GeoBone> children = new ArrayList<>();
    private final List<GeoCube> cubes = new ArrayList<>();

    private boolean hidden;
    private boolean childrenHidden = false;
    private float scaleX = 1, scaleY = 1, scaleZ = 1;
    private float positionX, positionY, positionZ;
    private float pivotX, pivotY, pivotZ;
    private float rotX, rotY, rotZ;
    /** rotX..Z, posX..Z, scaleX..Z as baked */
    private float[] initialSnapshot;

    private boolean trackingMatrices;
    private final Matrix4f modelSpaceMatrix = new Matrix4f();
    private final Matrix4f localSpaceMatrix = new Matrix4f();
    private final Matrix4f worldSpaceMatrix = new Matrix4f();

    /** dontRender: the bone's neverRender flag from the geometry file (starts hidden). */
    public GeoBone(GeoBone parent, String name, boolean dontRender) {
        this.parent = parent;
        this.name = name;
        this.hidden = dontRender;
    }

    public String getName() { return name; }

    public GeoBone getParent() { return parent; }

    public List<GeoBone> getChildBones() { return children; }

    public List<GeoCube> getCubes() { return cubes; }

    public float getRotX() { return rotX; }
    public float getRotY() { return rotY; }
    public float getRotZ() { return rotZ; }
    public void setRotX(float value) { this.rotX = value; }
    public void setRotY(float value) { this.rotY = value; }
    public void setRotZ(float value) { this.rotZ = value; }

    public void updateRotation(float xRot, float yRot, float zRot) {
        setRotX(xRot);
        setRotY(yRot);
        setRotZ(zRot);
    }

    public float getPosX() { return positionX; }
    public float getPosY() { return positionY; }
    public float getPosZ() { return positionZ; }
    public void setPosX(float value) { this.positionX = value; }
    public void setPosY(float value) { this.positionY = value; }
    public void setPosZ(float value) { this.positionZ = value; }

    public float getScaleX() { return scaleX; }
    public float getScaleY() { return scaleY; }
    public float getScaleZ() { return scaleZ; }
    public void setScaleX(float value) { this.scaleX = value; }
    public void setScaleY(float value) { this.scaleY = value; }
    public void setScaleZ(float value) { this.scaleZ = value; }

    public float getPivotX() { return pivotX; }
    public float getPivotY() { return pivotY; }
    public float getPivotZ() { return pivotZ; }

    public void updatePivot(float pivotX, float pivotY, float pivotZ) {
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.pivotZ = pivotZ;
    }

    public boolean isHidden() { return hidden; }

    /** Hides this bone's cubes and its children's. */
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
        setChildrenHidden(hidden);
    }

    public boolean isHidingChildren() { return childrenHidden; }

    public void setChildrenHidden(boolean hideChildren) { this.childrenHidden = hideChildren; }

    /** Saves the current rotation, position and scale as the pose the bone returns to before each animation tick. */
    public void saveInitialSnapshot() {
        if (initialSnapshot == null) {
            initialSnapshot = new float[]{rotX, rotY, rotZ, positionX, positionY, positionZ, scaleX, scaleY, scaleZ};
        }
    }

    /** The rotation in degrees this bone has beyond its baked one, or null if none (host side). */
    public float[] rotationChange() {
        if (initialSnapshot == null) return null;
        float[] change = {(float) Math.toDegrees(rotX - initialSnapshot[0]), (float) Math.toDegrees(rotY - initialSnapshot[1]),
                (float) Math.toDegrees(rotZ - initialSnapshot[2])};
        // GeckoLib's GeoBone has no such method. An axis turned by less than 0.05 degrees counts
        // as unchanged, and when all three are under that, the result is null.
        return Math.abs(change[0]) < 0.05f && Math.abs(change[1]) < 0.05f && Math.abs(change[2]) < 0.05f ? null : change;
    }

    public void resetToInitialSnapshot() {
        if (initialSnapshot == null) return;
        float[] s = initialSnapshot;
        rotX = s[0]; rotY = s[1]; rotZ = s[2];
        positionX = s[3]; positionY = s[4]; positionZ = s[5];
        scaleX = s[6]; scaleY = s[7]; scaleZ = s[8];
    }

    /** Whether renderers record this bone's matrices while rendering it. */
    public boolean isTrackingMatrices() { return trackingMatrices; }

    public void setTrackingMatrices(boolean trackingMatrices) { this.trackingMatrices = trackingMatrices; }

    public Matrix4f getModelSpaceMatrix() { setTrackingMatrices(true); return modelSpaceMatrix; }
    public void setModelSpaceMatrix(Matrix4f matrix) { modelSpaceMatrix.set(matrix); }

    public Matrix4f getLocalSpaceMatrix() { setTrackingMatrices(true); return localSpaceMatrix; }
    public void setLocalSpaceMatrix(Matrix4f matrix) { localSpaceMatrix.set(matrix); }

    public Matrix4f getWorldSpaceMatrix() { setTrackingMatrices(true); return worldSpaceMatrix; }
    public void setWorldSpaceMatrix(Matrix4f matrix) { worldSpaceMatrix.set(matrix); }

    /** Bone origin in world coordinates at its last tracked render. */
    public Vector3d getWorldPosition() { return origin(getWorldSpaceMatrix()); }

    /** Bone origin relative to the model origin at its last tracked render. */
    public Vector3d getModelPosition() { return origin(getModelSpaceMatrix()); }

    /** Bone origin relative to the render origin (entity or object) at its last tracked render. */
    public Vector3d getLocalPosition() { return origin(getLocalSpaceMatrix()); }

    private static Vector3d origin(Matrix4f matrix) {
        Vector4f v = matrix.transform(new Vector4f(0, 0, 0, 1));
        return new Vector3d(v.x, v.y, v.z);
    }

    @Override public String toString() { return "GeoBone{" + name + "}"; }
}
