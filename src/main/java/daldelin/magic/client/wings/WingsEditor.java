package daldelin.magic.client.wings;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_4587;
import net.minecraft.class_7833;

import org.lwjgl.glfw.GLFW;

import daldelin.magic.DaldelinMagicSkills;

/**
 * Ручной редактор посадки крыльев. Доступен с флагом {@code -Ddaldelin.wingsEditor} или в среде
 * разработки и открывается отдельной клавишей (по умолчанию правый Alt). Пока редактор открыт,
 * стрелки, PageUp/PageDown, Home, End и Delete читаются редактором.
 */
@Environment(EnvType.CLIENT)
public final class WingsEditor {

	/**
	 * Параметр посадки: подпись в панели, единица и шаги изменения — обычный, точный (Ctrl)
	 * и крупный (Shift).
	 */
	@Environment(EnvType.CLIENT)
	public enum Param {
		UP("выше / ниже", "px", 0.5F, 0.1F, 2.0F),
		BACK("назад / вперёд",        "px", 0.5F, 0.1F, 2.0F),
		SIDE("вбок",                  "px", 0.5F, 0.1F, 2.0F),
		SCALE("размер",               "x",  0.01F, 0.002F, 0.05F),
		PITCH("наклон",               "°",  1.0F, 0.2F, 5.0F),
		COMP("компенсация наклона",  "",   0.05F, 0.01F, 0.1F);

		public final String title;
		public final String unit;
		final float step;
		final float fine;
		final float coarse;

		Param(String title, String unit, float step, float fine, float coarse) {
			this.title = title;
			this.unit = unit;
			this.step = step;
			this.fine = fine;
			this.coarse = coarse;
		}
	}

	/** Состояния анимации крыльев в порядке перебора. */
	private static final String[] STATES = {
		"animation.wings.folded",
		"animation.wings.rest",
		"animation.wings.grow",
		"animation.wings.hover",
		"animation.wings.flap",
		"animation.wings.climb",
		"animation.wings.glide",
		"animation.wings.dive",
		"animation.wings.land",
	};

	/** Правки посадки: состояние → значения в порядке {@link Param}. */
	private static final Map<String, float[]> VALUES = new LinkedHashMap<>();

	private static final Path FILE = FabricLoader.getInstance().getConfigDir()
			.resolve("votivemagicskills").resolve("wings_seat.json");

	private static class_304 openKey;
	private static boolean open;
	/** Держать ли выбранное состояние вместо того, что решает полёт. */
	private static boolean forced;
	/**
	 * Starts on the fourth entry of STATES, "hover"; must stay below STATES.length.
	 */
	private static int stateIndex = 3;
	private static int paramIndex;
	/**
	 * Ticks left before a deferred save; -1 or 0 means nothing is pending.
	 */
	private static int saveIn = -1;
	private static String toast = "";
	private static int toastFor;

	/** Сколько тиков зажата каждая клавиша, по коду GLFW; 0 — отпущена. */
	private static final Map<Integer, Integer> HELD = new LinkedHashMap<>();

	/** Тики, прежде чем зажатая клавиша начнёт повторять, и интервал между повторами. */
	private static final int REPEAT_DELAY = 6;
	private static final int REPEAT_EVERY = 2;

	/**
	 * When non-null, overrides forcedState() regardless of whether the editor is open; volatile so
	 * a write from another thread is seen by the render thread.
	 */
	public static volatile String testForced;

	private WingsEditor() {
	}

	public static void register() {
		// Loads saved edits even when the editor is disabled, so the render path still applies
		// them.
		load();
		if (!Boolean.getBoolean("daldelin.wingsEditor") && !FabricLoader.getInstance().isDevelopmentEnvironment()) {
			return;
		}
		openKey = KeyBindingHelper.registerKeyBinding(new class_304(
				"key.votivemagicskills.wings_editor",
				class_3675.class_307.field_1668,
				GLFW.GLFW_KEY_RIGHT_ALT,
				"key.categories.votivemagicskills"));
	}

	public static boolean isOpen() {
		return open;
	}

	public static String selectedState() {
		return STATES[stateIndex];
	}

	// ── состояние для HUD-оверлея ───────────────────────────────────────────

	public static String[] states() {
		return STATES;
	}

	public static int stateIndex() {
		return stateIndex;
	}

	public static int paramIndex() {
		return paramIndex;
	}

	public static boolean forcing() {
		return forced;
	}

	/** Краткий след последнего действия или пусто. */
	public static String toast() {
		return toastFor > 0 ? toast : "";
	}

	/** Состояние, которое навязывается анимации, или {@code null}, если решает полёт. */
	public static String forcedState() {
		if (testForced != null) {
			return testForced;
		}
		// Forcing only takes effect while the editor is open; closing it also clears forced in
		// tick().
		return open && forced ? STATES[stateIndex] : null;
	}

	/** Значение параметра для состояния; без правок — значение по умолчанию. */
	public static float value(String state, Param p) {
		return values(state)[p.ordinal()];
	}

