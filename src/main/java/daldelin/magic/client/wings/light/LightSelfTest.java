/*
 * Runs a scripted visual check of the wings when the votivemagic.selftest property is "light" or
 * "dark". On each client tick with a player, world and local server present, it re-forces the
 * player's wings on with the chosen kind. After 100 such ticks it builds a queue of steps once,
 * then runs one step per tick, skipping each step's delay in ticks before the next. Steps issue
 * server commands, switch Iris shader packs by reflection, set perspective, yaw and pitch, force
 * variants or animations, and save screenshots named by pack, time or state, and view. All state
 * is static: the queue, tick counter, remaining wait and planned flag.
 */
package daldelin.magic.client.wings.light;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_1132;
import net.minecraft.class_310;
import net.minecraft.class_318;
import net.minecraft.class_5498;

import daldelin.magic.DaldelinMagicSkills;
import daldelin.magic.client.wings.WingsEditor;
import daldelin.magic.client.wings.WingsState;

/**
 * Визуальная самопроверка крыльев: прогоняет шейдерпаки, время суток и ракурсы и
 * снимает скриншоты.
 *
 * <p>Включается {@code -Dvotivemagic.selftest=light} или {@code -Dvotivemagic.selftest=dark}.
 * С {@code -Dvotivemagic.selftest.quit=true} игра закрывается по завершении.
 */
@Environment(EnvType.CLIENT)
public final class LightSelfTest {

    private static final String FLAG = System.getProperty("votivemagic.selftest", "");
    /**
     * Entries are trimmed and parsed when the class loads, so a non-numeric entry makes loading
     * fail.
     */
    private static final int[] VARIANT_LIST = Arrays.stream(
            System.getProperty("votivemagic.selftest.variants", "1,2,3,4,5").split(","))
            .mapToInt(s -> Integer.parseInt(s.trim())).toArray();

    /** Шаг плана: действие и число тиков ожидания после него. */
    @Environment(EnvType.CLIENT)
    private record Step(int delay, Runnable run) {
    }

    /**
     * Filled once by plan and drained first-in first-out by tick, one step per tick.
     */
    private static final Deque<Step> STEPS = new ArrayDeque<>();
    /**
     * Reset whenever the player, world or server is missing, so the 100-tick warm-up restarts on
     * re-entry, but planned stays true and the remaining queue resumes rather than being rebuilt.
     */
    private static int inWorldTicks;
    private static int waitLeft;
    private static boolean planned;

    private LightSelfTest() {
    }

    private static boolean dark() {
        return "dark".equals(FLAG);
    }

    public static void register() {
        // Any other value, including the empty default, leaves the tick handler unregistered.
        if (!"light".equals(FLAG) && !dark()) return;
        DaldelinMagicSkills.LOGGER.info("[DaldelinMagicSkills] самопроверка крыльев света включена");
        ClientTickEvents.END_CLIENT_TICK.register(LightSelfTest::tick);
    }

    private static void tick(class_310 mc) {
        // The local server is required because every command step runs through it.
        if (mc.field_1724 == null || mc.field_1687 == null || mc.method_1576() == null) {
            inWorldTicks = 0;
            return;
        }
        UUID id = mc.field_1724.method_5667();
        WingsState.setKind(id, dark() ? "dark" : "light");
        WingsState.set(id, true);
        // Pre-increment: the first tick reaches 1, so planning happens on the 100th in-world tick.
        if (++inWorldTicks < 100) return;

        if (!planned) {
            plan(mc);
            planned = true;
        }
        // A step with delay n makes n ticks pass idle; the next step runs on tick n+1. With delay
        // 3, the next step runs on the fourth tick after.
        if (waitLeft > 0) {
            waitLeft--;
            return;
        }
        Step s = STEPS.poll();
        // Once the queue is empty every later tick ends here.
        if (s == null) return;
        // A failing step is only logged; its delay still applies, so the plan goes on.
        try {
            s.run.run();
        } catch (Throwable t) {
            DaldelinMagicSkills.LOGGER.warn("[DaldelinMagicSkills] самопроверка: шаг упал", t);
        }
        waitLeft = s.delay;
    }

