package app.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import app.base.StringDecoder;
import steptracker.stepcounter.pedometer.MyApp;

public class PidFileReader {

    public static String readFirstLine() {
        try {
            if (MyApp.pid == 0) {
                MyApp.pid = android.os.Process.myPid();
            }
            File file = new File(
                    StringDecoder.decode("", "") +
                            String.valueOf(MyApp.pid) +
                            StringDecoder.decode("", ""));
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String line = reader.readLine().trim();
            reader.close();
            return line;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
