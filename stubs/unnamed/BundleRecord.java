// Stand-in for the Capgo live-update plugin's BundleInfo: one bundle's id, version, status, download date and checksum.
package unnamed;

import java.util.Date;

public class BundleRecord {
    public final String id;
    public final String version;
    public final BundleStatus status;
    public final Date downloaded;
    public final String checksum;

    public BundleRecord(String id, String version, BundleStatus status, Date downloaded, String checksum) {
        this.id = id;
        this.version = version;
        this.status = status;
        this.downloaded = downloaded;
        this.checksum = checksum;
    }
}
