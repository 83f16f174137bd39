/*
 * Runs a scripted client-side check of wing flight together with Freecam and EmoteCraft, but only
 * when the selftest property is "freecam". register hooks tick to the end of every client tick.
 * tick keeps the wings on, waits for 100 in-world ticks, then builds the step queue once through
 * plan and runs one queued step each time its wait counter reaches zero. Steps share static state:
 * mark and camMark hold positions captured in one step and compared in a later one, and check
 * feeds the pass/fail counters that the last step reports. Freecam and EmoteCraft are reached only
 * by reflection, so when either is missing the code logs a message and gets false results instead
 * of an exception.
 */
package daldelin.magic.client.wings;

import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.Locale;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_1132;
import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_318;
import net.minecraft.class_5498;

import daldelin.magic.DaldelinMagicSkills;

/**
 * Самопроверка полёта на крыльях вместе с Freecam и EmoteCraft.
 *
 * <p>{@code -Dvotivemagic.selftest=freecam}; с {@code -Dvotivemagic.selftest.quit=true}
 * игра закрывается после итога.
 */
@Environment(EnvType.CLIENT)
public final class WingsFreecamSelfTest {

    /**
     * Read once when the class loads; if the property is absent or holds any other value, register
     * does nothing.
     */
    private static final boolean ON = "freecam".equals(System.getProperty("votivemagic.selftest", ""));
    @Environment(EnvType.CLIENT)
    private record Step(int delay, Runnable run) {}
    /**
     * FIFO queue filled once by plan, so steps run in the order step was called.
     */
    private static final Deque<Step> STEPS = new ArrayDeque<>();
    /**
     * Counts consecutive ticks with player, world and integrated server present. Any gap resets
     * it, so re-entering a world restarts the 100-tick wait, but planned stays true and the queue
     * is not rebuilt.
     */
    private static int inWorld;
    private static int waitLeft;
    private static int pass;
    /**
     * Also counts steps that threw, not just failed checks.
     */
    private static int fail;
    private static boolean planned;
    /**
     * Written by one step and read by a later one, so each reading step relies on the step that
     * captured it having run first.
     */
    private static class_243 mark;
    private static class_243 camMark;

    private WingsFreecamSelfTest() {
    }

    public static void register() {
        if (!ON) {
            return;
        }
        DaldelinMagicSkills.LOGGER.info("[WingsFreecamSelfTest] включена");
        ClientTickEvents.END_CLIENT_TICK.register(WingsFreecamSelfTest::tick);
    }

    private static void tick(class_310 mc) {
        // The integrated server is required as well, because command sends the setup commands to
        // it.
        if (mc.field_1724 == null || mc.field_1687 == null || mc.method_1576() == null) {
            inWorld = 0;
            return;
        }
        // Крылья включаем сами каждый тик.
        UUID id = mc.field_1724.method_5667();
        // The kind is set before the wings are switched on, and both are set again every tick, so
        // a reset made elsewhere lasts at most one tick.
        WingsState.setKind(id, "dark");
        WingsState.set(id, true);
        // Сценарий начинается через 100 тиков в мире.
        if (++inWorld < 100) {
            return;
        }
        if (!planned) {
            planned = true;
            plan(mc);
        }
        // A step with delay 8 sets waitLeft to 8. The next 8 ticks only count it down, and the
        // following step runs on the 9th tick, so a delay of d means d+1 ticks between steps.
        if (waitLeft > 0) {
            waitLeft--;
            return;
        }
        Step next = STEPS.poll();
        // Once the queue is empty, tick still keeps the wings on but does nothing else.
        if (next == null) {
            return;
        }
        try {
            // A throwing step adds one fail, and its delay is still applied so the script goes on.
            next.run.run();
        } catch (Throwable error) {
            DaldelinMagicSkills.LOGGER.warn("[WingsFreecamSelfTest] шаг упал", error);
            fail++;
        }
        waitLeft = next.delay;
    }

