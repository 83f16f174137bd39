package daldelin.magic.client.wings;

import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback;
import net.minecraft.class_1007;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_591;
import net.minecraft.class_742;
import net.minecraft.class_7833;

import org.joml.Matrix3f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

import daldelin.magic.client.morph.IrisCompat;
import daldelin.magic.client.morph.MorphState;
import daldelin.magic.client.morph.post.MorphCapture;
import daldelin.magic.client.state.FormState;
import daldelin.magic.client.tentacles.TentaclesLayer;
import daldelin.magic.client.wings.devil.DevilRenderer;
import daldelin.magic.client.wings.light.DarkWingsRenderer;
import daldelin.magic.client.wings.light.LightWingsRenderer;

/**
 * Слой крыльев игрока. Щупальца, дьявольские, светлые и тёмные крылья рисуют свои рендереры,
 * остальные крылья рисует GeckoLib-рендерер, посаженный на туловище модели игрока.
 */
@Environment(EnvType.CLIENT)
public final class WingsFeature extends class_3887<class_742, class_591<class_742>> {

	/** Корневая кость модели крыльев. */
	private static final String ROOT_BONE = "full";

	/** Опорная точка корня, если кости в модели нет (в блоках). */
	private static final Vector3f ROOT_PIVOT_FALLBACK = new Vector3f(0.0F, 1.171875F, -0.09375F);
	/** Добавочный сдвиг опорной точки посадки (в блоках). */
	private static final Vector3f SEAT_IN_CLIPS = new Vector3f(0F, 1F / 32F, 1F / 4F);

	/** Крен меньше этого (в радианах) не компенсируется. */
	private static final float LEAN_DEADZONE = 0.09F;

	/** Общий GeckoLib-рендерер крыльев. */
	private static final WingsRenderer RENDERER = new WingsRenderer();

	private WingsFeature(class_3883<class_742, class_591<class_742>> context) {
		super(context);
	}

	public static void register() {
		LivingEntityFeatureRendererRegistrationCallback.EVENT.register(
				(type, renderer, helper, ctx) -> {
					if (renderer instanceof class_1007 playerRenderer) {
						helper.register(new WingsFeature(playerRenderer));
					}
				});
	}

