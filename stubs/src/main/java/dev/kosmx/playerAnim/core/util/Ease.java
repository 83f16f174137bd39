/*
 * Stand-in for playerAnimator's Ease (enum): easing curves for keyframes and fades, by the names the clips use.
 */
package dev.kosmx.playerAnim.core.util;

import java.util.Locale;

/**
 * Only two curves; playerAnimator's Ease has many more.
 */
public enum Ease {
    LINEAR,
    INOUTSINE;

    /** The eased value of t in 0..1. */
    public float invoke(float t) {
        return switch (this) {
            case LINEAR -> t;
            case INOUTSINE -> (float) (-(Math.cos(Math.PI * t) - 1) / 2);
        };
    }

    /** The curve a clip names (case-insensitive, "linear" when unnamed or unknown). */
    public static Ease byName(String name) {
        if (name == null) return LINEAR;
        for (Ease e : values()) if (e.name().equals(name.toUpperCase(Locale.ROOT))) return e;
        return LINEAR;
    }
}