    private static void plan(class_310 mc) {
        // Подготовка мира: площадка на 40 блоков выше игрока, игрок над ней.
        step(8, () -> {
            for (String c : new String[] {
                    "gamerule doDaylightCycle false",
                    "weather clear",
                    "difficulty peaceful",
                    "gamemode survival @a",
                    "effect give @a minecraft:resistance 600 4 true",
                    "execute as @p at @s run fill ~-8 ~40 ~-8 ~8 ~40 ~8 minecraft:grass_block",
                    "execute as @p at @s run tp @s ~ ~47 ~"}) {
                command(mc, c);
            }
            mc.field_1724.method_36457(10.0F);
        });

        // Взлёт прыжком.
        step(2, () -> press(mc.field_1690.field_1903, true));
        step(30, () -> press(mc.field_1690.field_1903, false));
        step(2, () -> {
            check("взлетел (крылья в полёте)", WingsFlight.flying());
            mark = mc.field_1724.method_19538();
        });

        // Зависание без ввода.
        step(40, () -> { });
        step(1, () -> {
            // Logged only; hovering drift is not checked.
            log(String.format(Locale.ROOT, "без ввода за 2 с: dY=%.2f",
                    mc.field_1724.method_23318() - mark.field_1351));
            shot(mc, "fc_hover");
            mc.field_1690.method_31043(class_5498.field_26665);
        });

        step(20, () -> {
            String pose = WingsPose.playing(mc.field_1724.method_5667());
            log("поза крыльев на зависании: " + pose);
            // The pose is read before emote(true), so it records the state before the emote takes
            // over.
            check("поза крыльев играет на зависании", pose != null);
            log("эмоция запущена: " + emote(true));
        });

        // Пока играет эмоция, поза крыльев должна уступить ей и вернуться после.
        step(1, () -> {
            // Runs 21 ticks after the emote was started, because the previous step has delay 20.
            check("EmoteCraft: своя эмоция играет", WingsBodyPose.playingEmote(mc.field_1724));
            check("поза крыльев уступила эмоции", WingsPose.playing(mc.field_1724.method_5667()) == null);
            shot(mc, "fc_emote");
            emote(false);
        });
        step(30, () -> { });
        step(1, () -> {
            // Runs 33 ticks after the emote was stopped, counting 2 ticks after this stop step and
            // 31 after the empty wait.
            check("после эмоции поза крыльев вернулась", WingsPose.playing(mc.field_1724.method_5667()) != null);
            shot(mc, "fc_pose_back");

            mc.field_1690.method_31043(class_5498.field_26664);
            // freecam toggles only when the state differs, so calling it while Freecam is already
            // on does nothing.
            freecam(true);
        });

        // Во фрикаме ввод двигает камеру, а не тело.
        step(5, () -> {
            check("Freecam включён", freecamOn());
            // Positions are captured in the same step that presses the keys. The measured span
            // therefore covers both waits: 6 + 41 = 47 ticks.
            mark = mc.field_1724.method_19538();
            camMark = camPos(mc);
            press(mc.field_1690.field_1903, true);
            press(mc.field_1690.field_1894, true);
        });
        step(40, () -> { });
        step(1, () -> {
            // field_1351 is the vertical difference (logged as dY), and the hypot of field_1352
            // and field_1350 is the horizontal drift.
            class_243 d = mc.field_1724.method_19538().method_1020(mark);
            class_243 cd = camPos(mc).method_1020(camMark);
            log(String.format(Locale.ROOT,
                    "фрикам, прыжок+вперёд 2 с: тело dY=%.2f dXZ=%.2f, камера сдвинулась на %.2f",
                    d.field_1351, Math.hypot(d.field_1352, d.field_1350), cd.method_1033()));
            check("во фрикаме прыжок не поднимает тело", d.field_1351 < 0.5);
            check("во фрикаме «вперёд» не двигает тело", Math.hypot(d.field_1352, d.field_1350) < 0.6);
            check("камера фрикама при этом движется", cd.method_1033() > 1.0);
            check("крылья не сбросили полёт", WingsFlight.flying());
            shot(mc, "fc_freecam_move");
            press(mc.field_1690.field_1903, false);
            press(mc.field_1690.field_1894, false);
            // Position is captured again so the Shift drop is measured from here and not from the
            // earlier mark.
            mark = mc.field_1724.method_19538();
            press(mc.field_1690.field_1832, true);
        });
        step(30, () -> { });
        step(1, () -> {
            double dy = mc.field_1724.method_23318() - mark.field_1351;
            log(String.format(Locale.ROOT, "фрикам, Shift 1.5 с: тело dY=%.2f", dy));
            // Up to 1.5 blocks of descent over the wait still counts as a pass.
            check("во фрикаме Shift не уводит в пике", dy > -1.5);
            press(mc.field_1690.field_1832, false);

            // Возврат камеры на игрока.
            freecam(false);
        });
        step(5, () -> {
            // Needs both Freecam reported off and the camera entity to be the player itself.
            check("Freecam выключен, камера снова на игроке", !freecamOn() && mc.method_1560() == mc.field_1724);
            mark = mc.field_1724.method_19538();
            press(mc.field_1690.field_1903, true);
        });
        step(25, () -> { });
        step(1, () -> {
            press(mc.field_1690.field_1903, false);
            double dy = mc.field_1724.method_23318() - mark.field_1351;
            log(String.format(Locale.ROOT, "после фрикама, прыжок 1.25 с: dY=%.2f", dy));
            // With 26 ticks of jump held, the player must rise more than 0.3 blocks.
            check("после фрикама взмах снова поднимает", dy > 0.3);

            mark = mc.field_1724.method_19538();
            press(mc.field_1690.field_1894, true);
        });
        step(25, () -> { });
        step(1, () -> {
            press(mc.field_1690.field_1894, false);
            class_243 d = mc.field_1724.method_19538().method_1020(mark);
            log(String.format(Locale.ROOT,
                    "после фрикама, вперёд 1.25 с: dXZ=%.2f",
                    Math.hypot(d.field_1352, d.field_1350)));
            check("после фрикама «вперёд» снова ведёт", Math.hypot(d.field_1352, d.field_1350) > 1.0);
            shot(mc, "fc_after");
        });
        step(20, () -> {
            log("итог: " + pass + " PASS, " + fail + " FAIL");
            // Boolean.getBoolean is true only when the property equals "true", ignoring case.
            if (Boolean.getBoolean("votivemagic.selftest.quit")) {
                mc.method_1592();
            }
        });
    }

