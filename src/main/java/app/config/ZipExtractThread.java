/*
 * A thread that unpacks a zip archive into a destination directory and reports start, progress and
 * errors to an ExtractListener. run first sums the uncompressed entry sizes through ZipFile to get
 * a total. It then streams the entries with ZipInputStream, writing each file and reporting the
 * percent written. Entries whose canonical path falls outside the destination are skipped. Any
 * exception ends extraction and is passed to onError.
 */
package app.config;

import app.base.StringDecoder;
import app.support.ZipExtractor.ExtractListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class ZipExtractThread extends Thread {

    String archivePath;
    String destDir;
    /**
     * Holds the highest percent reported so far. reportProgress forwards only increases, so each
     * percent value reaches the listener at most once.
     */
    int lastProgress = 0;
    ExtractListener listener;

    public ZipExtractThread(String archivePath, String parentPath, ExtractListener listener) {
        this.archivePath = archivePath;
        this.destDir = parentPath;
        DebugLog.logDebug(StringDecoder.decode("", "") + archivePath + StringDecoder.decode("", "") + parentPath);
        this.listener = listener;
    }

    private void reportProgress(int progress, ExtractListener listener) {
        if (progress > lastProgress) {
            lastProgress = progress;
            listener.onProgress(progress);
        }
    }

    /**
     * Sums ZipEntry.getSize over all entries. An IOException returns the sum reached so far, and
     * entries of unknown size, reported as -1, lower the total.
     */
    public long totalEntrySize(String filePath) {
        long total = 0;
        try {
            ZipFile zipFile = new ZipFile(filePath);
            Enumeration enumeration = zipFile.entries();
            while (enumeration.hasMoreElements()) {
                ZipEntry zipEntry = (ZipEntry) enumeration.nextElement();
                total += zipEntry.getSize();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return total;
    }

    @Override
    public void run() {
        super.run();
        try {
            listener.onStart();
            final long total = totalEntrySize(archivePath);
            ZipInputStream zipInputStream = null;
            try {
                zipInputStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(archivePath)));
                ZipEntry zipEntry = null;
                int bufLen = 8192;
                byte[] buf = new byte[bufLen];
                long realSize = 0;
                while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                    File parentFile = new File(destDir);
                    File destFile = new File(destDir, zipEntry.getName());
                    String destPath = destFile.getCanonicalPath();// verify dir
                    // The trailing separator keeps a sibling directory whose name merely starts
                    // with the destination name from matching. Entries that escape the
                    // destination, for example through "..", are skipped without any report.
                    if (destPath.startsWith(parentFile.getCanonicalPath() + File.separator)) {
                        // A directory entry creates itself, while a file entry creates its parent
                        // directory. If creation fails, FileNotFoundException is thrown and ends
                        // extraction.
                        File dirToCreate = zipEntry.isDirectory() ? destFile : destFile.getParentFile();
                        if (!dirToCreate.isDirectory() && !dirToCreate.mkdirs()) {
                            throw new FileNotFoundException(StringDecoder.decode("", "") + dirToCreate.getAbsolutePath());
                        }
                        if (zipEntry.isDirectory()) {
                            continue;
                        }
                        FileOutputStream fos = new FileOutputStream(destFile);
                        int blen = -1;
                        try {
                            while ((blen = zipInputStream.read(buf)) != -1) {
                                realSize += blen;
                                // The percent is bytes written across all entries divided by the
                                // total. For example, 4096 of 16384 bytes gives 25.
                                reportProgress((int) (realSize * 100 / total), listener);
                                fos.write(buf, 0, blen);
                                fos.flush();
                            }
                        } finally {
                            // Closing in finally releases each output file even if a read or a
                            // write fails.
                            fos.close();
                        }
                    }
                }
                zipInputStream.close();
                listener.onFinish();
            } finally {
                if (zipInputStream != null) {
                    zipInputStream.close();
                }
            }
        } catch (Exception e) {
            if (listener != null)
                listener.onError(e);
        }
    }

}
