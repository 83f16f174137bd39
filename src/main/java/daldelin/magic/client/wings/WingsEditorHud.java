/*
 * Draws the wings-seat editor panel on the HUD on every frame while WingsEditor is open. All data
 * comes from WingsEditor's static getters and from WingsAnimatable's live state for the player, so
 * the class keeps no state of its own beyond layout and colour constants. register must be called
 * once to hook render into HudRenderCallback.
 */
package daldelin.magic.client.wings;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Панель редактора посадки крыльев поверх HUD: состояния, параметры выбранного состояния,
 * подсказки по клавишам и последнее сообщение.
 */
@Environment(EnvType.CLIENT)
public final class WingsEditorHud {

	private static final int PANEL = 0xC00A0A12;
	private static final int TEXT = 0xFFE8E8F0;
	private static final int DIM = 0xFF8A8AA0;
	private static final int PICK = 0xFFFFD37A;
	private static final int LIVE = 0xFF8AD79B;

	private static final int X = 6;
	private static final int Y = 6;
	private static final int W = 214;
	private static final int LINE = 10;

	private WingsEditorHud() {
	}

	public static void register() {
		HudRenderCallback.EVENT.register((context, tickCounter) -> render(context));
	}

	private static void render(class_332 context) {
		if (!WingsEditor.isOpen()) {
			return;
		}
		class_310 client = class_310.method_1551();
		// Без игрока и со скрытым HUD (F1) панель не рисуется.
		if (client.field_1724 == null || client.field_1690.field_1842) {
			return;
		}
		class_327 font = client.field_1772;

		String[] states = WingsEditor.states();
		WingsEditor.Param[] params = WingsEditor.Param.values();
		// The four extra rows cover the title, the two hint lines and the spacing; with 9 states
		// and 6 parameters that gives 19 rows and a height of 19 * 10 + 10 = 200.
		int rows = states.length + params.length + 4;
		int height = rows * LINE + 10;

		context.method_25294(X, Y, X + W, Y + height, PANEL);

		int y = Y + 5;
		String live = WingsEditor.shortName(WingsAnimatable.state(client.field_1724));
		context.method_25303(font, "Посадка крыльев   сейчас: " + live, X + 6, y, TEXT);
		y += LINE + 2;

		StringBuilder row = new StringBuilder();
		for (int i = 0; i < states.length; i++) {
			String name = WingsEditor.shortName(states[i]);
			row.setLength(0);
			boolean picked = i == WingsEditor.stateIndex();
			row.append(picked ? "▸ " : "  ").append(name);
			// Because of the else, a held row shows only the held marker, even when it is also the
			// live state.
			if (WingsEditor.forcing() && picked) {
				row.append("   [держим]");
			} else if (states[i].equals(WingsAnimatable.state(client.field_1724))) {
				row.append("   ←");
			}
			context.method_25303(font, row.toString(), X + 6, y, picked ? (WingsEditor.forcing() ? LIVE : PICK) : DIM);
			y += LINE;
		}
		y += 3;

		String state = WingsEditor.selectedState();
		for (int i = 0; i < params.length; i++) {
			WingsEditor.Param p = params[i];
			// value fills the editor's map with the selected state's defaults if it has none yet,
			// so just showing a state makes it appear in export.
			float v = WingsEditor.value(state, p);
			// The title is padded to 22 characters and the value to width 7 with two decimals so
			// the columns line up, e.g. an unedited SCALE shows 1.00 x.
			String text = String.format("%s %-22s %7.2f %s", i == WingsEditor.paramIndex() ? "▸" : " ", p.title, v, p.unit);
			context.method_25303(font, text, X + 6, y, i == WingsEditor.paramIndex() ? PICK : DIM);
			y += LINE;
		}
		y += 3;

		context.method_25303(font, "↑↓ строка   ←→ значение   Ctrl точно   Shift крупно", X + 6, y, DIM);
		y += LINE;
		context.method_25303(font, "PgUp/PgDn состояние   Home держать   End в буфер   Del сброс", X + 6, y, DIM);

		String toast = WingsEditor.toast();
		if (!toast.isEmpty()) {
			// The toast sits just below the panel's background and vanishes once its countdown in
			// WingsEditor runs out.
			context.method_25303(font, toast, X + 6, Y + height + 3, LIVE);
		}
	}
}
