package bj;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.util.AppLogger;

/** Screen and service logs: messages go to the app's log; write/saveLog keep a text log file. */
public class LogHelper {
    private static final LogHelper instance = new LogHelper();

    public static LogHelper get() {
        return instance;
    }

    public static LogHelper getInstance() {
        return instance;
    }

    public static LogHelper instance() {
        return instance;
    }

    /** The folder that holds the Drive sync files. */
    public static String getSyncDir(Context context) {
        File dir = new File(context.getFilesDir(), "sync");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public void d(String tag, String msg) {
        AppLogger.getInstance().d(tag, msg);
    }

    public void debug(String tag, String msg) {
        d(tag, msg);
    }

    public void info(String tag, String msg) {
        AppLogger.getInstance().info(tag, msg);
    }

    public void warn(String tag, String msg) {
        AppLogger.getInstance().info(tag, msg);
    }

    public void log(String tag, String msg) {
        AppLogger.getInstance().log(tag, msg);
    }

    public void log(Context context, String msg) {
        AppLogger.getInstance().log(context, msg);
    }

    public void record(Context context, String msg) {
        AppLogger.getInstance().record(context, msg);
    }

    /** The time stamp put before each log line. */
    public String getPrefix() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
    }

    /** Appends the text, time-stamped, to the log file. */
    public void write(Context context, String text) {
        try (FileWriter out = new FileWriter(new File(context.getFilesDir(), "log.txt"), true)) {
            out.write(getPrefix() + " " + text + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void saveLog(Context context, String text) {
        write(context, text);
    }
}
