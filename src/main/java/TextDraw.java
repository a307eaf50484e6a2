import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's text drawing, with MIDP's own fonts. Style 0 is small, 1 normal and 2 the
 * highlighted (selected) row. The text is placed here from the anchor and drawn with TOP | LEFT,
 * so anchors that drawString refuses (VCENTER, or LEFT or RIGHT together with HCENTER) work too.
 */
public final class TextDraw {
    /**
     * Height of one text line per style, filled by load().
     */
    public static int[] lineHeights;
    public static boolean latinOnly;
    public static boolean bengaliFont;

    private static Font[] fonts;
    private static final int[] colors = {0xffffff, 0xffffff, 0xffd200};

    /**
     * Run once before the first frame. The system font draws every script, so the Bengali font is
     * there and latinOnly stays false.
     */
    public static void load() {
        fonts = new Font[] {
                Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL),
                Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
                Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE)};
        lineHeights = new int[fonts.length];
        for (int i = 0; i < fonts.length; i++) {
            lineHeights[i] = fonts[i].getHeight();
        }
        bengaliFont = true;
    }

    /**
     * The last argument is always -1 and is not used.
     */
    public static void drawText(Graphics g, int style, String text, int x, int y, int anchor, int unused) {
        Font font = fonts[style];
        int width = font.stringWidth(text);
        if ((anchor & Graphics.RIGHT) != 0) {
            x -= width;
        } else if ((anchor & Graphics.LEFT) == 0 && (anchor & Graphics.HCENTER) != 0) {
            x -= width >> 1;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= font.getHeight() >> 1;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= font.getHeight();
        } else if ((anchor & Graphics.BASELINE) != 0) {
            y -= font.getBaselinePosition();
        }
        g.setFont(font);
        g.setColor(colors[style]);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Wraps the lines at spaces into width and draws them from (x, y), lineHeight apart, showing
     * only the first charCount characters, so a growing charCount types the text out. The two
     * ints before charCount and the last flag are always 0, 0 and true and are not used.
     */
    public static void drawTextLines(Graphics g, int style, String[] lines, int x, int y, int width, int lineHeight,
                                     int unusedA, int unusedB, int charCount, boolean unusedFlag) {
        Font font = fonts[style];
        g.setFont(font);
        g.setColor(colors[style]);
        for (int i = 0; i < lines.length && charCount > 0; i++) {
            String rest = lines[i];
            while (rest.length() > 0 && charCount > 0) {
                int end = rest.length();
                while (end > 1 && font.stringWidth(rest.substring(0, end)) > width) {
                    int space = rest.lastIndexOf(' ', end - 1);
                    end = space > 0 ? space : end - 1;
                }
                String row = rest.substring(0, end);
                g.drawString(row.substring(0, Math.min(charCount, row.length())), x, y, Graphics.TOP | Graphics.LEFT);
                charCount -= end;
                rest = rest.substring(end).trim();
                y += lineHeight;
            }
        }
    }
}
