/*
 * Stand-in for net.minecraft.client.font.TextRenderer (class): text widths from the default font's glyph
 * advances (most glyphs 6 pixels including spacing, the narrow ASCII ones less), formatting codes skipped.
 */
package net.minecraft;

public class class_327 {

    /** getWidth */
    public int method_1727(String text) {
        if (text == null) return 0;
        int width = 0;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            int n = Character.charCount(cp);
            if (cp == '\u00a7' && i + n < text.length()) {
                i += n + Character.charCount(text.codePointAt(i + n));
                continue;
            }
            width += advance(cp);
            i += n;
        }
        return width;
    }

    /** trimToWidth: the longest start of the text no wider than maxWidth */
    public String method_27523(String text, int maxWidth) {
        int width = 0;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            int n = Character.charCount(cp);
            if (cp == '\u00a7' && i + n < text.length()) {
                i += n + Character.charCount(text.codePointAt(i + n));
                continue;
            }
            width += advance(cp);
            if (width > maxWidth) return text.substring(0, i);
            i += n;
        }
        return text;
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
