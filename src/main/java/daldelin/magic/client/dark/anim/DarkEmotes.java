package daldelin.magic.client.dark.anim;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;
import net.minecraft.class_742;

import daldelin.magic.DaldelinMagicSkills;

/**
 * Эмоции тьмы (клиент). {@link DarkAnimBridge} даёт инструмент (клип / play / stop / слои),
 * здесь — логика удержаний и разовых клипов.
 *
 * <p>Имена клипов: {@code <base>__arm2} на обе руки, {@code <base>__armR}/{@code <base>__armL}
 * на одну руку, тело {@code <base>__bodyR}/{@code <base>__bodyL}.
 */
@Environment(EnvType.CLIENT)
public final class DarkEmotes {

	private DarkEmotes() {}

	@Environment(EnvType.CLIENT)
	public enum Skill { DYMKA, PACK, MAW, COCOON, HAND, HEAL, INTERCEPT }

	private static final Map<String, Object> CLIPS = new HashMap<>();
	// имя → true, если клип не нашёлся; наличие ключа значит «уже пытались загрузить»
	private static final Map<String, Boolean> MISSING = new HashMap<>();

	/** Загружает клип из {@code emotes/<name>.json} ресурсов мода и кеширует результат. */
	private static Object clip(String name) {
		// A key in MISSING means the load was already tried: the cached clip or null comes back
		// without reading resources again.
		if (MISSING.containsKey(name)) return CLIPS.get(name);
		Object parsed = null;
		try {
			class_2960 id = class_2960.method_60655("votivemagicskills", "emotes/" + name.toLowerCase(java.util.Locale.ROOT) + ".json");
			Optional<class_3298> res = class_310.method_1551().method_1478().method_14486(id);
			if (res.isPresent()) {
				try (InputStream in = res.get().method_14482()) {
					parsed = DarkAnimBridge.parse(in);
				}
			}
		} catch (Throwable t) {
			DaldelinMagicSkills.LOGGER.warn("[votivemagic] клип {} не загрузился: {}", name, t.toString());
		}
		// The attempt is recorded even after an exception, so a broken clip is not parsed again on
		// every call.
		MISSING.put(name, parsed == null);
		if (parsed != null) CLIPS.put(name, parsed);
		return parsed;
	}

	@Environment(EnvType.CLIENT)
	private static final class PState {
		// какой скилл занимает каждую руку
		Skill armR, armL;
		// текущая база клипа удержания для каждого скилла
		final EnumMap<Skill, String> holdBase = new EnumMap<>(Skill.class);
		// скилл, чьё удержание сейчас ведёт тело
		Skill bodyOwner;
		/**
		 * Ticks the entity has been absent from the world; counted in tick() and used to drop the
		 * state.
		 */
		int idleTicks;
	}
	private static final Map<Integer, PState> STATES = new HashMap<>();

	private static PState st(int eid) {
		return STATES.computeIfAbsent(eid, k -> new PState());
	}

	private static class_742 player(int eid) {
		if (class_310.method_1551().field_1687 == null) return null;
		class_1297 e = class_310.method_1551().field_1687.method_8469(eid);
		return (e instanceof class_742 p) ? p : null;
	}

	/** Двуручные скиллы — занимают обе руки, если обе свободны. */
	private static boolean twoHanded(Skill s) {
		return s == Skill.MAW || s == Skill.HEAL || s == Skill.INTERCEPT;
	}

	/**
	 * Удержание скилла: закрепляет руку(и) и играет клипы рук и тела. Повтор с той же
	 * {@code base} при уже занятой руке ничего не делает.
	 */
	public static void hold(int eid, Skill skill, String base) {
		if (!DarkAnimBridge.available()) return;
		class_742 p = player(eid);
		if (p == null) return;
		PState s = st(eid);
		String prev = s.holdBase.get(skill);
		boolean owned = (s.armR == skill) || (s.armL == skill);
		// Same base on an arm already held: replaying would restart the clip on every call.
		if (owned && base.equals(prev)) return;
		s.holdBase.put(skill, base);
		// Arms are assigned only once per hold; a new base on owned arms just swaps the clips.
		if (!owned) assign(s, skill);
		applyArms(p, s, skill);
		setBody(p, s, skill);
	}

