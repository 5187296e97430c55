/*
 * Finds, creates, clears and copies cache folders and files, and reads and writes JSON files in
 * plain or gzip form. Folder paths are built from the context that
 * MyFileProvider.getEffectiveContext returns, plus a suffix from StringDecoder. The choice between
 * internal cache, external cache and external storage depends on API level, a permission check and
 * the storage state. Deletion recurses through deletePath, deleteDirectory and deleteFile.
 * clearCacheAsync and copyFileAsync each run on a new thread and report nothing back to the
 * caller. Most I/O failures are caught and turned into false, null or an empty string;
 * writeGzipJsonFile instead records and reports them.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.util.JsonReader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Stack;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

import app.base.StringDecoder;
import json.JsonReaderUtils;
import json.JsonWriter;
import steptracker.stepcounter.pedometer.provider.MyFileProvider;

public class FileCache {

    public static final String cacheTag = StringDecoder.decode("", "");

    /**
     * 异步清除缓存（子线程执行，不阻塞主线程）
     */
    public static void clearCacheAsync(final Context context) {
        // Each call starts a fresh thread. The caller is not told when the deletion finishes or
        // whether it succeeded.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Context appContext = context.getApplicationContext();
                if (appContext == null) return;

                File newDir = getInternalCacheDir(appContext);
                File oldDir = getExternalCacheDirOrInternal(appContext);

                // Each folder is deleted only if it exists at that moment. deletePath would return
                // false for a missing path anyway.
                if (newDir != null && newDir.exists()) {
                    deletePath(newDir.getAbsolutePath());
                }
                if (oldDir != null && oldDir.exists()) {
                    deletePath(oldDir.getAbsolutePath());
                }
            }
        }).start();
    }

    /**
     * 异步拷贝文件
     */
    public static void copyFileAsync(final File sourceFile, final File destFile) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileInputStream fis = null;
                FileOutputStream fos = null;
                try {
                    // A missing source file ends the thread without copying anything or reporting
                    // it.
                    if (!sourceFile.exists()) return;

                    // 确保目标目录存在
                    File parentDir = destFile.getParentFile();
                    if (parentDir != null && !parentDir.exists()) {
                        // mkdirs can return false when another thread created the folder first.
                        // Checking exists again lets the copy go ahead in that case.
                        if (!parentDir.mkdirs() && !parentDir.exists()) {
                            return;
                        }
                    }

                    // The copy runs in 8 KB chunks until read returns -1. FileOutputStream is
                    // opened without append, so any existing destination file is overwritten.
                    byte[] buffer = new byte[8192];
                    int bytesRead;
                    fis = new FileInputStream(sourceFile);
                    fos = new FileOutputStream(destFile);

                    while ((bytesRead = fis.read(buffer)) != -1) {
                        fos.write(buffer, 0, bytesRead);
                    }
                    fos.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Each stream is closed in its own try, so a failure closing the input stream
                    // does not stop the output stream from closing.
                    if (fis != null) {
                        try { fis.close(); } catch (IOException e) { e.printStackTrace(); }
                    }
                    if (fos != null) {
                        try { fos.close(); } catch (IOException e) { e.printStackTrace(); }
                    }
                }
            }
        }).start();
    }

    public static boolean deleteDirectory(String sPath) {
        // A trailing separator is added to the path before the File is built.
        if (!sPath.endsWith(File.separator)) {
            sPath = sPath + File.separator;
        }
        File dirFile = new File(sPath);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        } else {
            boolean flag = true;
            File[] files = dirFile.listFiles();

            // listFiles returns null if the folder cannot be listed. The loop then does nothing
            // and the empty-folder delete is tried directly.
            for(int i = 0; files != null && i < files.length; ++i) {
                // The loop stops at the first child that fails to delete, leaving the remaining
                // entries in place, and the method returns false.
                if (files[i].isFile()) {
                    flag = deleteFile(files[i].getAbsolutePath());
                    if (!flag) {
                        break;
                    }
                } else {
                    flag = deleteDirectory(files[i].getAbsolutePath());
                    if (!flag) {
                        break;
                    }
                }
            }

            if (!flag) {
                return false;
            } else {
                try {
                    // The folder itself is removed only after every child was deleted. delete
                    // fails on a folder that still has entries.
                    return dirFile.exists()?dirFile.delete():false;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }
    }

    public static boolean deleteFile(String sPath) {
        try {
            File targetFile = new File(sPath);
            // Only an existing regular file is deleted. A folder or a missing path gives false.
            return targetFile.isFile() && targetFile.exists()?targetFile.delete():false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean deletePath(String path) {
        File f = new File(path);
        if (!f.exists()) return false;
        // Routes the path by type: a file goes to deleteFile, and a folder goes to the recursive
        // deleteDirectory.
        return f.isFile() ? deleteFile(path) : deleteDirectory(path);
    }

    /**
     * 获取内部存储缓存目录
     */
    public static File getInternalCacheDir(Context context) {
        Context effective = MyFileProvider.getEffectiveContext(context);
        // The File is only built here; the folder is not created, so callers must check exists or
        // call ensureInternalCacheDir.
        return new File(effective.getCacheDir().getAbsolutePath() + StringDecoder.decode("", ""));
    }

    /**
     * 获取外部存储缓存目录
     * 优先使用 context.getExternalCacheDir()，不可用时返回内部缓存
     */
    public static File getExternalCacheDirOrInternal(Context context) {
        Context effective = MyFileProvider.getEffectiveContext(context);
        File externalCacheDir = effective.getExternalCacheDir();
        // The external cache is used only when the platform returns one and it exists. Otherwise
        // the path falls back to the internal cache folder with its own decoded suffix.
        if (externalCacheDir != null && externalCacheDir.exists()) {
            return new File(externalCacheDir.getAbsolutePath() + StringDecoder.decode("", ""));
        }
        // 外部缓存目录不可用，回退内部缓存
        return new File(effective.getCacheDir().getAbsolutePath() + StringDecoder.decode("", ""));
    }

    public static String saveBitmapToCache(Context context, Bitmap bitmap) {
        String filePath = "";
        // A null context or null bitmap returns the empty string, and so does any failure below.
        if (context == null || bitmap == null) return filePath;
        FileOutputStream out = null;
        try {
            String rootPath = getCacheDirPath(context);
            File file = new File(rootPath, StringDecoder.decode("", ""));
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            // filePath is set only after compress returns, so an exception before this point
            // leaves the result empty.
            filePath = file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    // Flush and close run in finally, so the stream is released even when compress
                    // throws.
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return filePath;
    }

    /**
     * API 29+ 上有外部缓存目录即返回 true，否则检查权限
     */
    public static boolean hasCacheStorageAccess(Context context) {
        // On API 29 and above, having an external cache folder is enough. Below that, or when no
        // external cache is available, the answer depends on the runtime permission check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (context != null && context.getExternalCacheDir() != null) return true;
        }

        if (context != null) {
            int result = androidx.core.content.ContextCompat.checkSelfPermission(context, StringDecoder.decode("", ""));
            return (result == PackageManager.PERMISSION_GRANTED);
        }

        // A null context gives false.
        return false;
    }

    /**
     * 确保内部缓存目录存在并返回
     */
    public static File ensureInternalCacheDir(Context context) {
        File cacheDir = getInternalCacheDir(context);
        // mkdirs is tried a second time if the first attempt did not produce a folder. Neither
        // result is checked, so the returned File may still not exist.
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
            if (!cacheDir.isDirectory()) {
                cacheDir.mkdirs();
            }
        }
        return cacheDir;
    }

    public static File ensureExternalCacheDir(Context context) {
        // This uses the same create-if-missing steps as ensureInternalCacheDir, but on the
        // external-or-internal path.
        File cacheDir = getExternalCacheDirOrInternal(context);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
            if (!cacheDir.isDirectory()) {
                cacheDir.mkdirs();
            }
        }
        return cacheDir;
    }

    public static String getCacheDirPath(Context context) {
        Context effective = MyFileProvider.getEffectiveContext(context);

        boolean hasPermission = androidx.core.content.ContextCompat.checkSelfPermission(effective, StringDecoder.decode("", "")) == PackageManager.PERMISSION_GRANTED;

        File cacheDir;

        // The internal cache path is used on API 29 and above, or when the permission is not
        // granted. External storage is considered only below API 29 with the permission granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || !hasPermission) {
            cacheDir = new File(effective.getCacheDir().getAbsolutePath() + StringDecoder.decode("", ""));
        } else {
            // Even with the permission, external storage is used only when its state equals the
            // decoded string. Any other state falls back to the internal cache.
            if (!Environment.getExternalStorageState().equals(StringDecoder.decode("", ""))) {
                cacheDir = new File(effective.getCacheDir().getAbsolutePath() + StringDecoder.decode("", ""));
            } else {
                cacheDir = new File(Environment.getExternalStorageDirectory() + StringDecoder.decode("", ""));
            }
        }

        // Creation is attempted but not verified. The path is returned even if the folder could
        // not be made.
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
            if (!cacheDir.isDirectory()) {
                cacheDir.mkdirs();
            }
        }
        return cacheDir.getAbsolutePath();
    }

    public static Object readJsonFile(String filePath) {
        Reader fRead = null;
        try {
            File file = new File(filePath);
            fRead = new FileReader(file);
            // fRead is reassigned to the BufferedReader, so finally closes the outer reader, which
            // also closes the wrapped FileReader.
            fRead = new BufferedReader(fRead);
            JsonReader jsReder = new JsonReader(fRead);
            // A missing file, an I/O error or malformed JSON is caught below and yields null.
            return JsonReaderUtils.readValue(jsReder);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fRead != null) try { fRead.close(); } catch (IOException e) { }
        }
        return null;
    }

    public static Object readGzipJsonFile(String filePath) {
        // Each opened stream is pushed onto the stack so that finally closes them in reverse
        // order. Closing GZIPInputStream also closes the file stream it wraps.
        Stack closeStack = new Stack();
        try {
            FileInputStream fileInputStream = new FileInputStream(filePath);
            closeStack.push(fileInputStream);
            GZIPInputStream gzipInputStream = new GZIPInputStream(fileInputStream);
            closeStack.push(gzipInputStream);
            InputStreamReader inputStreamReader = new InputStreamReader(gzipInputStream);
            // InputStreamReader is built without a charset, so the platform default charset
            // decodes the text.
            return JsonReaderUtils.readValue(new JsonReader(inputStreamReader));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 断开资源
            while (!closeStack.empty()) {
                Object closeObj = closeStack.pop();
                try {
                    if (closeObj instanceof Reader) {
                        ((Reader) closeObj).close();
                    }else if (closeObj instanceof InputStream) {
                        ((InputStream) closeObj).close();
                    }
                } catch (IOException e) {

                }
            }
        }
        return null;
    }

    public static void writeGzipJsonFile(Context context, String filePath, JSONObject jsonObject) {
        Stack closeStack = new Stack();
        try {
            // The file is opened without append, so any earlier content is cut off before the new
            // JSON is written.
            FileOutputStream fileOutputStream = new FileOutputStream(filePath);
            closeStack.push(fileOutputStream);
            GZIPOutputStream gzipOutputStream = new GZIPOutputStream(fileOutputStream);
            closeStack.push(gzipOutputStream);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(gzipOutputStream);
            closeStack.push(outputStreamWriter);
            BufferedWriter bW = new BufferedWriter(outputStreamWriter);
            // The stack holds four layers: file, gzip, character writer and buffer. The
            // BufferedWriter pops first, and its close runs down the whole chain and writes the
            // gzip trailer. Later closes find those streams already closed.
            closeStack.push(bW);
            JsonWriter jsonWriter = new JsonWriter(bW);
            // 写入JSON文件
            jsonWriter.write(jsonObject);
            // flush pushes buffered characters into the gzip stream. The compressed data is only
            // complete once the closes in finally have run.
            bW.flush();
        } catch (Exception e) {
            // A failure is recorded through AppLogger with the exception message and passed to
            // ErrorReporter.reportCrash. The file may be left truncated or partly written.
            AppLogger.getInstance().record(context, StringDecoder.decode("", "") + e.getMessage());
            ErrorReporter.reportCrash(e);
        } finally {
            // 按入栈的逆序关闭资源
            while (!closeStack.empty()) {
                Object closeObj = closeStack.pop();
                try {
                    if (closeObj instanceof Writer) {
                        ((Writer) closeObj).close();
                    }else if (closeObj instanceof OutputStream) {
                        ((OutputStream) closeObj).close();
                    }
                } catch (IOException e) {
                }
            }
        }
    }
}
