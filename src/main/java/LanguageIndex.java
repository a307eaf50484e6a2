/**
 * The language every screen reads its strings in: 0 English, 1 Spanish, 2 Portuguese, 3 Bengali
 * and 4 Arabic, the column order of StringTable.
 */
public final class LanguageIndex {
    public static byte index;
    /**
     * The highest index.
     */
    public static byte lastIndex = 4;
}
