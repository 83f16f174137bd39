package daldelin.magic.client.wings.light;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import daldelin.magic.client.morph.IrisCompat;

/**
 * Вид отрисовки света в зависимости от активного шейдерпака.
 */
@Environment(EnvType.CLIENT)
enum LightLook {
    /** Без шейдеров и для всех паков, кроме известных. */
    EYES(false),
    /** Паки с именем, содержащим «bsl». */
    LIT(false),
    /** Паки с именем, содержащим «complementary». */
    BEAM(true);

    /** Выводить ли отложенную геометрию после полупрозрачных слоёв. */
    final boolean late;

    LightLook(boolean late) {
        this.late = late;
    }

    static LightLook current() {
        // Without active shaders the pack name is never read.
        if (!IrisCompat.shadersActive()) return EYES;
        String pack = IrisCompat.packName().toLowerCase(Locale.ROOT);
        // complementary is checked first, so a name containing both substrings gets BEAM.
        if (pack.contains("complementary")) return BEAM;
        if (pack.contains("bsl")) return LIT;
        return EYES;
    }
}