	/**
	 * Снять удержание скилла; если задан {@code release}, проиграть клип отпускания на
	 * освободившихся руках и теле.
	 */
	public static void release(int eid, Skill skill, String release) {
		class_742 p = player(eid);
		PState s = STATES.get(eid);
		if (s == null || p == null) {
			// без состояния — только разовый клип отпускания
			if (release != null && p != null) oneshot(eid, release, false);
			return;
		}
		boolean hadR = s.armR == skill;
		boolean hadL = s.armL == skill;
		s.holdBase.remove(skill);
		if (hadR) s.armR = null;
		if (hadL) s.armL = null;
		if (release != null && DarkAnimBridge.available()) {
			// The combined clip is tried only when this skill held both arms.
			Object arm2 = hadR && hadL ? clip(release + "__arm2") : null;
			if (arm2 != null) {
				DarkAnimBridge.play(p, DarkAnimBridge.LAYER_ARM_R, arm2, 1);
				// The __arm2 clip on the right layer drives both arms, so the left layer is faded
				// out to stop it overriding.
				DarkAnimBridge.stop(p, DarkAnimBridge.LAYER_ARM_L, 1);
			} else {
				// A skill that held neither arm still plays its release on the right arm.
				if (hadR || !hadL) playArm(p, DarkAnimBridge.LAYER_ARM_R, release + "__armR");
				if (hadL) playArm(p, DarkAnimBridge.LAYER_ARM_L, release + "__armL");
			}
			// The body release plays only if this skill led the body or nobody did, so it never
			// interrupts another hold.
			if (s.bodyOwner == skill || s.bodyOwner == null) {
				DarkAnimBridge.play(p, DarkAnimBridge.LAYER_BODY,
						clip(release + (hadL && !hadR ? "__bodyL" : "__bodyR")), 2);
			}
		} else {
			if (hadR) DarkAnimBridge.stop(p, DarkAnimBridge.LAYER_ARM_R, 3);
			if (hadL) DarkAnimBridge.stop(p, DarkAnimBridge.LAYER_ARM_L, 3);
		}
		if (s.bodyOwner == skill) {
			s.bodyOwner = null;
			// тело переходит к оставшемуся удержанию
			Skill next = s.armR != null ? s.armR : s.armL;
			if (next != null && s.holdBase.containsKey(next)) {
				setBodyDeferred(p, s, next, release != null ? 8 : 0);
			} else if (release == null) {
				DarkAnimBridge.stop(p, DarkAnimBridge.LAYER_BODY, 3);
			}
		}
	}

	/**
	 * Разовый клип: руки ({@code __arm2} или {@code __armR}/{@code __armL}) и тело
	 * {@code __bodyR}, без закрепления рук.
	 */
	public static void oneshot(int eid, String base, boolean twoHand) {
		if (!DarkAnimBridge.available()) return;
		class_742 p = player(eid);
		if (p == null) return;
		PState s = st(eid);
		if (twoHand) {
			Object arm2 = clip(base + "__arm2");
			if (arm2 != null) {
				DarkAnimBridge.play(p, DarkAnimBridge.LAYER_ARM_R, arm2, 1);
				DarkAnimBridge.stop(p, DarkAnimBridge.LAYER_ARM_L, 1);
			} else { // fallback: раздельные __armR/__armL
				playArm(p, DarkAnimBridge.LAYER_ARM_R, base + "__armR");
				playArm(p, DarkAnimBridge.LAYER_ARM_L, base + "__armL");
			}
		} else {
			// правая занята, левая свободна — играем в левую, иначе в правую
			boolean useL = s.armR != null && s.armL == null;
			playArm(p, useL ? DarkAnimBridge.LAYER_ARM_L : DarkAnimBridge.LAYER_ARM_R,
					base + (useL ? "__armL" : "__armR"));
		}
		DarkAnimBridge.play(p, DarkAnimBridge.LAYER_BODY, clip(base + "__bodyR"), 2);
		// The body now runs a clip with no owning hold, so the next release may play its body
		// clip.
		s.bodyOwner = null;
	}

