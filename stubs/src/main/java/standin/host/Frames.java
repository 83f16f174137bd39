/*
 * Stand-in for the Minecraft client's frame: camera, projection, the world's players through the
 * entity render dispatcher, Fabric's world-render events, the HUD and the open screen; prints the
 * layers drawn, the HUD's and the screen's draws and the camera.
 * Also prints, for each printed frame: the uniforms the mod set on each program drawn
 * (`uniforms PROGRAM NAME=V[,V...]...`, values read back from GL), each GeckoLib model drawn
 * (`geo MODEL WHO CONTROLLER=CLIP|-... [BONE=(PITCH,YAW,ROLL)...]`) and each biped model whose parts the mod
 * changed after setAngles (`parts WHO PART[pitch=D yaw=D roll=D x=P y=P z=P]...`, changes only).
 * And each player whose render moved the stack it was drawn with (`offset WHO X Y Z`, blocks).
 */
package standin.host;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.lwjgl.opengl.GL20;

import com.mojang.blaze3d.systems.RenderSystem;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1041;
import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_276;
import net.minecraft.class_284;
import net.minecraft.class_286;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5498;
import net.minecraft.class_572;
import net.minecraft.class_5944;
import net.minecraft.class_638;
import net.minecraft.class_640;
import net.minecraft.class_742;
import net.minecraft.class_757;
import net.minecraft.class_8251;
import net.minecraft.class_898;
import net.minecraft.class_9779;
import software.bernie.geckolib.renderer.GeoDrawn;

final class Frames {
    static final int WIDTH = 854, HEIGHT = 480;
    private static final int FULL_BRIGHT = 0xF000F0;

    private final class_310 client;
    private final class_898 dispatcher = new class_898();
    private final Counter counter = new Counter();
    private final class_276 framebuffer;
    private int frameNo;

    /** RenderTickCounter: the frame's partial tick. */
    private static final class Counter implements class_9779 {
        float delta;
        @Override public float method_60636() { return 1f; }
        @Override public float method_60637(boolean ignoreFreeze) { return delta; }
    }

    private record Context(class_4587 matrixStack, class_4597 consumers, class_4184 camera, class_9779 tickCounter,
                           Matrix4f projectionMatrix, Matrix4f positionMatrix) implements WorldRenderContext {}

    Frames(class_310 client) {
        this.client = client;
        long window = 0L;
        try {
            window = GlContext.create(WIDTH, HEIGHT);
        } catch (RuntimeException | LinkageError e) {
            System.out.println("[host] no GL context: " + e.getMessage());
        }
        client.setWindow(new class_1041(window, WIDTH, HEIGHT, 2.0));
        framebuffer = class_276.main(WIDTH, HEIGHT);
        client.setFramebuffer(framebuffer);
        client.field_1773 = new class_757();
        client.setRenderTickCounter(counter);
    }

    /** Rebuilds the player renderers, as a resource reload does. */
    void reload() {
        dispatcher.method_14491(client.method_1478());
    }

