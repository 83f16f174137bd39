package daldelin.magic.client.render;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1299;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.GeoReplacedEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animatable.instance.SingletonAnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.constant.DataTickets;

import daldelin.magic.client.state.FormState;

/**
 * Общее анимируемое «тело» волка для GeckoLib: singleton-кэш с явным
 * удалением по instanceId и два контроллера — base (idle ↔ walk ↔ sprint,
 * позы sit/lay из {@link FormState#pose}) и action (разовые клипы поверх).
 */
@Environment(EnvType.CLIENT)
public final class WolfAnimatable implements GeoReplacedEntity {

    public static final WolfAnimatable INSTANCE = new WolfAnimatable();

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("walk");
    private static final RawAnimation SPRINT = RawAnimation.begin().thenLoop("sprint");
    private static final RawAnimation SIT = RawAnimation.begin().thenLoop("sit_idle");
    private static final RawAnimation LAY = RawAnimation.begin().thenLoop("lay_idle");

    /**
     * Удержание «ходьбы» после остановки, тики клиента: одиночные нулевые
     * тики движения не сбрасывают walk в idle.
     */
    private static final int WALK_HOLD_TICKS = 6;

    /** Порог «есть движение» (смещение по x/z за тик). */
    private static final double MOVE_EPSILON = 0.006;

    /** Тик клиента, до которого держится walk после последнего движения. */
    private static final Map<UUID, Long> WALK_HOLD = new ConcurrentHashMap<>();

    /**
     * Последняя ненулевая горизонтальная скорость. Задаёт темп в окне
     * WALK_HOLD, когда текущее смещение нулевое. Чистится в {@link #evict}.
     */
    private static final Map<UUID, Double> LAST_SPEED = new ConcurrentHashMap<>();

    /** Общий множитель темпа ходьбы и бега. */
    private static final double GAIT_SPEED = 0.7;

    /** Активный разовый клип (атака/рык), действует пока clientTick < ACTION_UNTIL. */
    private static final Map<UUID, String> ACTION_CLIP = new ConcurrentHashMap<>();
    /**
     * Expiry tick per active clip; tick() removes an entry together with its ACTION_CLIP once it
     * expires.
     */
    private static final Map<UUID, Long> ACTION_UNTIL = new ConcurrentHashMap<>();
    /** Счётчик запусков действия: каждый новый запуск перезапускает клип. */
    private static final Map<UUID, Integer> ACTION_GEN = new ConcurrentHashMap<>();
    /**
     * Last generation the action controller applied; a mismatch with ACTION_GEN forces a restart
     * of the clip.
     */
    private static final Map<UUID, Integer> ACTION_GEN_APPLIED = new ConcurrentHashMap<>();
    /**
     * One hold-on-last-frame animation per clip name, built once and reused by every wolf.
     */
    private static final Map<String, RawAnimation> ONCE_CLIPS = new ConcurrentHashMap<>();
    /** Следующий удар когтем — левой лапой; чередуется локально. */
    private static final Map<UUID, Boolean> NEXT_CLAW_LEFT = new ConcurrentHashMap<>();
    /**
     * Advanced only by tick(); all hold and expiry times here are counted in this clock, not world
     * time.
     */
    private static volatile long clientTick;

    /** Разово проигрывает clip поверх текущей локомоции на durationTicks тиков. */
    public static void playAction(UUID id, String clip, int durationTicks) {
        if (id == null || clip == null || durationTicks <= 0) return;
        ACTION_CLIP.put(id, clip);
        // Expiry is measured from the current clientTick, so a new call restarts the full duration
        // even while a clip is still playing.
        ACTION_UNTIL.put(id, clientTick + durationTicks);
        // Raising the generation on every call makes the same clip replay from frame zero when it
        // is triggered again.
        ACTION_GEN.merge(id, 1, Integer::sum);
    }

    /** Удар когтем: лапы чередуются. */
    public static void playClaw(UUID id) {
        // A wolf with no entry starts with the left paw; the choice then alternates on each call.
        boolean left = NEXT_CLAW_LEFT.getOrDefault(id, true);
        NEXT_CLAW_LEFT.put(id, !left);
        // Each claw clip lasts 31 ticks; the roar in playRoar lasts 50.
        playAction(id, left ? "claw_left" : "claw_right", 31);
    }

    /** Рык — разовый клип. */
    public static void playRoar(UUID id) {
        playAction(id, "roar", 50);
    }

    /** Тик клиента: снимает истёкшие действия. */
    public static void tick() {
        clientTick++;
        // An entry expires on the tick where clientTick reaches its stored value, and its clip
        // name is removed in the same step.
        ACTION_UNTIL.entrySet().removeIf(e -> {
            if (clientTick < e.getValue()) return false;
            ACTION_CLIP.remove(e.getKey());
            return true;
        });
    }

    public static long clientTick() {
        return clientTick;
    }

