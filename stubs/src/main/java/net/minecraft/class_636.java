/*
 * Stand-in for net.minecraft.client.network.ClientPlayerInteractionManager (class): the player's game mode.
 */
package net.minecraft;

public class class_636 {
    private class_1934 gameMode;

    public class_636(class_1934 gameMode) {
        this.gameMode = gameMode;
    }

    /** getCurrentGameMode */
    public class_1934 method_2920() {
        return gameMode;
    }

    /** setGameMode */
    public void method_2907(class_1934 gameMode) {
        // Only stores the mode; vanilla also updates the player's abilities.
        this.gameMode = gameMode;
    }
}
