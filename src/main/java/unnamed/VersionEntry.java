/*
 * Pairs a version string with the CallConfig it came from, and holds one shared compiled
 * VERSION_PATTERN.
 */
package unnamed;

import kotlin.text.Regex;

public final class VersionEntry {
    public static final Regex VERSION_PATTERN = new Regex("(\\..*)|(.*\\.)|((.*\\.)?[0-9]+)|((.*\\.)?0[xX][0-9a-fA-F]*)");
    public final String version;
    public final CallConfig source;

    public VersionEntry(CallConfig callConfig, String string) {
        this.version = string;
        this.source = callConfig;
    }
}