	@Override
	public void method_4199(class_4587 matrices, class_4597 vertexConsumers, int light,
			class_742 player, float limbAngle, float limbDistance, float tickDelta,
			float animationProgress, float headYaw, float headPitch) {
		UUID id = player.method_5667();
		boolean tentacles = WingsState.tentaclesVisible(id);
		if (!tentacles && !WingsState.visible(id)) {
			return;
		}
		// В облике волка, пока порог человека отрицательный, крыльев нет.
		if (FormState.isWolf(id)
				&& MorphState.humanThreshold(id, tickDelta) < 0.0F) {
			return;
		}
		// Невидимый игрок рисуется без крыльев.
		if (player.method_5767()) {
			return;
		}
		float wingsExtent = WingsState.extent(id, tickDelta);
		// Nearly retracted wings are skipped for every wing kind, tentacles included.
		if (wingsExtent <= 0.02F) {
			return;
		}
		// Особые виды крыльев рисуют свои рендереры.
		if (tentacles) {
			TentaclesLayer.render(matrices, vertexConsumers, light, player,
					this.method_17165(), tickDelta);
			return;
		}
		if (WingsState.devil(id)) {
			DevilRenderer.render(matrices, vertexConsumers, light, player,
					this.method_17165(), tickDelta);
			return;
		}
		if (WingsState.light(id)) {
			LightWingsRenderer.render(matrices, vertexConsumers, player,
					this.method_17165(), tickDelta);
			return;
		}
		if (WingsState.dark(id)) {
			DarkWingsRenderer.render(matrices, vertexConsumers, player,
					this.method_17165(), tickDelta, light);
			return;
		}
		matrices.method_22903();
		try {
			// Moves into the body part's space so the wings follow the torso's pose.
			this.method_17165().field_3391.method_22703(matrices);
			matrices.method_46416(0.0F, 1.5F, 0.0F);
			// Flips X and Y to turn the model-part frame into the upright frame the wings model
			// expects.
			matrices.method_22905(-1.0F, -1.0F, 1.0F);
			// Must be measured here, after the torso transform and before seat edits, because it
			// inverts the current matrix.
			float lean = leanAroundX(matrices, player);
			String state = WingsAnimatable.state(player);
			// Правки редактора посадки.
			WingsEditor.applyOffset(matrices, state);
			Vector3f pivot = rootPivot();
			// Pitch, compensation and scale rotate about the root pivot; the matching negative
			// translate below undoes the shift, so the order of these steps matters.
			matrices.method_46416(pivot.x, pivot.y, pivot.z);
			// Компенсация крена вокруг опорной точки корня.
			float comp = WingsAnimatable.smoothComp(player,
					lean * WingsAnimatable.pitchComp(player));
			if (comp != 0.0F) {
				matrices.method_22907(class_7833.field_40714.rotation(comp));
			}
			WingsEditor.applyPivotOps(matrices, state);
			matrices.method_46416(-pivot.x, -pivot.y, -pivot.z);

			// While growing wings are captured, their buffers go through the capture wrapper.
			if (MorphCapture.shouldCaptureWings(player)) {
				vertexConsumers = MorphCapture.wrap(vertexConsumers);
			}
			// Binds the player to the shared animatable for this draw; finally clears it so a
			// throw cannot leak the player into the next render.
			WingsAnimatable.setCurrent(player, tickDelta);
			try {
				class_2960 texture = RENDERER.getTextureLocation(WingsAnimatable.INSTANCE);
				class_1921 layer = RENDERER.getRenderType(WingsAnimatable.INSTANCE, texture, vertexConsumers, tickDelta);
				class_4588 buffer = vertexConsumers.getBuffer(layer);
				RENDERER.render(matrices, WingsAnimatable.INSTANCE, vertexConsumers, layer, buffer, light, tickDelta);
			} finally {
				WingsAnimatable.setCurrent(null, tickDelta);
			}

		} finally {
			// Pops the push above even if rendering throws, keeping the matrix stack balanced.
			matrices.method_22909();
		}
	}

	/**
	 * Крен туловища вокруг X относительно направления «вверх» камеры, в радианах. На земле,
	 * в проходе теней и не от третьего лица — 0.
	 */
	private static float leanAroundX(class_4587 matrices, class_742 player) {
		if (player.method_24828()) {
			return 0.0F;
		}
		if (IrisCompat.renderingShadowPass()) {
			return 0.0F;
		}
		class_4184 camera = class_310.method_1551().field_1773.method_19418();
		if (camera == null || !camera.method_19333()) {
			return 0.0F;
		}
		// Builds the camera orientation from its pitch and yaw; the +180° aligns the camera's
		// forward with the model's.
		Quaternionf view = class_7833.field_40714.rotationDegrees(camera.method_19329());
		view.mul(class_7833.field_40716.rotationDegrees(camera.method_19330() + 180.0F));
		Vector3f up = view.transform(new Vector3f(0.0F, 1.0F, 0.0F));
		// Вектор «вверх» камеры — в систему координат туловища.
		Matrix3f frame = new Matrix3f(matrices.method_23760().method_23761());
		// The inverse carries a world-space vector into the current torso frame.
		frame.invert();
		frame.transform(up);
		// Мелкий крен гасим, чтобы крылья не дрожали.
		float lean = (float) Math.atan2(up.z, up.y);
		return Math.abs(lean) < LEAN_DEADZONE ? 0.0F : lean;
	}

	/** Опорная точка корня: пивот корневой кости или резерв, плюс сдвиг посадки. */
	private static Vector3f rootPivot() {
		// Pivots are stored in pixels; dividing by 16 converts them to blocks.
		Vector3f pivot = RENDERER.getGeoModel().getBone(ROOT_BONE)
				.map(bone -> new Vector3f(bone.getPivotX() / 16F, bone.getPivotY() / 16F,
						bone.getPivotZ() / 16F))
				.orElse(new Vector3f(ROOT_PIVOT_FALLBACK));
		// Returns a new vector each call, so adding the offset never changes the fallback
		// constant.
		return pivot.add(SEAT_IN_CLIPS);
	}
}
