package steptracker.stepcounter.pedometer.utils;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The counter's own logs in the app's files folder: crash_log.txt for the service's events (each
 * line stamped with the time) and data_log.txt for the raw sensor data. A file past 512 KB starts
 * again.
 */
public class CrashLogger {

    private static final long MAX_BYTES = 512 * 1024;
    private static CrashLogger instance;

    private final SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.ENGLISH);

    public static synchronized CrashLogger getInstance() {
        if (instance == null) {
            instance = new CrashLogger();
        }
        return instance;
    }

    public synchronized String getTimestamp() {
        return format.format(new Date());
    }

    public void writeCrashLog(Context context, String msg) {
        write(context, "crash_log.txt", getTimestamp() + " " + msg);
    }

    public void writeDataLog(Context context, String msg) {
        write(context, "data_log.txt", msg);
    }

    private synchronized void write(Context context, String name, String line) {
        if (context == null) {
            return;
        }
        File file = new File(context.getFilesDir(), name);
        try (FileWriter writer = new FileWriter(file, file.length() < MAX_BYTES)) {
            writer.write(line);
            writer.write('\n');
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
