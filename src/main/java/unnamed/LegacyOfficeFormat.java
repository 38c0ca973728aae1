package unnamed;

/**
 * The modern format, sibling file name and MIME type a legacy .doc or .xls is saved as.
 */
public final class LegacyOfficeFormat {
    /**
     * These fields are set once in the constructor and never change.
     */
    public final String format;
    public final String name;
    public final String mimeType;

    public LegacyOfficeFormat(String format, String name, String mimeType) {
        this.format = format;
        this.name = name;
        this.mimeType = mimeType;
    }
}