    /**
     * Убирает состояние волка по uuid и, если instanceId >= 0, его менеджер
     * анимаций из кэша.
     */
    public static void evict(UUID id, int instanceId) {
        if (id == null) return;
        WALK_HOLD.remove(id);
        LAST_SPEED.remove(id);
        ACTION_CLIP.remove(id);
        ACTION_UNTIL.remove(id);
        ACTION_GEN.remove(id);
        ACTION_GEN_APPLIED.remove(id);
        NEXT_CLAW_LEFT.remove(id);
        // A negative instanceId clears only the per-uuid state and leaves the cached animation
        // manager in place.
        if (instanceId >= 0) INSTANCE.cache.evict(instanceId);
    }

    /** Singleton-кэш с явным удалением менеджера по instanceId. */
    @Environment(EnvType.CLIENT)
    private static final class EvictingCache extends SingletonAnimatableInstanceCache {
        EvictingCache(GeoAnimatable animatable) {
            super(animatable);
        }

        void evict(long instanceId) {
            // Without this the singleton cache keeps a manager for every instance id it has ever
            // seen.
            this.managers.remove(instanceId);
        }
    }

    private final EvictingCache cache = new EvictingCache(this);

    private WolfAnimatable() {
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "base", 8, state -> {
            var e = state.getData(DataTickets.ENTITY);
            if (e == null) {
                state.setAnimation(IDLE);
                return PlayState.CONTINUE;
            }

            var id = e.method_5667();
            // Horizontal distance covered since the previous tick; vertical motion never counts as
            // walking.
            double vx = e.method_23317() - e.field_6014;
            double vz = e.method_23321() - e.field_5969;
            double speed = Math.sqrt(vx * vx + vz * vz);

            // Гистерезис: фактическое движение или недавнее движение → walk; иначе idle.
            boolean moving = speed > MOVE_EPSILON;
            if (moving) {
                WALK_HOLD.put(id, clientTick + WALK_HOLD_TICKS);
                LAST_SPEED.put(id, speed);
            } else {
                Long until = WALK_HOLD.get(id);
                // A stop shorter than 6 ticks keeps walk running instead of flickering to idle and
                // back.
                moving = until != null && clientTick < until;
                // в окне удержания темп берём по последней ненулевой скорости
                if (moving) speed = LAST_SPEED.getOrDefault(id, 0.12);
            }
            if (!moving) {
                // Poses always play at normal speed, whatever tempo the walk last used.
                state.getController().setAnimationSpeed(1.0);
                // В покое — поза из FormState (sit/lay) или idle.
                String pose = FormState.pose(id);
                state.setAnimation("sit".equals(pose) ? SIT : "lay".equals(pose) ? LAY : IDLE);
                return PlayState.CONTINUE;
            }

            // Темп — по фактической скорости относительно эталона ходьбы или бега.
            boolean sprinting = e.method_5624();
            double reference = sprinting ? 0.2 : 0.12;
            // The speed ratio is clamped to 0.5..1.8 and then multiplied by 0.7; for example
            // walking at 0.24 gives 2.0, clamped to 1.8, so the tempo is 1.26.
            double tempo = Math.max(0.5, Math.min(1.8, speed / reference)) * GAIT_SPEED;
            state.getController().setAnimationSpeed(tempo);
            state.setAnimation(sprinting ? SPRINT : WALK);
            return PlayState.CONTINUE;
        }));

        // Слой разовых действий поверх base: клип доигрывается и держит последний кадр.
        controllers.add(new AnimationController<>(this, "action", 4, state -> {
            var e = state.getData(DataTickets.ENTITY);
            // STOP when no entity or no active clip, so the base layer shows through alone.
            if (e == null) return PlayState.STOP;
            var id = e.method_5667();
            String clip = ACTION_CLIP.get(id);
            if (clip == null) return PlayState.STOP;
            // Каждый новый запуск сбрасывает контроллер, чтобы клип шёл с начала.
            int gen = ACTION_GEN.getOrDefault(id, 0);
            Integer applied = ACTION_GEN_APPLIED.get(id);
            // A reset happens at most once per launch; later frames of the same launch only keep
            // the clip playing.
            if (applied == null || applied != gen) {
                state.getController().forceAnimationReset();
                ACTION_GEN_APPLIED.put(id, gen);
            }
            state.getController().setAnimationSpeed(1.0);
            state.setAnimation(ONCE_CLIPS.computeIfAbsent(clip,
                    c -> RawAnimation.begin().thenPlayAndHold(c)));
            return PlayState.CONTINUE;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    @Override
    public class_1299<?> getReplacingEntityType() {
        // The wolf is drawn in place of a player, so the replaced entity type is the player type.
        return class_1299.field_6097;
    }

    @Override
    public double getTick(Object entity) {
        // Animation time follows the entity's own tick count; non-entities stay at tick 0.
        return entity instanceof class_1297 e ? e.field_6012 : 0;
    }
}
