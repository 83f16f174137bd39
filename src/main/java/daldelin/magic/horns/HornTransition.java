package daldelin.magic.horns;

/**
 * Смена варианта рогов: старый рог плавно уменьшается, затем появляется
 * новый. Кадр считается от времени начала перехода.
 */
public record HornTransition(int from, int to, double startedAt) {

    /** фаза ссыхания старого рога */
    public static final int OUT_TICKS = 12;
    /** фаза появления нового рога */
    public static final int IN_TICKS = 60;
    /**
     * 12 + 60 = 72 ticks in all.
     */
    public static final int DURATION = OUT_TICKS + IN_TICKS;

    /** Кадр перехода: какой рог сейчас виден, в каком масштабе и идёт ли ещё появление. */
    public record Frame(int variant, float scale, boolean spawning) {}

    /**
     * Only variants 0 and 1 exist, and a transition must change the variant.
     */
    public HornTransition {
        if ((from != 0 && from != 1) || (to != 0 && to != 1) || from == to)
            throw new IllegalArgumentException("Two distinct horn variants required");
    }

    public Frame frame(double now) {
        // A now before the start is clamped to age 0, which means full scale on the old horn.
        double age = Math.max(0, now - startedAt);
        if (age < OUT_TICKS) {
            double t = age / OUT_TICKS;
            // Smoothstep. For example, age 6 gives t = 0.5, ease = 0.5, and the old horn at half
            // scale.
            double ease = t * t * (3 - 2 * t); // ссыхание остаётся гладким
            return new Frame(from, (float) (1.0 - ease), false);
        }
        // первый тик после смены новый рог почти невидим, дальше — в полном
        // размере; spawning держится до конца перехода
        return new Frame(to, age < OUT_TICKS + 1 ? 0.001f : 1.0f, age < DURATION);
    }

    /**
     * Uses the unclamped difference, which agrees with spawning turning false at 72 ticks.
     */
    public boolean finished(double now) {
        return now - startedAt >= DURATION;
    }
}
