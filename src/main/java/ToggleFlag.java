/**
 * Static state shared by the map screen in SenshiCanvas (labels, marker and slide) and by the
 * tally in GameScene (value blinks the extra-continue message).
 */
public final class ToggleFlag {
    public static boolean initialized;
    public static boolean arrowVisible;
    public static boolean value;
    public static int slideX;
    public static int startX;
    public static int stepWidth;
    public static String titleText;
    public static String subtitleText;
    public static String levelText;
}
