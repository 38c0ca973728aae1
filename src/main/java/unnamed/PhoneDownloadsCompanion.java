package unnamed;

/**
 * Companion holder of PhoneDownloadsPlugin; it carries no state.
 */
public final class PhoneDownloadsCompanion {
}
