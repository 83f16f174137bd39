package daldelin.magic.client.state;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_310;

//One client-side form id per player: null or empty = no form.
@Environment(EnvType.CLIENT)
public final class FormState {

	private FormState() {
	}

	//The form id of the wolf form.
	public static final String WOLF = "wolf";

	/**
	 * Concurrent because forms may be set off the render thread while frames read them.
	 */
	private static final Map<UUID, String> FORMS = new ConcurrentHashMap<>();

	/**
	 * A null id is ignored. A null or empty form removes the entry, so get never returns an empty
	 * string.
	 */
	public static void set(UUID id, String form) {
		if (id == null) {
			return;
		}
		if (form == null || form.isEmpty()) {
			FORMS.remove(id);
		} else {
			FORMS.put(id, form);
		}
	}

	public static String get(UUID id) {
		return id == null ? null : FORMS.get(id);
	}

	/**
	 * Compared as WOLF.equals, so a missing id or form gives false instead of throwing.
	 */
	public static boolean isWolf(UUID id) {
		return WOLF.equals(get(id));
	}

	public static boolean isWolf(class_1297 entity) {
		return entity != null && isWolf(entity.method_5667());
	}

	/**
	 * False while no local player exists, for example before joining a world.
	 */
	public static boolean isSelfWolf() {
		class_310 mc = class_310.method_1551();
		return mc.field_1724 != null && isWolf(mc.field_1724.method_5667());
	}

	//The current action pose of each player: null or empty = none.
	private static final Map<UUID, String> POSES = new ConcurrentHashMap<>();

	public static void setPose(UUID id, String pose) {
		if (id == null) {
			return;
		}
		if (pose == null || pose.isEmpty()) {
			POSES.remove(id);
		} else {
			POSES.put(id, pose);
		}
	}

	public static String pose(UUID id) {
		return id == null ? null : POSES.get(id);
	}

	//Clears all forms and poses.
	public static void clear() {
		FORMS.clear();
		POSES.clear();
	}
}
