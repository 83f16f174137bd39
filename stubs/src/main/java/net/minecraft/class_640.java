/*
 * Stand-in for net.minecraft.client.network.PlayerListEntry (class).
 */
package net.minecraft;

import java.util.UUID;

public class class_640 {
    private final UUID profileId;
    private final String name;
    private class_8685 skinTextures;

    public class_640(UUID profileId, String name) {
        this.profileId = profileId;
        this.name = name;
    }

    public UUID profileId() { return profileId; }

    public String name() { return name; }

    /** Sets the loaded skin (null: fall back to the default skin for the profile id). */
    public void setSkinTextures(class_8685 skinTextures) { this.skinTextures = skinTextures; }

    /** getSkinTextures */
    public class_8685 method_52810() {
        return skinTextures != null ? skinTextures : class_1068.method_4648(profileId);
    }
}
