/*
 * Stand-in for Fabric API's WorldRenderContext (interface); the host implements it for each frame.
 */
package net.fabricmc.fabric.api.client.rendering.v1;

import org.joml.Matrix4f;

import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_9779;

public interface WorldRenderContext {
    /** the matrix stack (camera-relative, without the view rotation in 1.21.1); may be null */
    class_4587 matrixStack();

    /** the frame's vertex consumers; may be null */
    class_4597 consumers();

    class_4184 camera();

    class_9779 tickCounter();

    Matrix4f projectionMatrix();

    /** the view (position) matrix */
    Matrix4f positionMatrix();
}
