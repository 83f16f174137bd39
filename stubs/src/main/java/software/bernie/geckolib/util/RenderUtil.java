/*
 * Stand-in for GeckoLib's RenderUtil (final class of static helpers): the bone and cube matrix steps the renderers use.
 */
package software.bernie.geckolib.util;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

import net.minecraft.class_4587;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoCube;

public final class RenderUtil {
    private RenderUtil() {}

    /** translate, move to pivot, rotate, scale, move back from pivot */
    public static void prepMatrixForBone(class_4587 poseStack, GeoBone bone) {
        translateMatrixToBone(poseStack, bone);
        translateToPivotPoint(poseStack, bone);
        rotateMatrixAroundBone(poseStack, bone);
        scaleMatrixForBone(poseStack, bone);
        translateAwayFromPivotPoint(poseStack, bone);
    }

    public static void translateMatrixToBone(class_4587 poseStack, GeoBone bone) {
        poseStack.method_46416(-bone.getPosX() / 16f, bone.getPosY() / 16f, bone.getPosZ() / 16f);
    }

    public static void translateToPivotPoint(class_4587 poseStack, GeoBone bone) {
        poseStack.method_46416(bone.getPivotX() / 16f, bone.getPivotY() / 16f, bone.getPivotZ() / 16f);
    }

    public static void translateAwayFromPivotPoint(class_4587 poseStack, GeoBone bone) {
        poseStack.method_46416(-bone.getPivotX() / 16f, -bone.getPivotY() / 16f, -bone.getPivotZ() / 16f);
    }

    /** Z, then Y, then X */
    public static void rotateMatrixAroundBone(class_4587 poseStack, GeoBone bone) {
        if (bone.getRotZ() != 0) poseStack.method_22907(new Quaternionf().rotationZ(bone.getRotZ()));
        if (bone.getRotY() != 0) poseStack.method_22907(new Quaternionf().rotationY(bone.getRotY()));
        if (bone.getRotX() != 0) poseStack.method_22907(new Quaternionf().rotationX(bone.getRotX()));
    }

    public static void scaleMatrixForBone(class_4587 poseStack, GeoBone bone) {
        poseStack.method_22905(bone.getScaleX(), bone.getScaleY(), bone.getScaleZ());
    }

    /** Rotates the stack about the cube's pivot. */
    public static void rotateMatrixAroundCube(class_4587 poseStack, GeoCube cube) {
        poseStack.method_46416(cube.pivot().x / 16f, cube.pivot().y / 16f, cube.pivot().z / 16f);
        if (cube.rotation().z != 0) poseStack.method_22907(new Quaternionf().rotationZ(cube.rotation().z));
        if (cube.rotation().y != 0) poseStack.method_22907(new Quaternionf().rotationY(cube.rotation().y));
        if (cube.rotation().x != 0) poseStack.method_22907(new Quaternionf().rotationX(cube.rotation().x));
        poseStack.method_46416(-cube.pivot().x / 16f, -cube.pivot().y / 16f, -cube.pivot().z / 16f);
    }

    /** inverse(inverse) * base: the base pose relative to another pose. */
    public static Matrix4f invertAndMultiplyMatrices(Matrix4f baseMatrix, Matrix4f inverseMatrix) {
        return new Matrix4f(inverseMatrix).invert().mul(baseMatrix);
    }
}