	private static float[] values(String state) {
		// Creates and stores a defaults row on first access, so merely reading a value makes the
		// state appear in VALUES and in export().
		return VALUES.computeIfAbsent(state, WingsEditor::defaults);
	}

	private static float[] defaults(String state) {
		// Order must match the Param ordinals: UP, BACK, SIDE, SCALE, PITCH, COMP. Only COMP
		// varies per state.
		return new float[] {0F, 0F, 0F, 1F, 0F,
				WingsAnimatable.defaultPitchComp(state)};
	}

	/**
	 * Правка компенсации наклона для состояния или {@code null}, если правки нет или она
	 * равна значению по умолчанию.
	 */
	public static Float compOverride(String state) {
		float[] v = VALUES.get(state);
		if (v == null) {
			return null;
		}
		float base = WingsAnimatable.defaultPitchComp(state);
		// The tolerance keeps float rounding after nudges from counting as a real edit.
		return Math.abs(v[Param.COMP.ordinal()] - base) < 1e-4F
				? null : v[Param.COMP.ordinal()];
	}

	public static void applyOffset(class_4587 matrices, String state) {
		float[] v = VALUES.get(state);
		if (v == null) {
			return;
		}
		// Values are stored in model pixels; dividing by 16 gives blocks, so 8 px moves half a
		// block.
		matrices.method_46416(v[Param.SIDE.ordinal()] / 16F, v[Param.UP.ordinal()] / 16F, v[Param.BACK.ordinal()] / 16F);
	}

	/** Наклон вокруг X и размер — вокруг уже выставленной опорной точки. */
	public static void applyPivotOps(class_4587 matrices, String state) {
		float[] v = VALUES.get(state);
		if (v == null) {
			return;
		}
		float pitch = v[Param.PITCH.ordinal()];
		// Zero pitch and unit scale are skipped, so untouched states add no matrix work.
		if (pitch != 0F) {
			matrices.method_22907(class_7833.field_40714.rotationDegrees(pitch));
		}
		float scale = v[Param.SCALE.ordinal()];
		if (scale != 1F) {
			matrices.method_22905(scale, scale, scale);
		}
	}

	// ── клавиши ─────────────────────────────────────────────────────────────

	public static void tick(class_310 client) {
		if (toastFor > 0) {
			toastFor--;
		}
		// Клавиша открытия переключает редактор; при закрытии правки сразу пишутся на диск.
		if (openKey != null && openKey.method_1436()) {
			open = !open;
			// Closing the editor drops forcing and saves at once rather than waiting for the
			// deferred countdown.
			if (!open) {
				forced = false;
				save();
			}
		}
		if (!open) {
			// Clearing the held counts keeps a key held while the editor was closed from firing as
			// a fresh press on reopening.
			HELD.clear();
			countdownSave();
			return;
		}
		// Поверх открытого экрана клавиши редактор не читает.
		if (client.field_1755 != null) {
			HELD.clear();
			countdownSave();
			return;
		}

		long window = client.method_22683().method_4490();
		// Ctrl takes priority over Shift in nudge() when both are held.
		boolean fine = down(window, GLFW.GLFW_KEY_LEFT_CONTROL) || down(window, GLFW.GLFW_KEY_RIGHT_CONTROL);
		boolean coarse = down(window, GLFW.GLFW_KEY_LEFT_SHIFT) || down(window, GLFW.GLFW_KEY_RIGHT_SHIFT);

		if (repeat(window, GLFW.GLFW_KEY_UP)) {
			paramIndex = wrap(paramIndex - 1, Param.values().length);
		}
		if (repeat(window, GLFW.GLFW_KEY_DOWN)) {
			paramIndex = wrap(paramIndex + 1, Param.values().length);
		}
		if (repeat(window, GLFW.GLFW_KEY_PAGE_UP)) {
			stateIndex = wrap(stateIndex - 1, STATES.length);
		}
		if (repeat(window, GLFW.GLFW_KEY_PAGE_DOWN)) {
			stateIndex = wrap(stateIndex + 1, STATES.length);
		}
		if (repeat(window, GLFW.GLFW_KEY_LEFT)) {
			nudge(-1, fine, coarse);
		}
		if (repeat(window, GLFW.GLFW_KEY_RIGHT)) {
			nudge(+1, fine, coarse);
		}
		if (pressed(window, GLFW.GLFW_KEY_HOME)) {
			forced = !forced;
			say(forced ? "держим состояние: " + shortName(selectedState()) : "состояние решает полёт");
		}
		if (pressed(window, GLFW.GLFW_KEY_END)) {
			client.field_1774.method_1455(export());
			save();
			say("посадка скопирована в буфер");
		}
		if (pressed(window, GLFW.GLFW_KEY_DELETE)) {
			// Без модификатора — только выбранный параметр; Shift — всё состояние.
			if (coarse) {
				VALUES.put(selectedState(), defaults(selectedState()));
				say("сброшено состояние " + shortName(selectedState()));
			} else {
				float[] v = values(selectedState());
				// Writes into the shared stored row from values(), so the reset is visible
				// immediately.
				v[paramIndex] = defaults(selectedState())[paramIndex];
				say("сброшено: " + Param.values()[paramIndex].title);
			}
			dirty();
		}

		countdownSave();
	}

