/*
 * Stand-in for net.minecraft.util.math.MathHelper (class of static helpers).
 */
package net.minecraft;

public class class_3532 {
    private static final float[] SINE_TABLE = new float[65536];
    private static final double SMALLEST_FRACTION_FREE_DOUBLE = Double.longBitsToDouble(4805340802404319232L);
    private static final double[] ARCSINE_TABLE = new double[257];
    private static final double[] COSINE_OF_ARCSINE_TABLE = new double[257];

    static {
        for (int i = 0; i < SINE_TABLE.length; i++) SINE_TABLE[i] = (float) Math.sin(i * Math.PI * 2.0 / 65536.0);
        for (int i = 0; i < 257; i++) {
            double e = Math.asin(i / 256.0);
            COSINE_OF_ARCSINE_TABLE[i] = Math.cos(e);
            ARCSINE_TABLE[i] = e;
        }
    }

    private class_3532() {}

    /** sin: table lookup, as Minecraft does */
    public static float method_15374(float value) { return SINE_TABLE[(int) (value * 10430.378F) & 65535]; }

    /** cos: table lookup, as Minecraft does */
    public static float method_15362(float value) { return SINE_TABLE[(int) (value * 10430.378F + 16384.0F) & 65535]; }

    /** floor */
    public static int method_15357(double value) {
        int i = (int) value;
        return value < i ? i - 1 : i;
    }

    /** clamp */
    public static float method_15363(float value, float min, float max) { return value < min ? min : Math.min(value, max); }

    /** clamp */
    public static double method_15350(double value, double min, double max) { return value < min ? min : Math.min(value, max); }

    /** wrapDegrees: into [-180, 180) */
    public static float method_15393(float degrees) {
        float f = degrees % 360.0F;
        if (f >= 180.0F) f -= 360.0F;
        if (f < -180.0F) f += 360.0F;
        return f;
    }

    /** wrapDegrees: into [-180, 180) */
    public static double method_15338(double degrees) {
        double d = degrees % 360.0;
        if (d >= 180.0) d -= 360.0;
        if (d < -180.0) d += 360.0;
        return d;
    }

    /** lerp */
    public static float method_16439(float delta, float start, float end) { return start + delta * (end - start); }

    /** lerp */
    public static double method_16436(double delta, double start, double end) { return start + delta * (end - start); }

    /** lerpAngleDegrees: along the shorter way round */
    public static float method_17821(float delta, float start, float end) { return start + delta * method_15393(end - start); }

    /** atan2: Minecraft's table-based approximation */
    public static double method_15349(double y, double x) {
        double d = x * x + y * y;
        if (Double.isNaN(d)) return Double.NaN;
        boolean negY = y < 0.0;
        if (negY) y = -y;
        boolean negX = x < 0.0;
        if (negX) x = -x;
        boolean steep = y > x;
        if (steep) {
            double t = x;
            x = y;
            y = t;
        }
        double inv = fastInverseSqrt(d);
        x *= inv;
        y *= inv;
        double f = SMALLEST_FRACTION_FREE_DOUBLE + y;
        int i = (int) Double.doubleToRawLongBits(f);
        double g = ARCSINE_TABLE[i];
        double h = COSINE_OF_ARCSINE_TABLE[i];
        double j = f - SMALLEST_FRACTION_FREE_DOUBLE;
        double k = y * h - x * j;
        double l = (6.0 + k * k) * k * 0.16666666666666666;
        double m = g + l;
        if (steep) m = (Math.PI / 2) - m;
        if (negX) m = Math.PI - m;
        if (negY) m = -m;
        return m;
    }

    private static double fastInverseSqrt(double x) {
        double half = 0.5 * x;
        long l = Double.doubleToRawLongBits(x);
        l = 6910469410427058090L - (l >> 1);
        x = Double.longBitsToDouble(l);
        return x * (1.5 - half * x * x);
    }
}