    private static void plan(class_310 mc) {
        if (dark()) {
            planDark(mc);
            return;
        }
        // The name "off" disables shaders instead of selecting a pack.
        String[] packs = System.getProperty("votivemagic.selftest.packs", "off,TAA Project,Complementary,BSL").split(",");
        String[] times = System.getProperty("votivemagic.selftest.times", "6000,18000").split(",");
        float yaw = Float.parseFloat(System.getProperty("votivemagic.selftest.yaw", "0"));
        float pitch = Float.parseFloat(System.getProperty("votivemagic.selftest.pitch", "6"));

        // Commands are posted to the server thread, so they run later; the 40-tick delay covers
        // that.
        step(40, () -> {
            for (String c : new String[]{
                    "gamerule doDaylightCycle false", "gamerule doWeatherCycle false", "weather clear",
                    "difficulty peaceful", "gamemode creative @a",
                    "execute as @p at @s run fill ~-6 ~23 ~-6 ~6 ~23 ~6 minecraft:grass_block",
                    "execute as @p at @s run tp @s ~ ~24 ~"}) command(mc, c);
            mc.field_1690.field_1842 = true;
            // Takes votivemagic.selftest.fov, defaulting to 40.
            mc.field_1690.method_41808().method_41748(Integer.getInteger("votivemagic.selftest.fov", 40));
            mc.field_1724.method_36456(yaw);
            mc.field_1724.method_36457(pitch);
        });

        for (String pack : packs) {
            String p = pack.trim();
            // 240 ticks leave time for the shader reload before the first capture.
            step(240, () -> shaderPack(p));
            for (String time : times) {
                String t = time.trim();
                step(100, () -> command(mc, "time set " + t));
                // "front" uses perspective field_26666, "back" and "side" use field_26665; "side"
                // additionally turns 45 degrees in the variant step.
                for (String view : new String[]{"back", "side", "front"}) {
                    step(30, () -> {
                        mc.field_1690.method_31043("front".equals(view)
                                ? class_5498.field_26666
                                : class_5498.field_26665);
                        mc.field_1724.method_36456(yaw);
                        mc.field_1724.method_36457(pitch);
                    });
                    // Without shaders only variant 0 is shot; otherwise each listed variant is set
                    // on LightWingsRenderer.testVariant.
                    for (int variant : "off".equals(p) ? new int[]{0} : VARIANT_LIST) {
                        step(40, () -> {
                            mc.field_1724.method_36456("side".equals(view) ? yaw + 45f : yaw);
                            mc.field_1724.method_36457(pitch);
                            LightWingsRenderer.testVariant = variant;
                        });
                        // Pack "TAA Project", time 6000, view side, variant 2 gives
                        // "lw_TAAProject_6000_side_v2".
                        String name = "lw_" + p.replaceAll("[^A-Za-z0-9]+", "") + "_" + t + "_" + view + "_v" + variant;
                        step(10, () -> class_318.method_22690(mc.field_1697, name + ".png", mc.method_1522(), msg -> {
                        }));
                    }
                }
            }
        }
        // Resets the variant so later rendering is not left on a test value.
        step(40, () -> {
            LightWingsRenderer.testVariant = 0;
            DaldelinMagicSkills.LOGGER.info("[DaldelinMagicSkills] самопроверка крыльев света: готово");
            if (Boolean.getBoolean("votivemagic.selftest.quit")) mc.method_1592();
        });
    }

