/*
 * Host side of the stand-in client: the OpenGL context (a hidden GLFW window) the render state
 * stand-ins draw with. While no context is current on the calling thread they make no GL calls.
 * The context is recorded in a system property, so classes loaded by another class loader
 * (the host's, the mod loader's) see the same state.
 */
package standin.host;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;

public final class GlContext {
    /** "<window handle>@<id of the thread the context is current on>" */
    private static final String KEY = "standin.host.gl";
    private static String seen;
    private static long seenWindow;
    private static long seenThread = -1;

    private GlContext() {
    }

    /** Creates a hidden window with an OpenGL 4.5 (else 3.3) core context, current on this thread. */
    public static synchronized long create(int width, int height) {
        if (window() != 0L) throw new IllegalStateException("a GL context exists already");
        if (!GLFW.glfwInit()) throw new IllegalStateException("glfwInit failed");
        long window = 0L;
        for (int[] version : new int[][] {{4, 5}, {3, 3}}) {
            GLFW.glfwDefaultWindowHints();
            GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
            GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_OPENGL_API);
            GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MAJOR, version[0]);
            GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MINOR, version[1]);
            GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_PROFILE, GLFW.GLFW_OPENGL_CORE_PROFILE);
            GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_FORWARD_COMPAT, GLFW.GLFW_TRUE);
            window = GLFW.glfwCreateWindow(Math.max(1, width), Math.max(1, height), "standin", 0L, 0L);
            if (window != 0L) break;
        }
        if (window == 0L) {
            GLFW.glfwTerminate();
            throw new IllegalStateException("no OpenGL 3.3+ core context could be created");
        }
        GLFW.glfwMakeContextCurrent(window);
        GL.createCapabilities();
        System.out.println("[host] GL " + GL11.glGetString(GL11.GL_VERSION));
        System.setProperty(KEY, window + "@" + Thread.currentThread().getId());
        return window;
    }

    /** True when a context exists and is current on the calling thread: only then may GL be called. */
    public static boolean active() {
        String p = System.getProperty(KEY);
        if (p == null) return false;
        long thread;
        synchronized (GlContext.class) {
            if (!p.equals(seen)) parse(p);
            thread = seenThread;
        }
        return thread == Thread.currentThread().getId();
    }

    /** The window handle, 0 when there is no context. */
    public static long window() {
        String p = System.getProperty(KEY);
        if (p == null) return 0L;
        synchronized (GlContext.class) {
            if (!p.equals(seen)) parse(p);
            return seenWindow;
        }
    }

    private static void parse(String p) {
        int at = p.indexOf('@');
        seenWindow = Long.parseLong(p.substring(0, at));
        seenThread = Long.parseLong(p.substring(at + 1));
        seen = p;
    }

    /** Destroys the window and its context and shuts GLFW down. */
    public static synchronized void destroy() {
        long window = window();
        if (window == 0L) return;
        System.clearProperty(KEY);
        GLFW.glfwMakeContextCurrent(0L);
        GL.setCapabilities(null);
        GLFW.glfwDestroyWindow(window);
        GLFW.glfwTerminate();
    }
}
