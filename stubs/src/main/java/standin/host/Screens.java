/*
 * Stand-in for the Minecraft client's mouse and keyboard handlers: hands the script's mouse moves,
 * clicks, scrolls, typed text and keys to the open screen, as vanilla's Mouse and Keyboard do.
 */
package standin.host;

import org.lwjgl.glfw.GLFW;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_437;

final class Screens {
    private static double mouseX, mouseY;

    private Screens() {}

    static int mouseX() { return (int) mouseX; }

    static int mouseY() { return (int) mouseY; }

    /** screen open | move X Y | click X Y [button] | scroll X Y AMOUNT | type TEXT | close */
    static void event(class_310 client, String[] a) {
        class_437 screen = client.field_1755;
        if (a[1].equals("move") || a[1].equals("click") || a[1].equals("scroll")) {
            mouseX = Double.parseDouble(a[2]);
            mouseY = Double.parseDouble(a[3]);
        }
        if (a[1].equals("open")) {
            // the player opens a plain vanilla screen (a menu of no interest to the mod)
            client.method_1507(new class_437(class_2561.method_43470("Menu")) {});
            return;
        }
        if (screen == null) {
            System.out.println("[host] no screen open");
            return;
        }
        boolean handled = switch (a[1]) {
            case "move" -> true;
            // Only mouseClicked is sent for a click; no mouseReleased follows, unlike vanilla's
            // Mouse, which sends one when the button is let go.
            case "click" -> screen.method_25402(mouseX, mouseY, a.length > 4 ? Integer.parseInt(a[4]) : 0);
            case "scroll" -> screen.method_25401(mouseX, mouseY, 0, Double.parseDouble(a[4]));
            case "type" -> {
                String text = String.join(" ", java.util.Arrays.copyOfRange(a, 2, a.length));
                for (char c : text.toCharArray()) screen.method_25400(c, 0);
                yield true;
            }
            case "close" -> {
                screen.method_25419();
                yield true;
            }
            default -> {
                System.out.println("[host] unknown screen event: " + a[1]);
                yield false;
            }
        };
        if (!handled) System.out.println("[host] screen ignored " + a[1]);
    }

    /** A key press goes to the open screen; Esc closes it when the screen allows. */
    static void key(class_310 client, int code, boolean down) {
        class_437 screen = client.field_1755;
        if (!down || screen == null) return;
        if (!screen.method_25404(code, 0, 0) && code == GLFW.GLFW_KEY_ESCAPE && screen.method_25422()) screen.method_25419();
    }
}
