/*
 * Stand-in for net.minecraft.client.font.TextRenderer (class): text widths from the default font's glyph
 * advances (most glyphs 6 pixels including spacing, the narrow ASCII ones less), formatting codes skipped.
 */
package net.minecraft;

public class class_327 {

    /** getWidth */
    public int method_1727(String text) {
        if (text == null) return 0;
        int[] width = new int[1];
        fit(text, Integer.MAX_VALUE, width);
        return width[0];
    }

    /** trimToWidth: the longest start of the text no wider than maxWidth */
    public String method_27523(String text, int maxWidth) {
        return text.substring(0, fit(text, maxWidth, new int[1]));
    }

    /** The length of the longest start of the text no wider than maxWidth (§ codes take no room); its width goes to width[0]. */
    private int fit(String text, int maxWidth, int[] width) {
        int w = 0;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            int n = Character.charCount(cp);
            if (cp == '\u00a7' && i + n < text.length()) {
                i += n + Character.charCount(text.codePointAt(i + n));
                continue;
            }
            if (w + advance(cp) > maxWidth) {
                width[0] = w;
                return i;
            }
            w += advance(cp);
            i += n;
        }
        width[0] = w;
        return text.length();
    }

    /** The horizontal advance of one glyph in the default font. */
    static int advance(int cp) {
        switch (cp) {
            case '!', '\'', ',', '.', ':', ';', 'i', '|':
                return 2;
            case '`', 'l':
                return 3;
            case ' ', '"', '(', ')', '*', 'I', '[', ']', 't', '{', '}':
                return 4;
            case '<', '>', 'f', 'k':
                return 5;
            case '@', '~':
                return 7;
            default:
                // wide glyphs come from the unifont at half size
                return cp >= 0x2E80 && cp < 0xA000 || cp >= 0xAC00 && cp < 0xD7B0 ? 9 : 6;
        }
    }
}
