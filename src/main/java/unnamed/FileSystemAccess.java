package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

import kotlin.jvm.functions.Function0;

/**
 * The shared-storage root seen through virtual paths under "/user-phone". Every path is normalised
 * and must stay inside the root after symbolic links are resolved. Writes need storage access, and
 * a staged file is published by an atomic rename within its directory.
 */
public final class FileSystemAccess {
    public static final String ROOT_PATH = "/user-phone";

    public final File root;
    public final Function0<Boolean> hasAccess;

    public FileSystemAccess(File root, Function0<Boolean> hasAccess) {
        this.root = root;
        this.hasAccess = hasAccess;
    }

    /**
     * Throws SecurityException unless shared storage is mounted and access is granted.
     */
    public void ensureAccess() {
        if (!Boolean.TRUE.equals(hasAccess.invoke())) {
            throw new SecurityException("Allow all files access for Prism to use User Phone files.");
        }
    }

    /**
     * Maps "/user-phone/a/b" to root/a/b. Empty segments and a trailing slash are dropped; NUL, "."
     * and ".." segments, other prefixes and paths that leave the root are refused.
     */
    public ResourcePath resolve(String path, boolean forWrite) {
        if (forWrite) {
            ensureAccess();
        }
        if (path == null || path.indexOf('\0') >= 0
                || !(path.equals(ROOT_PATH) || path.startsWith(ROOT_PATH + "/"))) {
            throw new IllegalArgumentException("User Phone paths must start with /user-phone.");
        }
        StringBuilder virtualPath = new StringBuilder(ROOT_PATH);
        File file = root;
        for (String segment : path.substring(ROOT_PATH.length()).split("/")) {
            if (segment.isEmpty()) {
                continue;
            }
            if (segment.equals(".") || segment.equals("..")) {
                throw new IllegalArgumentException("User Phone paths cannot contain . or .. segments.");
            }
            virtualPath.append('/').append(segment);
            file = new File(file, segment);
        }
        try {
            String canonicalRoot = root.getCanonicalPath();
            String canonical = file.getCanonicalPath();
            if (!canonical.equals(canonicalRoot) && !canonical.startsWith(canonicalRoot + File.separator)) {
                throw new IllegalArgumentException("User Phone paths must stay inside User Phone storage.");
            }
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
        return new ResourcePath(file, virtualPath.toString());
    }

    /**
     * The children of a directory, sorted by name. Entries are not resolved further, so a symbolic
     * link is listed as itself.
     */
    public ArrayList<ResourcePath> listEntries(String path) throws IOException {
        ResourcePath directory = resolve(path, false);
        if (!directory.file.exists()) {
            throw new IOException("User Phone path does not exist.");
        }
        if (!directory.file.isDirectory()) {
            throw new IOException("User Phone path is not a directory.");
        }
        File[] children = directory.file.listFiles();
        if (children == null) {
            throw new IOException("Cannot list the User Phone directory.");
        }
        Arrays.sort(children, (left, right) -> left.getName().compareTo(right.getName()));
        String prefix = directory.virtualPath.equals(ROOT_PATH) ? ROOT_PATH + "/" : directory.virtualPath + "/";
        ArrayList<ResourcePath> entries = new ArrayList<>(children.length);
        for (File child : children) {
            entries.add(new ResourcePath(child, prefix + child.getName()));
        }
        return entries;
    }

    /**
     * Reads at most maxBytes of a regular file from offset. A read at the end of the file gives an
     * empty chunk.
     */
    public FileChunk readRange(long offset, int maxBytes, String path) throws IOException {
        File file = resolve(path, false).file;
        if (!file.exists()) {
            throw new IOException("User Phone path does not exist.");
        }
        if (!file.isFile()) {
            throw new IOException("User Phone path is not a regular file.");
        }
        try (RandomAccessFile input = new RandomAccessFile(file, "r")) {
            long size = input.length();
            if (offset < 0L || offset > size) {
                throw new IllegalArgumentException("Invalid file offset.");
            }
            byte[] bytes = new byte[(int) Math.min(maxBytes, size - offset)];
            input.seek(offset);
            int position = 0;
            while (position < bytes.length) {
                int read = input.read(bytes, position, bytes.length - position);
                if (read < 0) {
                    bytes = Arrays.copyOf(bytes, position);
                    break;
                }
                position += read;
            }
            return new FileChunk(offset, bytes, size);
        }
    }

    public void createParentDirectories(ResourcePath target) throws IOException {
        File parent = target.file.getParentFile();
        if (parent != null && !parent.mkdirs() && !parent.isDirectory()) {
            throw new IOException("Cannot create the parent directories.");
        }
    }

    public void createDirectory(String path) throws IOException {
        File directory = resolve(path, true).file;
        if (!directory.mkdirs() && !directory.isDirectory()) {
            throw new IOException("Cannot create the User Phone directory.");
        }
    }

    /**
     * Publishes a staged regular file over its target in the same real directory. The stage must
     * hold exactly size bytes with the given digest, and the target must match the expectation:
     * ExpectedAbsent (nothing there) or ExpectedFile (the file the caller last saw).
     */
    public void commit(String from, String to, long size, String sha256, Object expected) throws IOException {
        File source = resolve(from, true).file;
        File target = resolve(to, true).file;
        File directory = target.getParentFile();
        if (directory == null || !directory.equals(source.getParentFile()) || !directory.isDirectory()
                || !directory.getCanonicalFile().equals(directory.getAbsoluteFile())) {
            throw new IllegalArgumentException("A staged file can only be committed within one real directory.");
        }
        if (!source.isFile() || Files.isSymbolicLink(source.toPath()) || source.length() != size
                || !sha256Of(source).equals(sha256)) {
            throw new IllegalArgumentException("The staged file does not match its size and digest.");
        }
        if (expected instanceof ExpectedFile) {
            ExpectedFile file = (ExpectedFile) expected;
            if (!target.isFile() || Files.isSymbolicLink(target.toPath()) || target.length() != file.size
                    || !sha256Of(target).equals(file.sha256)) {
                throw new IllegalArgumentException("The file changed in another application. Reopen it before saving.");
            }
        } else if (expected instanceof ExpectedAbsent) {
            if (Files.exists(target.toPath(), LinkOption.NOFOLLOW_LINKS)) {
                throw new IllegalArgumentException("A file with that name already exists.");
            }
        } else {
            throw new IllegalArgumentException("Missing commit expectation.");
        }
        ensureAccess();
        Files.move(source.toPath(), target.toPath(), StandardCopyOption.ATOMIC_MOVE);
    }

    public void rename(String from, String to) throws IOException {
        File source = resolve(from, true).file;
        File target = resolve(to, true).file;
        if (!Files.exists(source.toPath(), LinkOption.NOFOLLOW_LINKS)) {
            throw new IOException("User Phone path does not exist.");
        }
        if (Files.exists(target.toPath(), LinkOption.NOFOLLOW_LINKS)) {
            throw new IOException("The User Phone target already exists.");
        }
        Files.move(source.toPath(), target.toPath());
    }

    /**
     * Copies a file, or a directory tree when recursive is set. Symbolic links are not copied, and
     * an existing target is replaced only with overwrite.
     */
    public void copy(String from, String to, boolean recursive, boolean overwrite, boolean createDirectories)
            throws IOException {
        File source = resolve(from, false).file;
        ResourcePath targetPath = resolve(to, true);
        File target = targetPath.file;
        if (!Files.exists(source.toPath(), LinkOption.NOFOLLOW_LINKS)) {
            throw new IOException("User Phone path does not exist.");
        }
        if (source.isDirectory()) {
            if (!recursive) {
                throw new IOException("Copying a directory requires recursive.");
            }
            String sourcePath = source.getCanonicalPath();
            String destination = target.getCanonicalPath();
            if (destination.equals(sourcePath) || destination.startsWith(sourcePath + File.separator)) {
                throw new IOException("A directory cannot be copied into itself.");
            }
        }
        if (Files.exists(target.toPath(), LinkOption.NOFOLLOW_LINKS) && !overwrite) {
            throw new IOException("The User Phone target already exists.");
        }
        if (createDirectories) {
            createParentDirectories(targetPath);
        }
        copyTree(source, target, overwrite);
    }

    private static void copyTree(File source, File target, boolean overwrite) throws IOException {
        if (Files.isSymbolicLink(source.toPath())) {
            throw new IOException("Symbolic links cannot be copied.");
        }
        boolean targetExists = Files.exists(target.toPath(), LinkOption.NOFOLLOW_LINKS);
        if (source.isDirectory()) {
            if (targetExists && !target.isDirectory()) {
                if (!overwrite) {
                    throw new IOException("The User Phone target already exists.");
                }
                Files.delete(target.toPath());
                targetExists = false;
            }
            if (!targetExists) {
                Files.createDirectory(target.toPath());
            }
            File[] children = source.listFiles();
            if (children == null) {
                throw new IOException("Cannot list the User Phone directory.");
            }
            for (File child : children) {
                copyTree(child, new File(target, child.getName()), overwrite);
            }
        } else if (source.isFile()) {
            if (targetExists) {
                if (!overwrite) {
                    throw new IOException("The User Phone target already exists.");
                }
                if (target.isDirectory()) {
                    throw new IOException("A directory cannot be replaced by a file.");
                }
            }
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING,
                    LinkOption.NOFOLLOW_LINKS);
        } else {
            throw new IOException("Only files and directories can be copied.");
        }
    }

