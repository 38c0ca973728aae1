/*
 * Describes one binary save in progress: where the data goes, the operation it belongs to, the
 * expected SHA-256 and size, where it is staged, an optional content Uri, and optional backup and
 * journal files. Every field is fixed at construction except receivedBytes and preserveBackup,
 * which are mutable and start at 0 and false. equals, hashCode and toString each cover all
 * thirteen fields, including the two mutable ones.
 */
package unnamed;

import android.net.Uri;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

public final class BinarySave {
    public final String path;
    public final String operationId;
    public final String expectedSha256;
    public final long sizeBytes;
    public final String format;
    public final String sourceName;
    public final String stagePath;
    public final File stageFile;
    public final Uri contentUri;
    public final File backupFile;
    public final File journalFile;
    /**
     * Starts at 0 and can change after construction; because equals and hashCode read it, an
     * instance's equality shifts as it is updated.
     */
    public long receivedBytes;
    /**
     * Starts false; like receivedBytes it is mutable and part of equals and hashCode.
     */
    public boolean preserveBackup;

    public BinarySave(
        final String path,
        final String operationId,
        final String expectedSha256,
        final long sizeBytes,
        final String format,
        final String sourceName,
        final String stagePath,
        final File stageFile,
        final Uri contentUri,
        final File backupFile,
        final File journalFile,
        final int defaults
    ) {
        // Bits 0x200 and 0x400 of defaults leave backupFile and journalFile unset.
        final File backup = (defaults & 0x200) != 0 ? null : backupFile;
        final File journal = (defaults & 0x400) != 0 ? null : journalFile;
        this.path = path;
        this.operationId = operationId;
        this.expectedSha256 = expectedSha256;
        this.sizeBytes = sizeBytes;
        this.format = format;
        this.sourceName = sourceName;
        this.stagePath = stagePath;
        this.stageFile = stageFile;
        this.contentUri = contentUri;
        // With defaults 0x600 both files stay null, and with 0x200 only backupFile does; any other
        // bits have no effect in this constructor.
        this.backupFile = backup;
        this.journalFile = journal;
        // Neither value comes from the arguments, so every new instance begins with nothing
        // received and no backup kept.
        this.receivedBytes = 0L;
        this.preserveBackup = false;
    }

    @Override
    public final boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof BinarySave)) {
            return false;
        }
        final BinarySave that = (BinarySave) other;
        // format, stagePath, contentUri, backupFile and journalFile may be null and go through
        // Intrinsics.areEqual, which treats two nulls as equal; path, operationId, expectedSha256,
        // sourceName and stageFile are dereferenced on this object, so they must be non-null here.
        // An instance kept in a hash-based collection must not have receivedBytes or
        // preserveBackup changed while it is stored, because its equality and hash would move.
        return this.path.equals(that.path) &&
            this.operationId.equals(that.operationId) &&
            this.expectedSha256.equals(that.expectedSha256) &&
            this.sizeBytes == that.sizeBytes &&
            Intrinsics.areEqual(this.format, that.format) &&
            this.sourceName.equals(that.sourceName) &&
            Intrinsics.areEqual(this.stagePath, that.stagePath) &&
            this.stageFile.equals(that.stageFile) &&
            Intrinsics.areEqual(this.contentUri, that.contentUri) &&
            Intrinsics.areEqual(this.backupFile, that.backupFile) &&
            Intrinsics.areEqual(this.journalFile, that.journalFile) &&
            this.receivedBytes == that.receivedBytes &&
            this.preserveBackup == that.preserveBackup;
    }

    @Override
    public final int hashCode() {
        // Folds the same thirteen fields as equals, in the same order, with multiplier 31; a null
        // nullable field contributes 0, so equal instances hash alike.
        int result = this.path.hashCode();
        result = 31 * result + this.operationId.hashCode();
        result = 31 * result + this.expectedSha256.hashCode();
        result = 31 * result + Long.hashCode(this.sizeBytes);
        result = 31 * result + (this.format == null ? 0 : this.format.hashCode());
        result = 31 * result + this.sourceName.hashCode();
        result = 31 * result + (this.stagePath == null ? 0 : this.stagePath.hashCode());
        result = 31 * result + this.stageFile.hashCode();
        result = 31 * result + (this.contentUri == null ? 0 : this.contentUri.hashCode());
        result = 31 * result + (this.backupFile == null ? 0 : this.backupFile.hashCode());
        result = 31 * result + (this.journalFile == null ? 0 : this.journalFile.hashCode());
        result = 31 * result + Long.hashCode(this.receivedBytes);
        result = 31 * result + Boolean.hashCode(this.preserveBackup);
        return result;
    }

    @Override
    public final String toString() {
        // Produces the form BinarySave(path=…, operationId=…, …, preserveBackup=…), and a null
        // field appears as the text null.
        final String path = this.path;
        final String operationId = this.operationId;
        final String expectedSha256 = this.expectedSha256;
        final long sizeBytes = this.sizeBytes;
        final String format = this.format;
        final String sourceName = this.sourceName;
        final String stagePath = this.stagePath;
        final File stageFile = this.stageFile;
        final Uri contentUri = this.contentUri;
        final File backupFile = this.backupFile;
        final File journalFile = this.journalFile;
        final long receivedBytes = this.receivedBytes;
        final boolean preserveBackup = this.preserveBackup;
        final StringBuilder sb = new StringBuilder();
        sb.append("BinarySave(path=");
        sb.append(path);
        sb.append(", operationId=");
        sb.append(operationId);
        sb.append(", expectedSha256=");
        sb.append(expectedSha256);
        sb.append(", sizeBytes=");
        sb.append(sizeBytes);
        sb.append(", format=");
        sb.append(format);
        sb.append(", sourceName=");
        sb.append(sourceName);
        sb.append(", stagePath=");
        sb.append(stagePath);
        sb.append(", stageFile=");
        sb.append(stageFile);
        sb.append(", contentUri=");
        sb.append(contentUri);
        sb.append(", backupFile=");
        sb.append(backupFile);
        sb.append(", journalFile=");
        sb.append(journalFile);
        sb.append(", receivedBytes=");
        sb.append(receivedBytes);
        sb.append(", preserveBackup=");
        sb.append(preserveBackup);
        sb.append(")");
        return sb.toString();
    }
}
