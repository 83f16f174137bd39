/*
 * Stand-in for Fabric API's FabricSpriteProvider (interface; a SpriteProvider).
 */
package net.fabricmc.fabric.api.client.particle.v1;

import java.util.List;

import net.minecraft.class_1058;
import net.minecraft.class_4002;

public interface FabricSpriteProvider extends class_4002 {
    /** The sprites of this particle type. */
    List<class_1058> getSprites();
}