    /**
     * Removes a path other than the root. A missing path is fine with force, and a non-empty
     * directory needs recursive. Links are removed, never followed.
     */
    public void remove(boolean recursive, String path, boolean force) throws IOException {
        ResourcePath resolved = resolve(path, true);
        if (resolved.virtualPath.equals(ROOT_PATH)) {
            throw new IllegalArgumentException("The User Phone root cannot be removed.");
        }
        File file = resolved.file;
        if (!Files.exists(file.toPath(), LinkOption.NOFOLLOW_LINKS)) {
            if (force) {
                return;
            }
            throw new IOException("User Phone path does not exist.");
        }
        if (!Files.isSymbolicLink(file.toPath()) && file.isDirectory()) {
            String[] children = file.list();
            if (children != null && children.length > 0 && !recursive) {
                throw new IOException("The directory is not empty; remove it recursively.");
            }
        }
        deleteTree(file);
    }

    private static void deleteTree(File file) throws IOException {
        if (!Files.isSymbolicLink(file.toPath()) && file.isDirectory()) {
            File[] children = file.listFiles();
            if (children == null) {
                throw new IOException("Cannot list the User Phone directory.");
            }
            for (File child : children) {
                deleteTree(child);
            }
        }
        Files.delete(file.toPath());
    }

    /**
     * Streaming SHA-256 as lowercase hex, the same text FileStore.toHex gives.
     */
    public static String sha256Of(File file) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException error) {
            throw new IllegalStateException(error);
        }
        try (InputStream input = new FileInputStream(file)) {
            byte[] buffer = new byte[65536];
            int read;
            while ((read = input.read(buffer)) >= 0) {
                digest.update(buffer, 0, read);
            }
        }
        return FileStore.toHex(digest.digest());
    }
}
