/*
 * Abstract file handle with two backends: plain local files and Android document URIs. The static
 * factories pick the backend: fromPath treats the string as a document URI when the platform
 * recognizes it as one, and otherwise as a local path, while resolve builds a child entry of the
 * same kind as its parent.
 */
package san.file;

import android.content.Context;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import san.app.AppContext;
import san.storage.DocumentFileEntry;
import san.storage.LocalFileEntry;

public abstract class FileEntry {

    public enum AccessMode {
        Read,
        Write,
        RW
    }

    /**
     * Returns null for any parent that is neither a local nor a document entry, including a null
     * parent, because instanceof is false for null.
     */
    public static FileEntry resolve(FileEntry parent, String fileName) {
        if (parent instanceof LocalFileEntry) {
            return new LocalFileEntry((LocalFileEntry) parent, fileName);
        } else if (parent instanceof DocumentFileEntry) {
            return new DocumentFileEntry((DocumentFileEntry) parent, fileName);
        } else {
            return null;
        }
    }

    private static boolean isDocumentUri(Context context, Uri uri) {
        try {
            return DocumentFile.isDocumentUri(context, uri);
        } catch (NoClassDefFoundError e) {
            return false;
        }
    }

    public static FileEntry fromPath(String filepath) {
        Context context = AppContext.getContext();
        // A plain path such as "/sdcard/a.txt" parses to a Uri that is not a document URI, so the
        // original string goes to LocalFileEntry unchanged.
        Uri fileUri = Uri.parse(filepath);
        if (isDocumentUri(context, fileUri)) {
            return new DocumentFileEntry(fileUri, false);
        } else {
            return new LocalFileEntry(filepath);
        }
    }

    public static FileEntry fromFile(File file) {
        return new LocalFileEntry(file);
    }

    /**
     * 获取文件的路径
     */
    public abstract String getPath();
    public abstract boolean exists();

    public abstract boolean isDirectory();

    public abstract boolean isFile();

    public abstract boolean canWrite();

    public abstract boolean isRoot();

    /**
     * Access failure is reported by throwing FileNotFoundException rather than by returning a
     * flag.
     */
    public abstract void checkAccess(AccessMode accessMode) throws FileNotFoundException;

    public abstract boolean isOpen();

    public abstract boolean isSameFile(FileEntry other);

    public abstract String getName();

    public abstract int read(byte[] buffer) throws IOException;

    public abstract void lock(AccessMode accessMode, long skip) throws IOException;

    public abstract void write(byte[] buffer, int offset, int length) throws IOException;

    public abstract FileEntry getParent();

    public abstract FileEntry[] listFiles();
    public abstract File toJavaFile();
    public abstract void delete();
    public abstract long length();
}