	private static void nudge(int sign, boolean fine, boolean coarse) {
		Param p = Param.values()[paramIndex];
		// Worked example for SCALE: 1.00 + 0.05 gives 1.05, which is then snapped to a multiple of
		// 0.002.
		float step = fine ? p.fine : coarse ? p.coarse : p.step;
		float[] v = values(selectedState());
		float next = v[paramIndex] + sign * step;
		// Округляем до точного шага, чтобы в файл не шли хвосты вроде 0.10199999.
		next = Math.round(next / p.fine) * p.fine;
		if (p == Param.COMP) {
			next = Math.max(0F, Math.min(1F, next));
		}
		if (p == Param.SCALE) {
			// The lower bound keeps scale positive so the model never collapses or mirrors.
			next = Math.max(0.1F, Math.min(4F, next));
		}
		v[paramIndex] = next;
		dirty();
	}

	private static void say(String message) {
		toast = message;
		toastFor = 60;
	}

	/** Запись на диск откладывается: файл пишется через 40 тиков после последней правки,
	 * а не на каждое нажатие. */
	private static void dirty() {
		saveIn = 40;
	}

	private static void countdownSave() {
		// Pre-decrement means the save happens on the tick the counter reaches 0; a value of -1
		// never triggers.
		if (saveIn > 0 && --saveIn == 0) {
			save();
		}
	}

	private static boolean down(long window, int key) {
		return class_3675.method_15987(window, key);
	}

	/** Срабатывает один раз на нажатие, без повторов. */
	private static boolean pressed(long window, int key) {
		boolean now = down(window, key);
		Integer held = HELD.get(key);
		// A null entry counts as released, so the first tick a key is down registers as a press.
		HELD.put(key, now ? (held == null ? 1 : held + 1) : 0);
		// Shares the HELD map with repeat(), which is correct only as long as each key is polled
		// by exactly one of them.
		return now && (held == null || held == 0);
	}

	/** Срабатывает при нажатии, а у зажатой клавиши — повторами после задержки. */
	private static boolean repeat(long window, int key) {
		boolean now = down(window, key);
		int held = HELD.getOrDefault(key, 0);
		HELD.put(key, now ? held + 1 : 0);
		if (!now) {
			return false;
		}
		if (held == 0) {
			return true;
		}
		// With delay 6 and interval 2, a held key fires on count 0, then at 6, 8, 10 and so on.
		return held >= REPEAT_DELAY && (held - REPEAT_DELAY) % REPEAT_EVERY == 0;
	}

	private static int wrap(int i, int size) {
		// Double modulo keeps the result in [0, size) for negative input: wrap(-1, 9) is 8.
		return ((i % size) + size) % size;
	}

	public static String shortName(String state) {
		int dot = state.lastIndexOf('.');
		return dot < 0 ? state : state.substring(dot + 1);
	}

	// ── файл ────────────────────────────────────────────────────────────────

	public static String export() {
		JsonObject root = new JsonObject();
		// Iterates over STATES, so VALUES entries for other states are never written to the file.
		for (String state : STATES) {
			float[] v = VALUES.get(state);
			if (v == null) {
				continue;
			}
			JsonObject seat = new JsonObject();
			for (Param p : Param.values()) {
				// Keys are the lowercased enum names; load() reads them back the same way, so
				// renaming a constant orphans saved values.
				seat.addProperty(p.name().toLowerCase(), v[p.ordinal()]);
			}
			root.add(shortName(state), seat);
		}
		return new GsonBuilder().setPrettyPrinting().create().toJson(root);
	}

	private static void save() {
		try {
			Files.createDirectories(FILE.getParent());
			Files.writeString(FILE, export());
		} catch (IOException e) {
			DaldelinMagicSkills.LOGGER.warn("Не удалось сохранить посадку крыльев", e);
		}
	}

	private static void load() {
		if (!Files.isRegularFile(FILE)) {
			return;
		}
		try {
			JsonObject root = JsonParser.parseString(Files.readString(FILE)).getAsJsonObject();
			for (String state : STATES) {
				if (!root.has(shortName(state))) {
					continue;
				}
				JsonObject seat = root.getAsJsonObject(shortName(state));
				// Keys missing from the file fall back to the per-state defaults.
				float[] v = defaults(state);
				for (Param p : Param.values()) {
					String key = p.name().toLowerCase();
					if (seat.has(key)) {
						v[p.ordinal()] = seat.get(key).getAsFloat();
					}
				}
				VALUES.put(state, v);
			}
		} catch (Exception e) {
			DaldelinMagicSkills.LOGGER.warn("Посадка крыльев не прочитана, беру значения из клипов", e);
		}
	}
}
