/*
 * Turns the local player's movement input into a bitmask for wing flight. It also reports whether
 * the camera is detached from the player, either through a Freecam mod found by reflection or
 * through the client's camera entity. The Freecam handles are resolved once, lazily and under
 * synchronization, and a handle that throws is set to null so that its check answers false from
 * then on. foreignBody flags player objects of replay classes, so that they are not treated as the
 * real local player.
 */
package daldelin.magic.client.wings;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_744;
import net.minecraft.class_746;

import daldelin.magic.DaldelinMagicSkills;

@Environment(EnvType.CLIENT)
public final class WingsControls {

    /**
     * The bits are distinct powers of two and are combined with OR in read.
     */
    public static final int JUMP = 1;
    public static final int SNEAK = 1 << 1;
    public static final int FORWARD = 1 << 2;
    public static final int BACK = 1 << 3;
    public static final int LEFT = 1 << 4;
    public static final int RIGHT = 1 << 5;

    private static volatile boolean freecamResolved;
    private static volatile MethodHandle freecamEnabled;
    private static volatile MethodHandle freecamPlayerControl;
    private static Class<?> checkedClass;
    private static boolean checkedForeign;

    private WingsControls() {
    }

    public static int read(class_310 client, class_746 player) {
        if (player == null || detached(client, player)) return 0;
        class_744 input = player.field_3913;
        if (input == null) return 0;
        int mask = 0;
        // Jump counts only when the input flag and the option binding's method_1434 are both true.
        if (input.field_3904 && client.field_1690.field_1903.method_1434()) mask |= JUMP;
        if (input.field_3903) mask |= SNEAK;
        if (input.field_3910) mask |= FORWARD;
        if (input.field_3909) mask |= BACK;
        if (input.field_3908) mask |= LEFT;
        if (input.field_3906) mask |= RIGHT;
        return mask;
    }

    public static boolean detached(class_310 client, class_746 player) {
        if (freecamEnabled())
            return !freecamPlayerControl();
        return client.method_1560() != player;
    }

    public static boolean foreignBody(class_746 player) {
        if (player == null) return true;
        Class<?> c = player.getClass();
        // The exact local player class is never foreign, so the common case skips the name check.
        if (c == class_746.class) return false;
        // The verdict is cached for the last class seen, so the string prefix test runs only when
        // the class changes.
        if (c != checkedClass) {
            checkedClass = c;
            checkedForeign = c.getName().startsWith("com.replaymod.");
        }
        return checkedForeign;
    }

    private static boolean freecamEnabled() {
        if (!freecamResolved) resolveFreecam();
        MethodHandle h = freecamEnabled;
        if (h == null) return false;
        try {
            return (boolean) h.invokeExact();
        } catch (Throwable t) {
            freecamEnabled = null;
            DaldelinMagicSkills.LOGGER.warn("[DaldelinMagicSkills] Freecam.isEnabled отказал — фрикам не учитываем", t);
            return false;
        }
    }

    private static boolean freecamPlayerControl() {
        MethodHandle h = freecamPlayerControl;
        if (h == null) return false;
        try {
            return (boolean) h.invokeExact();
        } catch (Throwable t) {
            freecamPlayerControl = null;
            return false;
        }
    }

    private static synchronized void resolveFreecam() {
        if (freecamResolved) return;
        try {
            // Reflection is attempted only when the mod is loaded. The player-control method is
            // optional, and a mod without it still yields the enabled check.
            if (FabricLoader.getInstance().isModLoaded("freecam")) {
                Class<?> c = Class.forName("net.xolt.freecam.Freecam", false,
                        WingsControls.class.getClassLoader());
                MethodHandles.Lookup lookup = MethodHandles.publicLookup();
                MethodType bool = MethodType.methodType(boolean.class);
                freecamEnabled = lookup.findStatic(c, "isEnabled", bool);
                try {
                    freecamPlayerControl = lookup.findStatic(c, "isPlayerControlEnabled", bool);
                } catch (ReflectiveOperationException noControlFlag) {
                    freecamPlayerControl = null;
                }
            }
        } catch (Throwable t) {
            freecamEnabled = null;
            freecamPlayerControl = null;
            DaldelinMagicSkills.LOGGER.info("[DaldelinMagicSkills] Freecam не распознан — крылья смотрят только на камеру ({})", t.toString());
        } finally {
            // This is set even after a failure, so resolution is never retried and the
            // unsynchronized fast path in freecamEnabled stays cheap.
            freecamResolved = true;
        }
    }
}