    /**
     * Через EmoteCraft по рефлексии запускает первую эмоцию клиента или останавливает текущую.
     */
    private static boolean emote(boolean play) {
        // Classes are looked up by name each call, so EmoteCraft is never a compile-time
        // dependency. LinkageError is caught too, so a mismatched EmoteCraft version is logged
        // instead of thrown.
        try {
            Class<?> api = Class.forName("io.github.kosmx.emotes.api.events.client.ClientEmoteAPI");
            if (!play) {
                return (boolean) api.getMethod("stopEmote").invoke(null);
            }
            Collection<?> list = (Collection<?>) api.getMethod("clientEmoteList").invoke(null);
            log("эмоций у клиента: " + list.size());
            if (list.isEmpty()) {
                return false;
            }
            Class<?> anim = Class.forName("dev.kosmx.playerAnim.core.data.KeyframeAnimation");
            // Plays whichever emote the collection's iterator yields first.
            return (boolean) api.getMethod("playEmote", anim).invoke(null, list.iterator().next());
        } catch (ReflectiveOperationException | LinkageError e) {
            log("EmoteCraft недоступен: " + e);
            return false;
        }
    }

    private static class_243 camPos(class_310 mc) {
        class_1297 cam = mc.method_1560();
        // Falls back to a fixed constant when there is no camera entity, so callers can subtract
        // from the result without a null check.
        return cam == null ? class_243.field_1353 : cam.method_19538();
    }

    private static void press(class_304 key, boolean down) {
        key.method_23481(down);
    }

    /**
     * Переключает Freecam по рефлексии, если он ещё не в нужном состоянии.
     */
    private static void freecam(boolean want) {
        // toggle flips the state, so calling it unguarded when already in the wanted state would
        // invert it.
        if (freecamOn() == want) {
            return;
        }
        try {
            Method toggle = Class.forName("net.xolt.freecam.Freecam").getMethod("toggle");
            toggle.invoke(null);
        } catch (ReflectiveOperationException e) {
            log("Freecam недоступен: " + e);
        }
    }

    private static boolean freecamOn() {
        try {
            // Any reflective failure, including Freecam being absent, reads as "off".
            return (boolean) Class.forName("net.xolt.freecam.Freecam").getMethod("isEnabled").invoke(null);
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    private static void check(String what, boolean ok) {
        if (ok) {
            pass++;
        } else {
            fail++;
        }
        log((ok ? "PASS " : "FAIL ") + what);
    }

    private static void shot(class_310 mc, String name) {
        // The callback is empty, so whether the screenshot succeeded is never logged.
        class_318.method_22690(mc.field_1697, name + ".png", mc.method_1522(), a -> { });
    }

    private static void step(int delay, Runnable run) {
        STEPS.add(new Step(delay, run));
    }

    private static void command(class_310 mc, String cmd) {
        class_1132 server = mc.method_1576();
        if (server == null) {
            return;
        }
        // The command is queued onto the server thread, so it has not run yet when this method
        // returns.
        server.execute(() -> server.method_3734().method_44252(server.method_3739(), cmd));
    }

    private static void log(String s) {
        DaldelinMagicSkills.LOGGER.info("[WingsFreecamSelfTest] " + s);
    }
}