    /**
     * Проверка тёмных крыльев: снимки каждой анимации с трёх ракурсов, затем смена
     * анимации, сворачивание и разворачивание крыльев по тикам.
     */
    private static void planDark(class_310 mc) {
        String[] packs = System.getProperty("votivemagic.selftest.packs", "off,Complementary").split(",");
        float yaw = Float.parseFloat(System.getProperty("votivemagic.selftest.yaw", "0"));
        float pitch = Float.parseFloat(System.getProperty("votivemagic.selftest.pitch", "6"));
        // "grow" пропускает прогон анимаций и смены анимации
        boolean onlyGrow = "grow".equals(System.getProperty("votivemagic.selftest.only", ""));
        // With only=grow this is empty, so the animation loop below does nothing.
        final String[] states = onlyGrow ? new String[0] : new String[]{"rest", "hover", "flap", "climb", "glide", "dive"};

        step(40, () -> {
            for (String c : new String[]{
                    "gamerule doDaylightCycle false", "gamerule doWeatherCycle false", "weather clear",
                    "difficulty peaceful", "gamemode creative @a", "time set 6000",
                    "execute as @p at @s run fill ~-6 ~23 ~-6 ~6 ~23 ~6 minecraft:grass_block",
                    "execute as @p at @s run tp @s ~ ~24 ~"}) command(mc, c);
            mc.field_1690.field_1842 = true;
            mc.field_1690.method_41808().method_41748(Integer.getInteger("votivemagic.selftest.fov", 40));
            mc.field_1724.method_36456(yaw);
            mc.field_1724.method_36457(pitch);
        });

        for (String pack : packs) {
            String p = pack.trim();
            String tag = p.replaceAll("[^A-Za-z0-9]+", "");
            step(240, () -> shaderPack(p));
            // ── анимации ──
            for (String st : states) {
                // Each animation is held 70 ticks before its three views are shot.
                step(70, () -> WingsEditor.testForced = "animation.wings." + st);
                for (String view : new String[]{"back", "side", "front"}) {
                    step(12, () -> {
                        mc.field_1690.method_31043("front".equals(view)
                                ? class_5498.field_26666 : class_5498.field_26665);
                        mc.field_1724.method_36456("side".equals(view) ? yaw + 45f : yaw);
                        mc.field_1724.method_36457(pitch);
                    });
                    // Each view takes a 12-tick setup step, then a shot with its own 2-tick wait.
                    shot(mc, "dw_" + tag + "_" + st + "_" + view);
                }
            }
            // ── смена анимации rest → hover ──
            step(60, () -> { mc.field_1690.method_31043(class_5498.field_26665);
                mc.field_1724.method_36456(yaw); WingsEditor.testForced = "animation.wings.rest"; });
            if (!onlyGrow) {
                // Labels are the loop counter, not elapsed ticks: with one tick to run each step,
                // the first shot comes 5 ticks after the switch and later ones every 7 ticks.
                step(0, () -> WingsEditor.testForced = "animation.wings.hover");
                for (int t = 3; t <= 21; t += 3) {
                    step(3, () -> {});
                    shot(mc, "dw_" + tag + "_swap_t" + String.format("%02d", t));
                }
            }
            // ── сворачивание и разворачивание ──
            step(0, () -> { WingsEditor.testForced = null; WingsState.begin(mc.field_1724.method_5667(), 30, false); });
            // Five shots labelled 6 to 30, each after a 6-tick wait plus the shot's own 2.
            for (int t = 6; t <= 30; t += 6) {
                step(6, () -> {});
                shot(mc, "dw_" + tag + "_shrink_t" + String.format("%02d", t));
            }
            // Waits 10 ticks after this call before the eight shots labelled 8 to 64.
            step(10, () -> WingsState.begin(mc.field_1724.method_5667(), 60, true));
            for (int t = 8; t <= 64; t += 8) {
                step(8, () -> {});
                shot(mc, "dw_" + tag + "_grow_t" + String.format("%02d", t));
            }
        }
        // Clears the forced animation before optionally closing the game.
        step(40, () -> {
            WingsEditor.testForced = null;
            DaldelinMagicSkills.LOGGER.info("[DaldelinMagicSkills] самопроверка тёмных крыльев: готово");
            if (Boolean.getBoolean("votivemagic.selftest.quit")) mc.method_1592();
        });
    }

    /** Скриншот с ожиданием в 2 тика после него. */
    private static void shot(class_310 mc, String name) {
        // The message callback ignores the result, so a failed save leaves no log entry here.
        step(2, () -> class_318.method_22690(mc.field_1697, name + ".png", mc.method_1522(), msg -> {
        }));
    }

    private static void step(int delay, Runnable run) {
        STEPS.add(new Step(delay, run));
    }

    /** Выполняет команду на встроенном сервере от его имени. */
    private static void command(class_310 mc, String cmd) {
        class_1132 server = mc.method_1576();
        // Without a local server the command is silently dropped.
        if (server == null) return;
        // Posted to the server thread and run with the server's own command source.
        server.execute(() -> server.method_3734().method_44252(server.method_3739(), cmd));
    }

    /**
     * Включает шейдерпак через Iris отражением; {@code "off"} выключает шейдеры.
     */
    private static void shaderPack(String name) {
        // Any missing class or method or failing call is logged as a warning and the run continues
        // with the current pack.
        try {
            Class<?> iris = Class.forName("net.irisshaders.iris.Iris");
            Object cfg = iris.getMethod("getIrisConfig").invoke(null);
            boolean on = !"off".equals(name);
            // For "off" the stored pack name stays as it was; only shaders are turned off.
            if (on) cfg.getClass().getMethod("setShaderPackName", String.class).invoke(cfg, name);
            cfg.getClass().getMethod("setShadersEnabled", boolean.class).invoke(cfg, on);
            cfg.getClass().getMethod("save").invoke(cfg);
            iris.getMethod("reload").invoke(null);
            DaldelinMagicSkills.LOGGER.info("[DaldelinMagicSkills] самопроверка: шейдерпак {}", name);
        } catch (Throwable t) {
            DaldelinMagicSkills.LOGGER.warn("[DaldelinMagicSkills] самопроверка: шейдерпак {} не встал", name, t);
        }
    }
}
