package daldelin.magic.delirium;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.IntPredicate;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import daldelin.magic.host.ScriptRun;

/** Delirium's post-process overlay and measure, and the shader-pack morph path, drawn on the host's GL context. */
class DeliriumPostTest {
    static final String ALEX = DeliriumTest.ALEX;
    static final String SEND = DeliriumTest.SEND;
    static final String BOB = "2fc1c0be-b992-3d70-9697-5cfebf9d5c3b";

    /**
     * Mean of the red, green and blue channels, from 0 to 255, with alpha ignored: 0xFF8040C0
     * gives (128 + 64 + 192) / 3 = 128.
     */
    static int brightness(BufferedImage image, int x, int y) {
        int c = image.getRGB(x, y);
        return ((c >> 16 & 255) + (c >> 8 & 255) + (c & 255)) / 3;
    }

    @Test
    void overlayDarkensTheHolderOnlyWhileAFrameIsLive() throws Exception {
        Path dir = Files.createTempDirectory("shots");
        // The calm shot is taken before any holder is sent; the holder then has 15 ticks before
        // the afraid shot.
        ScriptRun run = ScriptRun.run(DeliriumTest.START + String.join("\n", "frame", "screenshot " + dir.resolve("calm.png"),
                DeliriumTest.HOLDER, "tick 15", "frame", "screenshot " + dir.resolve("afraid.png")));
        // every program compiles and links, and no pass is switched off
        assertFalse(run.lines.stream().anyMatch(l -> l.contains("ERROR votivemagicskills")), DeliriumTest.dump(run));
        BufferedImage calm = ImageIO.read(dir.resolve("calm.png").toFile());
        BufferedImage afraid = ImageIO.read(dir.resolve("afraid.png").toFile());
        // Alex stands 6 blocks ahead in the middle of the screen; the screen's edge is far from him
        assertEquals(255, brightness(calm, 427, 270));
        assertTrue(brightness(afraid, 427, 270) < 225, "at the holder " + brightness(afraid, 427, 270));
        assertTrue(brightness(afraid, 5, 240) > 250, "at the edge " + brightness(afraid, 5, 240));
    }

    @Test
    void measureGivesTheDrawnMeshsTrueHeightFromThisFrameOnly() throws Exception {
        // Alex floats 3 blocks up while he is measured, then stands on the floor: geometry kept from
        // earlier frames would sit 3 blocks above him
        ScriptRun run = ScriptRun.run(String.join("\n", "join Steve", "player add Alex 0.5 67 6.5", "look 0 -20",
                DeliriumTest.HOLDER, "tick 20", "player move Alex 0.5 64 6.5", "look 0 0", "tick 8",
                SEND + "{\"dl\":[{\"u\":\"" + ALEX + "\",\"st\":\"terror\",\"t\":20000}],\"aft\":20000,\"afk\":\"terror\"}",
                "tick 2"));
        // the player model's top (its hat) is (1.501 + 8.5/16) * 0.9375 = 1.905 above the feet; the box
        // takes 0.10 more, the whisper sits at 0.6 of it: 64 + 0.6 * 2.005 (the default box gives 66.64)
        assertTrue(run.after("tick 2").contains("sound votivemagicskills:delirium.whisper players at 0.50 65.20 6.50 "
                + "volume 0.35 pitch 1.00"), DeliriumTest.dump(run));
    }

