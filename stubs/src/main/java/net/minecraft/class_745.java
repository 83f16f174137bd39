/*
 * Stand-in for Minecraft's OtherClientPlayerEntity (net.minecraft.client.network.OtherClientPlayerEntity):
 * another player in the client world, placed by the server (here, the host script).
 */
package net.minecraft;

import java.util.UUID;

public class class_745 extends class_742 {
    /** Where the server last placed this player (x, y, z, yaw, pitch; NaN angles keep the look), not reached yet. */
    private double[] serverPos;

    public class_745(class_638 world, UUID uuid) {
        super(world, uuid);
    }

    /** updateTrackedPositionAndAngles: the server moved this player; it gets there in its next tick. */
    public void updateTrackedPositionAndAngles(double x, double y, double z, float yaw, float pitch) {
        // Vanilla interpolates over several ticks; here the next tick jumps straight there.
        serverPos = new double[] {x, y, z, yaw, pitch};
    }

    /** tickMovement: first the move to the server's place (lerpPosAndRotation's last step), after resetPosition. */
    @Override
    public void method_6007() {
        if (serverPos != null) {
            method_5814(serverPos[0], serverPos[1], serverPos[2]);
            if (!Double.isNaN(serverPos[3])) {
                method_36456((float) serverPos[3]);
                method_36457((float) serverPos[4]);
            }
            serverPos = null;
        }
        super.method_6007();
    }
}
