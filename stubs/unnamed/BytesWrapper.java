// Stands in for GMS GoogleCertificates' CertData: equal by content, hashed over the 25-byte prefix.
package unnamed;

import java.util.Arrays;

public abstract class BytesWrapper {
    public final int hash;

    public BytesWrapper(byte[] first25) {
        // The length is not checked here; GMS's CertData rejects arrays that are not 25 bytes.
        this.hash = Arrays.hashCode(first25);
    }

    public abstract byte[] bytes();

    @Override
    public boolean equals(Object other) {
        return other instanceof BytesWrapper && Arrays.equals(bytes(), ((BytesWrapper) other).bytes());
    }

    @Override
    public int hashCode() {
        return this.hash;
    }
}
