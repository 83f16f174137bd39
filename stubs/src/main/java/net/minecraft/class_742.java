/*
 * Stand-in for net.minecraft.client.network.AbstractClientPlayerEntity (abstract class).
 */
package net.minecraft;

import java.util.UUID;

public abstract class class_742 extends class_1657 {
    protected class_742(class_638 world, UUID uuid) {
        super(world, uuid);
    }

    /** Other players (OtherClientPlayerEntity) are moved by the server (the host script) in their ticks; no physics here. */
    @Override
    protected boolean isLogicalSideForUpdatingMovement() {
        return false;
    }

    /** tick: as the player's, then playerAnimator's stand-in advances this player's animation layers. */
    @Override
    public void method_5773() {
        super.method_5773();
        dev.kosmx.playerAnim.minecraftApi.PlayerAnimHooks.tick(this);
    }

    /**
     * tickMovement: for another player as OtherClientPlayerEntity's: the position is the host's, the head
     * follows the look, the hand swing advances; on-ground, which the server would send, is whether a block
     * lies right under the feet; the limbs swing with this tick's move.
     */
    @Override
    public void method_6007() {
        if (isLogicalSideForUpdatingMovement()) {
            super.method_6007();
            return;
        }
        field_6241 = method_36454();
        tickHandSwing();
        class_1937 world = method_37908();
        class_238 box = method_5829();
        method_24830(world != null && !world.method_8587(this, new class_238(box.field_1323, box.field_1322 - 1.0E-3,
                box.field_1321, box.field_1320, box.field_1322, box.field_1324)));
        updateLimbs();
    }
}