    /** Pixels of a colour, lit and fogged, in a screenshot. */
    static long pixels(Path file, IntPredicate colour) throws Exception {
        // Counts every pixel that passes the test, so the count scales with the screenshot's area.
        BufferedImage image = ImageIO.read(file.toFile());
        long n = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if (colour.test(image.getRGB(x, y))) n++;
            }
        }
        return n;
    }

    /** The first row with a pixel of a colour. */
    static int top(Path file, IntPredicate colour) throws Exception {
        BufferedImage image = ImageIO.read(file.toFile());
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) if (colour.test(image.getRGB(x, y))) return y;
        }
        // Returned when no pixel in the image passes the test.
        return -1;
    }

    static void write(Path dir, String path, int argb) throws Exception {
        Path file = dir.resolve(path);
        // The asset path is nested, and the directories must exist before the write.
        Files.createDirectories(file.getParent());
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        // Rows are filled one after another: i % 16 is the column and i / 16 the row, covering all
        // 256 pixels.
        for (int i = 0; i < 256; i++) image.setRGB(i % 16, i / 16, argb);
        ImageIO.write(image, "png", file.toFile());
    }

    @Test
    void withAShaderPackTheMorphAndGrowingWingsAreCapturedAndDrawnInTheFramebuffer() throws Exception {
        // the shipped wolf skin and wings are transparent placeholders: opaque blue and green ones go first on the classpath
        Path skins = Files.createTempDirectory("skins");
        write(skins, "assets/votivemagicskills/textures/entity/wolf/wolf.png", 0xFF3050C0);
        write(skins, "assets/votivemagicskills/textures/entity/wings/wings.png", 0xFF30C050);
        Path dir = Files.createTempDirectory("shots");
        // Alex morphs in front of Steve; Bob, to his left, grows harpy wings
        ScriptRun run = ScriptRun.run(String.join("\n", "join Steve", "player add Alex 0.5 64 3.5", "player add Bob 2.5 64 4.5",
                "look 0 0", SEND + "{\"u\":\"" + ALEX + "\",\"f\":\"wolf\",\"m\":40}",
                SEND + "{\"u\":\"" + BOB + "\",\"f\":null,\"w\":true,\"wm\":30,\"wk\":\"harpy\"}", "tick 8", "frame",
                "screenshot " + dir.resolve("human.png"), "tick 16", "frame", "screenshot " + dir.resolve("early.png"), "tick 8",
                "frame", "screenshot " + dir.resolve("late.png"), "tick 10", "player remove Alex", "player add Kira 0.5 64 3.5",
                SEND + "{\"u\":\"24abb8f1-ed61-311f-96f1-7091cf3683de\",\"f\":\"wolf\",\"m\":40}", "tick 8", "frame",
                "screenshot " + dir.resolve("kira.png")),
                "standin.mods=iris", "standin.iris.pack=Test",
                "java.class.path=" + skins + File.pathSeparator + System.getProperty("java.class.path"));
        // captured, not drawn as a layer: the human half, the wings and the wolf
        List<String> frame = run.after("frame");
        assertTrue(frame.stream().noneMatch(l -> l.contains("layer votivemagic_") || l.contains("wings.png")), DeliriumTest.dump(run));
        assertTrue(run.after("frame", 2).stream().noneMatch(l -> l.contains("wolf.png")), DeliriumTest.dump(run));
        // the post pass draws the human (the default skin's brown) and the growing wings
        IntPredicate brown = c -> (c >> 16 & 255) > (c & 255) + 30;
        long human = pixels(dir.resolve("human.png"), brown);
        assertTrue(human > 1000);
        // Kira, who never morphed, morphs on the same model where Alex did: the crawl's shift did not stay on it
        long kira = pixels(dir.resolve("kira.png"), brown);
        assertEquals(top(dir.resolve("human.png"), brown), top(dir.resolve("kira.png"), brown), 3);
        // Kira's count must stay within a fifth of the human's; with 2000 human pixels the gap
        // must be under 400.
        assertTrue(Math.abs(kira - human) < human / 5, human + " then " + kira);
        // The green wings texture has green 192 over red 48, so its pixels pass the 60 margin with
        // room to spare.
        assertTrue(pixels(dir.resolve("human.png"), c -> (c >> 8 & 255) > (c >> 16 & 255) + 60) > 500);
        IntPredicate blue = c -> (c & 255) > (c >> 16 & 255) + 60;
        long early = pixels(dir.resolve("early.png"), blue), late = pixels(dir.resolve("late.png"), blue);
        // the reveal grows with the morph
        assertTrue(early > 50 && late > early + 100, early + " then " + late);
    }
}