	public static void later(int ticks, Runnable r) {
		synchronized (PENDING) { PENDING.add(new Object[]{ticks, r}); }
	}

	/**
	 * Бросок: если руку держит HAND или DYMKA — отпускает это удержание с клипом {@code base},
	 * иначе играет разовый клип.
	 */
	public static void throwFrom(int eid, String base) {
		PState s = STATES.get(eid);
		if (s != null && (s.armR == Skill.HAND || s.armL == Skill.HAND)) release(eid, Skill.HAND, base);
		else if (s != null && (s.armR == Skill.DYMKA || s.armL == Skill.DYMKA)) release(eid, Skill.DYMKA, base);
		else oneshot(eid, base, false);
	}

	// отложенные задачи: [остаток тиков, Runnable]
	private static final List<Object[]> PENDING = new ArrayList<>();

	private static final List<int[]> NOOP = List.of();

	/** Тик клиента: выполняет отложенные задачи и чистит состояния пропавших игроков. */
	public static void tick() {
		synchronized (PENDING) {
			Iterator<Object[]> it = PENDING.iterator();
			while (it.hasNext()) {
				Object[] e = it.next();
				// Countdown per tick: a task added with 1 or 0 ticks runs on the very next tick.
				int left = (int) e[0] - 1;
				// Removed before running, and its errors are swallowed, so one failing task does
				// not stop the rest.
				if (left <= 0) { it.remove(); try { ((Runnable) e[1]).run(); } catch (Throwable ignored) {} }
				else e[0] = left;
			}
		}
		// не даём карте расти — чистим тех, кого давно нет в мире
		Iterator<Map.Entry<Integer, PState>> it = STATES.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Integer, PState> e = it.next();
			// Entries for entities absent more than 100 ticks in a row are dropped so the map does
			// not grow.
			if (player(e.getKey()) != null) e.getValue().idleTicks = 0;
			else if (++e.getValue().idleTicks > 100) it.remove();
		}
	}

	public static void stopBody(int eid) {
		class_742 p = player(eid);
		if (p == null) return;
		DarkAnimBridge.stop(p, DarkAnimBridge.LAYER_BODY, 4);
		PState s = STATES.get(eid);
		if (s != null) s.bodyOwner = null;
	}

	public static void clear() {
		STATES.clear();
		synchronized (PENDING) { PENDING.clear(); }
		DarkAnimBridge.clear();
	}

	// --- внутрянка --------------------------------------------------------

	// Закрепить руку за скиллом: двуручный берёт обе, если обе свободны, иначе одну свободную;
	// одноручный — правую, если свободна, иначе левую. Занятые руки не перехватываются.
	private static void assign(PState s, Skill skill) {
		if (twoHanded(skill)) {
			// A two-handed skill with only one free arm takes just that arm.
			if (s.armR == null && s.armL == null) { s.armR = skill; s.armL = skill; }
			else if (s.armR == null) s.armR = skill;
			else if (s.armL == null) s.armL = skill;
		} else if (s.armR == null) s.armR = skill;
		else if (s.armL == null) s.armL = skill;
	}

	// клипы рук под текущую базу скилла: обе руки — `__arm2` (fallback `__armR`+`__armL`),
	// одна — её `__armR`/`__armL`.
	private static void applyArms(class_742 p, PState s, Skill skill) {
		String base = s.holdBase.get(skill);
		if (base == null) return;
		boolean r = s.armR == skill, l = s.armL == skill;
		if (r && l) {
			Object arm2 = clip(base + "__arm2");
			if (arm2 != null) { DarkAnimBridge.play(p, DarkAnimBridge.LAYER_ARM_R, arm2, 3); DarkAnimBridge.stop(p, DarkAnimBridge.LAYER_ARM_L, 2); }
			else { playArm(p, DarkAnimBridge.LAYER_ARM_R, base + "__armR"); playArm(p, DarkAnimBridge.LAYER_ARM_L, base + "__armL"); }
		} else if (r) playArm(p, DarkAnimBridge.LAYER_ARM_R, base + "__armR");
		else if (l) playArm(p, DarkAnimBridge.LAYER_ARM_L, base + "__armL");
	}

	/** Проиграть клип на слое руки, если он есть. */
	private static void playArm(class_742 p, int layer, String name) {
		Object c = clip(name);
		if (c != null) DarkAnimBridge.play(p, layer, c, 3);
	}

	private static void setBody(class_742 p, PState s, Skill skill) {
		String base = s.holdBase.get(skill);
		if (base == null) return;
		// скилл держит только левую руку — зеркальный клип тела `__bodyL`, иначе `__bodyR`
		boolean mirroredSide = s.armL == skill && s.armR != skill;
		DarkAnimBridge.play(p, DarkAnimBridge.LAYER_BODY, clip(base + (mirroredSide ? "__bodyL" : "__bodyR")), 3);
		s.bodyOwner = skill;
	}

	/** Передать тело другому удержанию; задержка пока не используется. */
	private static void setBodyDeferred(class_742 p, PState s, Skill skill, int delayIgnored) {
		setBody(p, s, skill);
	}

	public static void full(int eid, String name) {
		if (!DarkAnimBridge.available()) return;
		class_742 p = player(eid);
		if (p == null) return;
		DarkAnimBridge.play(p, DarkAnimBridge.LAYER_BODY, clip(name), 2);
		st(eid).bodyOwner = null;
	}

	/**
	 * Удержание со вступлением: сразу играет клипы {@code intro}, а через {@code delay} тиков,
	 * если удержание с той же базой ещё активно, переключает на клипы {@code holdBase}.
	 */
	public static void holdWithIntro(int eid, Skill skill, String intro, String holdBase, int delay) {
		if (!DarkAnimBridge.available()) return;
		class_742 p = player(eid);
		if (p == null) return;
		PState s = st(eid);
		// Base is stored before the delay so the deferred task can tell whether this hold was
		// replaced or released.
		s.holdBase.put(skill, holdBase);
		boolean owned = (s.armR == skill) || (s.armL == skill);
		if (!owned) assign(s, skill);
		boolean r = (s.armR == skill), l = (s.armL == skill);
		if (r && l) {
			Object arm2 = clip(intro + "__arm2");
			// Without an __arm2 intro clip the arms get no intro clip; the delayed switch sets
			// them later.
			if (arm2 != null) { DarkAnimBridge.play(p, DarkAnimBridge.LAYER_ARM_R, arm2, 1); DarkAnimBridge.stop(p, DarkAnimBridge.LAYER_ARM_L, 2); }
		} else if (r) playArm(p, DarkAnimBridge.LAYER_ARM_R, intro + "__armR");
		else if (l) playArm(p, DarkAnimBridge.LAYER_ARM_L, intro + "__armL");
		DarkAnimBridge.play(p, DarkAnimBridge.LAYER_BODY, clip(intro + "__bodyR"), 2);
		s.bodyOwner = skill;
		later(delay, () -> {
			PState s2 = STATES.get(eid);
			// A hold released or restarted with another base in the meantime cancels the switch.
			if (s2 == null || !holdBase.equals(s2.holdBase.get(skill))) return;
			// The current entity object is preferred; the captured one is used only when the
			// entity is gone.
			applyArms(player(eid) == null ? p : player(eid), s2, skill);
			setBody(player(eid) == null ? p : player(eid), s2, skill);
		});
	}
}
