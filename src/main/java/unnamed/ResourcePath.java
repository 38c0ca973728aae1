/*
 * Value pair of a File and a virtual path string; equality, hashing and text are all built from
 * both fields.
 */
package unnamed;

import java.io.File;

public final class ResourcePath {
    public final File file;
    public final String virtualPath;

    public ResourcePath(File file, String virtualPath) {
        this.file = file;
        this.virtualPath = virtualPath;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        } else if (!(object instanceof ResourcePath)) {
            return false;
        } else {
            ResourcePath resourcePath = (ResourcePath) object;
            // Both fields are dereferenced, so a null file or virtualPath throws here, and in
            // hashCode as well.
            return this.file.equals(resourcePath.file) && this.virtualPath.equals(resourcePath.virtualPath);
        }
    }

    @Override
    public final int hashCode() {
        int i;
        // Uses the usual 31-multiplier mix, e.g. hashes 2 and 5 give 2*31+5 = 67.
        i = (this.file.hashCode() * 31) + this.virtualPath.hashCode();
        return i;
    }

    @Override
    public final String toString() {
        return "Path(file=" + this.file + ", virtualPath=" + this.virtualPath + ")";
    }
}
