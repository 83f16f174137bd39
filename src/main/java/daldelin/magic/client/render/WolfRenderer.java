package daldelin.magic.client.render;

import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_5617;
import net.minecraft.class_742;

import org.joml.Vector3d;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoReplacedEntityRenderer;

import daldelin.magic.client.morph.MorphRenderLayers;
import daldelin.magic.client.morph.MorphShaders;
import daldelin.magic.client.morph.MorphState;
import daldelin.magic.client.morph.post.MorphCapture;

@Environment(EnvType.CLIENT)
public final class WolfRenderer extends GeoReplacedEntityRenderer<class_742, WolfAnimatable> {

	private static final String HEAD_BONE = "h_head";
	private static final float SCALE = 1.2F;

	//The player the renderer is currently drawing, published so the GEO
	//callbacks (which do not receive the entity from GeckoLib's replaced
	//renderers) can tell "is this me, in first person" while building the
	//transforms.
	private static class_1297 current;

	public WolfRenderer(class_5617.class_5618 ctx) {
		super(ctx, new WolfGeoModel(), WolfAnimatable.INSTANCE);
		withScale(SCALE);
	}

	/**
	 * True only when the entity is the local player, the camera is the player, and the perspective
	 * check passes. Null is never first person.
	 */
	public static boolean isFirstPersonSelf(class_1297 entity) {
		class_310 mc = class_310.method_1551();
		return entity != null
				&& entity == mc.field_1724
				&& mc.method_1560() == mc.field_1724
				&& mc.field_1690.method_31044().method_31034();
	}

	@Override
	public void method_3936(
			class_742 entity,
			float yaw,
			float tickDelta,
			class_4587 matrices,
			class_4597 vertexConsumers,
			int light) {

		// Published before any GeckoLib callback runs. getRenderType, preRender and postRender
		// read it instead of receiving the entity.
		current = entity;

		try {
			// While a morph capture frame is active, route the wolf's
			// buffers through the capture wrapper.
			if (MorphCapture.shouldCapture(entity, tickDelta)) {
				vertexConsumers = MorphCapture.wrap(vertexConsumers);
			}

			super.method_3936(entity, yaw, tickDelta, matrices, vertexConsumers, light);
		} finally {
			// Cleared even if rendering throws. Otherwise a later render of some other entity
			// would see a stale player.
			current = null;
		}
	}

	@Override
	public class_1921 getRenderType(
			WolfAnimatable animatable,
			class_2960 texture,
			class_4597 bufferSource,
			float partialTick) {

		// Null when this is called outside method_3936, and then the plain layer is used.
		class_1297 e = current;

		//Inside a capture frame every wolf buffer is submitted to the
		//capture pass and drawn with the wolf marker layer; outside it the
		//wolf morph layer is used directly. No morph: the normal layer.
		if (e != null) {
			float threshold = MorphState.wolfThreshold(e.method_5667(), partialTick);
			// A negative threshold means no wolf morph. The morph layers are also skipped until
			// the shaders are ready.
			if (threshold >= 0.0f && MorphShaders.ready()) {
				if (MorphCapture.shouldCapture(e, partialTick)) {
					MorphCapture.submitWolf(texture, threshold);
					return MorphCapture.WOLF_MARKER;
				}
				//Immediate fallback: set the wolf threshold and draw with
				//the wolf morph layer.
				MorphShaders.setWolf(threshold);
				return MorphRenderLayers.wolf(texture);
			}
		}

		return super.getRenderType(animatable, texture, bufferSource, partialTick);
	}

	@Override
	public void preRender(
			class_4587 poseStack,
			WolfAnimatable animatable,
			BakedGeoModel model,
			class_4597 bufferSource,
			class_4588 buffer,
			boolean isReRender,
			float partialTick,
			int packedLight,
			int packedOverlay,
			int colour) {

		// The parent runs first, so hiding the head is applied on top of whatever state it sets.
		super.preRender(poseStack, animatable, model, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, colour);

		model.getBone(HEAD_BONE).ifPresent(head -> {
			if (!head.isTrackingMatrices()) {
				// World-position tracking must be on before rendering, or getWorldPosition in
				// postRender has nothing to report.
				head.setTrackingMatrices(true);
			}

			//First person: the player's own head is hidden on every pass;
			//postRender shows it again.
			if (isFirstPersonSelf(current)) {
				// Keeps the model's head out of the first-person view. This is undone in
				// postRender, so the flag never leaks into the third-person or other-player
				// renders.
				head.setHidden(true);
			}
		});
	}

	@Override
	public void postRender(
			class_4587 poseStack,
			WolfAnimatable animatable,
			BakedGeoModel model,
			class_4597 bufferSource,
			class_4588 buffer,
			boolean isReRender,
			float partialTick,
			int packedLight,
			int packedOverlay,
			int colour) {

		model.getBone(HEAD_BONE).ifPresent(head -> {
			// Reset on every pass, re-renders included, because preRender may have hidden the
			// head.
			head.setHidden(false);
			head.setChildrenHidden(false);

			//The anchor is only measured on the main pass, not on re-renders.
			if (isReRender) {
				return;
			}

			class_1297 e = current;
			if (e == null) {
				return;
			}

			//A zero position means no tracked matrix is available yet.
			Vector3d wp = head.getWorldPosition();
			// An exact origin is taken to mean tracking has not produced a matrix yet. A real head
			// at the origin would be skipped too.
			if (wp.x == 0.0 && wp.y == 0.0 && wp.z == 0.0) {
				return;
			}

			HeadAnchor.submit(e, wp.y);
		});
	}

	//Drops the cached animation state and head anchor of a player.
	public static void evict(UUID id, int instanceId) {
		WolfAnimatable.evict(id, instanceId);
		HeadAnchor.forget(id);
	}
}
