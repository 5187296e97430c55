package app.support;

import app.base.StringDecoder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts a ZIP archive into a target directory and reports progress to a listener.
 */
public class ZipExtractor {
    String zipPath;
    String targetDir;
    int progress = 0;
    ExtractListener listener;

    public ZipExtractor(String zipPath, String targetDir, ExtractListener listener) {
        this.zipPath = zipPath;
        this.targetDir = targetDir;
        this.listener = listener;
    }

    public interface ExtractListener {

        /**
         * On start extract the ZIP archive
         */
        void onStart();

        /**
         * While extracting the ZIP archive
         *
         * @param progress percentage of progress in zip extraction
         */
        void onProgress(int progress);

        /**
         * On finish extract the ZIP archive
         */
        void onFinish();

        /**
         * On error while extracting the ZIP archive
         *
         * @param e the exception that stopped extraction
         */
        void onError(Exception e);
    }

    /**
     * Guards against zip path traversal: the entry must resolve inside the target directory.
     */
    private void checkEntryInside(File ze, String targetDirectory) throws Exception {
        String destCanonicalPath = new File(targetDirectory).getCanonicalPath();
        String entryCanonicalPath = ze.getCanonicalPath();
        String destPrefix = destCanonicalPath.endsWith(File.separator)
                ? destCanonicalPath : destCanonicalPath + File.separator;
        if (!entryCanonicalPath.equals(destCanonicalPath) && !entryCanonicalPath.startsWith(destPrefix)) {
            throw new Exception(String.format(StringDecoder.decode("", ""), destCanonicalPath));
        }
    }

    private void reportProgress(int p, ExtractListener listener) {
        if (p > progress) {
            progress = p;
            listener.onProgress(progress);
        }
    }


    public void extract() {
        try {
            listener.onStart();
            final int BUFFER = 8 * 1024;
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipPath)));

            try {
                ZipEntry ze = null;
                byte[] data = new byte[BUFFER];

                while ((ze = zis.getNextEntry()) != null) {

                    File destinationFile = new File(targetDir, ze.getName());

                    checkEntryInside(destinationFile, targetDir);

                    File dir = ze.isDirectory() ? destinationFile : destinationFile.getParentFile();

                    if (!dir.isDirectory() && !dir.mkdirs()) {
                        throw new FileNotFoundException(StringDecoder.decode("", "") + dir.getAbsolutePath());
                    }

                    // Zip Entry is a directory, create and continue
                    if (ze.isDirectory()) {
                        continue;
                    }

                    // Write the file into the destination
                    FileOutputStream fileoutputstream = new FileOutputStream(destinationFile);
                    try {
                        int count;
                        while ((count = zis.read(data)) != -1) {
                            fileoutputstream.write(data, 0, count);
                            fileoutputstream.flush();
                        }
                    } finally {
                        fileoutputstream.close();
                    }
                }

            } finally {
                zis.close();
            }
            reportProgress(100, listener);
            listener.onFinish();
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(e);
            }
        }
    }

}