    void render(float delta, boolean print) {
        frameNo++;
        counter.delta = delta;
        framebuffer.method_1235(true);
        framebuffer.clear();
        class_638 world = client.field_1687;
        class_4597.class_4598 consumers = client.method_22940().method_23000();
        class_4184 camera = client.field_1773.method_19418();
        if (world != null && client.method_1560() != null) {
            class_5498 perspective = client.field_1690.method_31044();
            camera.method_19321(world, client.method_1560(), !perspective.method_31034(), perspective == class_5498.field_26666, delta);
            double fov = client.field_1773.hostFov(camera, delta);
            Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(fov), WIDTH / (float) HEIGHT, 0.05f, 1024f);
            RenderSystem.setProjectionMatrix(projection, class_8251.field_43361);
            Matrix4f view = new Matrix4f().rotation(camera.method_23767().conjugate(new Quaternionf()));
            class_4587 matrices = new class_4587();
            Context ctx = new Context(matrices, consumers, camera, counter, projection, view);
            // as vanilla's world renderer does, the view rotation sits in the model-view until the world is drawn
            RenderSystem.getModelViewStack().pushMatrix().mul(view);
            RenderSystem.applyModelViewMatrix();
            WorldRenderEvents.START.invoker().onStart(ctx);
            class_243 cam = camera.method_19326();
            for (class_742 p : world.method_18456()) {
                if (p == camera.method_19331() && !camera.method_19333()) continue;
                double x = class_3532.method_16436(delta, p.field_6014, p.method_23317()) - cam.field_1352;
                double y = class_3532.method_16436(delta, p.field_6036, p.method_23318()) - cam.field_1351;
                double z = class_3532.method_16436(delta, p.field_5969, p.method_23321()) - cam.field_1350;
                dispatcher.method_3954(p, x, y, z, p.method_5705(delta), delta, matrices, consumers, FULL_BRIGHT);
            }
            consumers.method_22993();
            WorldRenderEvents.AFTER_ENTITIES.invoker().afterEntities(ctx);
            consumers.method_22993();
            WorldRenderEvents.AFTER_TRANSLUCENT.invoker().afterTranslucent(ctx);
            consumers.method_22993();
            RenderSystem.getModelViewStack().popMatrix();
            RenderSystem.applyModelViewMatrix();
            WorldRenderEvents.END.invoker().onEnd(ctx);
            consumers.method_22993();
        }
        class_332 hud = new class_332(client, consumers);
        int hudFrom = class_286.DRAWS.size();
        HudRenderCallback.EVENT.invoker().onHudRender(hud, counter);
        int hudTo = class_286.DRAWS.size();
        class_332 screen = new class_332(client, consumers);
        if (client.field_1755 != null) client.field_1755.method_25394(screen, Screens.mouseX(), Screens.mouseY(), delta);
        consumers.method_22993();
        framebuffer.method_1240();
        if (print) {
            Map<String, int[]> layers = new LinkedHashMap<>();
            List<class_286.Draw> draws = List.copyOf(class_286.DRAWS);
            for (int i = 0; i < draws.size(); i++) {
                if (i >= hudFrom && i < hudTo) continue;
                class_286.Draw d = draws.get(i);
                String key = (d.layer() == null ? "none" : d.layer().name()) + " texture " + d.texture();
                layers.computeIfAbsent(key, k -> new int[1])[0] += d.vertexCount();
            }
            layers.forEach((k, v) -> System.out.println("frame " + frameNo + " layer " + k + " vertices " + v[0]));
            Poses.print(client);
            printUniforms();
            for (GeoDrawn g : GeoDrawn.drain()) printGeo(g);
            List<class_572.Posed> posed;
            synchronized (class_572.POSED) {
                posed = List.copyOf(class_572.POSED);
            }
            for (class_572.Posed p : posed) printPose(p);
            for (class_898.Offset o : List.copyOf(class_898.OFFSETS)) {
                System.out.printf(Locale.ROOT, "offset %s %.3f %.3f %.3f%n", who(o.entity()), o.x(), o.y(), o.z());
            }
            for (class_332.Draw d : hud.draws()) System.out.println("hud " + d);
            for (class_286.Draw d : draws.subList(hudFrom, hudTo)) System.out.println("hud " + drawn(d));
            if (world != null) XaeroMaps.print();
            for (class_332.Draw d : screen.draws()) System.out.println("screen " + d);
            if (world != null && client.method_1560() != null) printCamera();
        }
        class_286.DRAWS.clear();
        GeoDrawn.drain();
        class_572.POSED.clear();
        class_898.OFFSETS.clear();
    }

    /** The uniforms the mod set on each program drawn this frame, as the GL program holds them. */
    private void printUniforms() {
        Set<class_5944> programs = new LinkedHashSet<>();
        for (class_286.Draw d : class_286.DRAWS) if (d.program() != null) programs.add(d.program());
        for (class_5944 program : programs) {
            StringBuilder line = new StringBuilder("uniforms " + program.getName());
            for (class_284 u : program.uniforms().values()) {
                if (!u.wasSet()) continue;
                float[] v = u.values().clone();
                if (u.location() >= 0 && program.glRef() != 0 && GlContext.active()) GL20.glGetUniformfv(program.glRef(), u.location(), v);
                line.append(' ').append(u.getName()).append('=');
                for (int i = 0; i < v.length; i++) line.append(i > 0 ? "," : "").append(String.format(Locale.ROOT, "%.3f", v[i]));
            }
            if (line.indexOf("=") > 0) System.out.println(line);
        }
    }

    private void printGeo(GeoDrawn g) {
        StringBuilder line = new StringBuilder("geo " + g.model() + " " + who(g.entity()));
        g.clips().forEach((controller, clip) -> line.append(' ').append(controller).append('=').append(clip == null ? "-" : clip));
        g.bones().forEach((bone, r) -> line.append(String.format(Locale.ROOT, " %s=(%.1f,%.1f,%.1f)", bone, r[0], r[1], r[2])));
        System.out.println(line);
    }

    private void printPose(class_572.Posed p) {
        String[] names = {"pitch", "yaw", "roll", "x", "y", "z"};
        StringBuilder line = new StringBuilder("parts " + who(p.entity()));
        p.changes().forEach((part, c) -> {
            line.append(' ').append(part).append('[');
            String sep = "";
            for (int k = 0; k < 6; k++) {
                if (Math.abs(c[k]) < 0.05f) continue;
                line.append(sep).append(names[k]).append('=').append(String.format(Locale.ROOT, "%+.1f", c[k]));
                sep = " ";
            }
            line.append(']');
        });
        System.out.println(line);
    }

    /** A player's name from the player list, else the entity's uuid; "-" for none. */
    private String who(class_1297 entity) {
        if (entity == null) return "-";
        class_640 entry = client.method_1562() == null ? null : client.method_1562().method_2871(entity.method_5667());
        return entry != null ? entry.name() : entity.method_5667().toString();
    }

    /** A draw made straight to the buffer renderer: program, vertices, and the colour of its most opaque vertex. */
    private static String drawn(class_286.Draw d) {
        String out = String.format(Locale.ROOT, "draw %s vertices %d", d.program() == null ? "none" : d.program().getName(),
                d.vertexCount());
        var b = d.buffer().getBuffer();
        int stride = d.buffer().format().getVertexSizeByte(), o = d.buffer().format().offsetOf(net.minecraft.class_293.COLOR);
        if (o < 0 || d.vertexCount() == 0) return out;
        for (int i = 1, at = o; i < d.vertexCount(); i++) if ((b.get(at + i * stride + 3) & 255) > (b.get(o + 3) & 255)) o = at + i * stride;
        return out + String.format(Locale.ROOT, " color %02x%02x%02x alpha %.2f", b.get(o) & 255, b.get(o + 1) & 255,
                b.get(o + 2) & 255, (b.get(o + 3) & 255) / 255f);
    }

    void printCamera() {
        class_4184 camera = client.field_1773.method_19418();
        class_243 p = camera.method_19326();
        // the roll is what the rotation adds about the view axis to the one yaw and pitch give
        Quaternionf base = new Quaternionf().rotationYXZ((float) Math.PI - (float) Math.toRadians(camera.method_19330()),
                -(float) Math.toRadians(camera.method_19329()), 0f);
        Quaternionf d = base.conjugate().mul(camera.method_23767());
        float roll = (float) Math.toDegrees(2 * Math.atan2(d.z, d.w));
        // the shake is what the rotation turns off the view axis besides: printed only when there is some
        float shake = (float) Math.toDegrees(2 * Math.atan2(Math.hypot(d.x, d.y), Math.hypot(d.z, d.w)));
        System.out.printf(Locale.ROOT, "camera pos %.3f %.3f %.3f yaw %.1f pitch %.1f roll %.1f fov %.1f%s%n",
                p.field_1352, p.field_1351, p.field_1350, camera.method_19330(), camera.method_19329(), roll,
                client.field_1773.hostFov(camera, counter.delta), shake < 0.005f ? "" : String.format(Locale.ROOT, " shake %.2f", shake));
    }

    /** Writes the main framebuffer as a PNG. */
    void screenshot(Path file) {
        try {
            if (file.getParent() != null) Files.createDirectories(file.getParent());
            ImageIO.write(framebuffer.readPixels(), "png", file.toFile());
            System.out.println("[host] screenshot " + file);
        } catch (IOException | RuntimeException e) {
            System.out.println("[host] screenshot failed: " + e);
        }
    }

    void close() {
        GlContext.destroy();
    }
}
