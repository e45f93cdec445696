/*
 * Extracts every entry of a zip archive into a destination directory and reports the outcome as a
 * pair of a success flag and an error message. An entry name containing "../" aborts the
 * extraction. Directory entries are created as directories, and file entries are written in 4 KB
 * chunks after any missing parent directories are made. Any exception becomes (false, message) and
 * leaves already written files in place. The archive is closed in every case.
 */
package san.util;

import android.util.Pair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipExtractor {
    public static void closeZip(ZipFile zipFile) {
        if (zipFile != null) {
            try {
                zipFile.close();
            } catch (IOException ignore) {
            }
        }
    }

    public static Pair<Boolean, String> unzip(String absZipPath, String dstDirPath) {
        ZipFile zipFile = null;
        try {
            {
                zipFile = new ZipFile(absZipPath);
                Enumeration<? extends ZipEntry> entries = zipFile.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    String name = entry.getName();
                    if (name.contains("../")) {
                        throw new RuntimeException("Illegal zip file name!");
                    }
                    if (entry.isDirectory()) {
                        // Directory entry names end with a separator, which is trimmed before the
                        // path is built.
                        name = name.substring(0, name.length() - 1);
                        File dirFile = new File(dstDirPath + File.separator + name);
                        dirFile.mkdirs();
                        continue;
                    }
                    File zipEntryFile = new File(dstDirPath + File.separator + name);
                    if (!zipEntryFile.getParentFile().exists()) {
                        zipEntryFile.getParentFile().mkdirs();
                    }
                    // createNewFile leaves an existing file in place and the stream then truncates
                    // it, so repeated extraction overwrites earlier output.
                    zipEntryFile.createNewFile();
                    FileOutputStream fos = new FileOutputStream(zipEntryFile);
                    byte[] buf = new byte[4096];
                    int len;
                    InputStream inputStream = null;
                    try {
                        inputStream = zipFile.getInputStream(entry);
                        if (inputStream != null) {
                            while ((len = inputStream.read(buf)) != -1) {
                                fos.write(buf, 0, len);
                                fos.flush();
                            }
                        }
                    } finally {
                        // Both streams are closed for each entry even when a read or write fails,
                        // before the exception reaches the outer handler.
                        IoUtils.closeQuietly(inputStream);
                        IoUtils.closeQuietly(fos);
                    }
                }
                return new Pair<>(true, null);
            }
        } catch (Exception e) {
            return new Pair<>(false, e.getMessage());
        } finally {
            closeZip(zipFile);
        }
    }
}
