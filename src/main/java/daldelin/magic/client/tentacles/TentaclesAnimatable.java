package daldelin.magic.client.tentacles;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animatable.instance.SingletonAnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.constant.DataTickets;

import daldelin.magic.client.render.WolfAnimatable;
import daldelin.magic.client.wings.WingsAnimatable;
import daldelin.magic.client.wings.WingsState;

@Environment(EnvType.CLIENT)
public final class TentaclesAnimatable implements GeoAnimatable {

	public static final TentaclesAnimatable INSTANCE = new TentaclesAnimatable();

	private static final String PREFIX = "animation.tentacles.";
	private static final RawAnimation IDLE = RawAnimation.begin().thenLoop(PREFIX + "idle");
	private static final RawAnimation FLY = RawAnimation.begin().thenLoop(PREFIX + "fly");
	private static final RawAnimation SPAWN = RawAnimation.begin().thenPlayAndHold(PREFIX + "spawn");
	private static final RawAnimation DESPAWN = RawAnimation.begin().thenPlayAndHold(PREFIX + "despawn");
	private static final RawAnimation STANCE = RawAnimation.begin().thenPlayAndHold(PREFIX + "stance");
	private static final RawAnimation UNSTANCE = RawAnimation.begin().thenPlayAndHold(PREFIX + "unstance");
	private static final RawAnimation STAND = RawAnimation.begin().thenLoop(PREFIX + "stand");
	private static final RawAnimation WALK = RawAnimation.begin().thenLoop(PREFIX + "walk");
	private static final RawAnimation RUN = RawAnimation.begin().thenLoop(PREFIX + "run");

	//The steady-state swirl loop.
	private static final RawAnimation SVET_LOOP = RawAnimation.begin().thenLoop(PREFIX + "svet");
	//The gather-in sequence: plays svet_spawn once, then loops the swirl.
	private static final RawAnimation SVET_SEQ = RawAnimation.begin().thenPlay(PREFIX + "svet_spawn").thenLoop(PREFIX + "svet");

	/**
	 * Default blend, used for flight and idle. Other clips override it: despawn 3, ground 6, spawn
	 * 0.
	 */
	private static final int BLEND_TICKS = 12;
	//Minimum ticks before a still-expanding player restarts the sequence.
	private static final int SVET_GUARD_TICKS = 200;

	//Which players are flagged for the gather-in sequence, and the
	//expanding-edge tick the guard watches. Client-side presentation
	//state: cleared on evict/clear, re-armed by the edge itself.
	private static final Set<UUID> SEQ_ACTIVE = ConcurrentHashMap.newKeySet();
	private static final Map<UUID, Long> SVET_START = new ConcurrentHashMap<>();

	private final Cache cache = new Cache(this);

	private TentaclesAnimatable() {
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {

		// The controller is re-evaluated every frame and always continues, so the blend and speed
		// are re-set each time before the animation is chosen.
		controllers.add(new AnimationController<>(this, "base", BLEND_TICKS, state -> {
			class_1297 e = state.getData(DataTickets.ENTITY);

			//Body clip selection: despawn, then ground phases, spawn and
			//flight; idle otherwise. Each choice carries its own blend.
			RawAnimation want = IDLE;
			int blend = BLEND_TICKS;
			if (e != null) {
				String st = WingsAnimatable.state(e);
				//A despawn wins over everything, grounded included.
				if (WingsState.growing(e.method_5667())
						&& !WingsState.expanding(e.method_5667())) {
					want = DESPAWN;
					blend = 3;
				} else if (TentaclesGround.clip(e.method_5667()) != null
						&& !"animation.wings.grow".equals(st)) {
					want = switch (TentaclesGround.phase(e.method_5667())) {
						case STANCE -> STANCE;
						case UNSTANCE -> UNSTANCE;
						case WALK -> WALK;
						case RUN -> RUN;
						default -> STAND;
					};
					blend = 6;
				} else if ("animation.wings.grow".equals(st)) {
					want = SPAWN;
					blend = 0;
				} else if ("animation.wings.flap".equals(st)
						|| "animation.wings.climb".equals(st)
						|| "animation.wings.glide".equals(st)
						|| "animation.wings.hover".equals(st)
						|| "animation.wings.dive".equals(st)) {
					want = FLY;
				}
			}

			// Set before setAnimation, so this frame's transition uses the blend chosen here.
			state.getController().transitionLength(blend);
			//The enter/exit stances play slowed down.
			state.getController().setAnimationSpeed(
					want == STANCE || want == UNSTANCE ? TentaclesGround.STANCE_SPEED : 1.0);

			state.setAnimation(want);
			return PlayState.CONTINUE;
		}));

		controllers.add(new AnimationController<>(this, "svet", 0, state -> {
			class_1297 e = state.getData(DataTickets.ENTITY);
			if (e == null) {
				// Without an entity there is no per-player state, so only the plain loop plays.
				state.setAnimation(SVET_LOOP);
				return PlayState.CONTINUE;
			}

			UUID id = e.method_5667();
			long now = WolfAnimatable.clientTick();

			//The gather-in edge: reset the controller so the sequence plays
			//from frame 0, and flag it. While expanding, it restarts at
			//most once per SVET_GUARD_TICKS.
			if (WingsState.expanding(id)) {
				Long start = SVET_START.get(id);
				// An unknown player or an elapsed guard starts the sequence. A null start is
				// tested first, which avoids unboxing null.
				if (start == null || now - start > SVET_GUARD_TICKS) {
					SVET_START.put(id, now);
					SEQ_ACTIVE.add(id);
					// Without the reset, a controller already on SVET_SEQ would not replay
					// svet_spawn.
					state.resetCurrentAnimation();
				}
			}

			// Once flagged, the player keeps the sequence. Its final step loops, so it settles
			// into the swirl until evict or clear removes the flag.
			state.setAnimation(SEQ_ACTIVE.contains(id) ? SVET_SEQ : SVET_LOOP);
			return PlayState.CONTINUE;
		}));
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return cache;
	}

	@Override
	public double getTick(Object entity) {
		//The shared wings frame tick drives these clips.
		return WingsAnimatable.frameTick();
	}

	//Drops all per-player tentacle state and the cached controller tree.
	public static void evict(UUID id) {
		if (id == null) {
			return;
		}
		TentaclesGround.evict(id);
		TentaclesGrab.evict(id);
		TentaclesPose.evict(id);
		TentaclesClimb.evict(id);
		SEQ_ACTIVE.remove(id);
		SVET_START.remove(id);
		// The cached managers are keyed by the wings instance id, not by the UUID.
		INSTANCE.cache.evict(WingsAnimatable.instanceId(id));
	}

	/**
	 * Clears only the state kept for all players at once. Ground, pose, climb and the controller
	 * cache are cleared per player through evict.
	 */
	public static void clear() {
		SEQ_ACTIVE.clear();
		TentaclesGrab.clear();
		SVET_START.clear();
	}

	@Environment(EnvType.CLIENT)
	private static final class Cache extends SingletonAnimatableInstanceCache {
		Cache(GeoAnimatable animatable) {
			super(animatable);
		}

		void evict(long instanceId) {
			// Removes this instance's animation managers, so the next render builds fresh
			// controllers.
			managers.remove(instanceId);
		}
	}
}
