/*
 * Stand-in for net.minecraft.world.World (abstract class (BlockView through WorldAccess)).
 * Blocks are kept per position; where none was set, stone below floorY and air from it up. Members of
 * EntityView and CollisionView sit here directly.
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public abstract class class_1937 implements class_1922 {
    private static final double EPSILON = 1.0E-7;

    /** random */
    public final class_5819 field_9229 = class_5819.method_43047();

    private final Map<class_2338, class_2680> blocks = new HashMap<>();

    /** Host side: every block with y below this is stone unless something else was placed there. */
    public int floorY = 64;

    /** getBlockState: what was placed there, else stone below floorY and air above */
    @Override public class_2680 method_8320(class_2338 pos) {
        class_2680 state = blocks.get(pos);
        if (state != null) return state;
        return (pos.method_10264() < floorY ? class_2246.field_10340 : class_2246.field_10124).method_9564();
    }

    /** setBlockState: true where the state changed (air below floorY is kept, as a hole in the floor) */
    public boolean method_8501(class_2338 pos, class_2680 state) {
        class_2680 old = method_8320(pos);
        // No build-height check here, unlike Minecraft's World, which refuses a position outside
        // its height limit and returns false.
        if (state.method_26215() && pos.method_10264() >= floorY) blocks.remove(pos);
        else blocks.put(pos.method_10062(), state);
        return old != state;
    }

    /** setBlockState(pos, state, flags): the flags (update neighbours, notify listeners) change nothing here */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        return method_8501(pos, state);
    }

    /** getFluidState: the fluid of the block there */
    @Override public class_3610 method_8316(class_2338 pos) { return method_8320(pos).method_26227(); }

    /** getEntityById */
    public abstract class_1297 method_8469(int id);

    /** getPlayers */
    public abstract List<? extends class_1657> method_18456();

    /** getPlayerByUuid */
    public class_1657 method_18470(UUID uuid) {
        for (class_1657 player : method_18456()) {
            if (uuid.equals(player.method_5667())) return player;
        }
        return null;
    }

    /** getBlockCollisions: the world-space collision shapes of the blocks touching the box */
    public Iterable<class_265> method_20812(class_1297 entity, class_238 box) {
        List<class_265> shapes = new ArrayList<>();
        int x0 = class_3532.method_15357(box.field_1323 - EPSILON) - 1, x1 = class_3532.method_15357(box.field_1320 + EPSILON) + 1;
        int y0 = class_3532.method_15357(box.field_1322 - EPSILON) - 1, y1 = class_3532.method_15357(box.field_1325 + EPSILON) + 1;
        int z0 = class_3532.method_15357(box.field_1321 - EPSILON) - 1, z1 = class_3532.method_15357(box.field_1324 + EPSILON) + 1;
        class_2338.class_2339 pos = new class_2338.class_2339();
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    pos.method_10103(x, y, z);
                    class_2680 state = method_8320(pos);
                    if (state.method_26215()) continue;
                    // The entity argument is ignored here, unlike Minecraft, which gets each
                    // block's shape through that entity's shape context.
                    class_265 shape = state.method_26220(this, pos).method_1096(x, y, z);
                    for (class_238 b : shape.method_1090()) {
                        if (b.method_994(box)) {
                            shapes.add(shape);
                            break;
                        }
                    }
                }
            }
        }
        return shapes;
    }

    /** isSpaceEmpty: no block collision shape overlaps the box */
    public boolean method_8587(class_1297 entity, class_238 box) {
        return !method_20812(entity, box).iterator().hasNext();
    }

    /** playSound at a position; a plain World plays nothing */
    public void method_8486(double x, double y, double z, class_3414 sound, class_3419 category,
                            float volume, float pitch, boolean useDistance) {}

    /** addParticle; a plain World shows nothing */
    public void method_8406(class_2394 parameters, double x, double y, double z,
                            double velocityX, double velocityY, double velocityZ) {}
}
