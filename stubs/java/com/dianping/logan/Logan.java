// Stand-in for Meituan-Dianping's Logan log library (its native library cannot load on this JVM):
// w() appends a line "time<TAB>type<TAB>log" to the day's file under the app's files/logan; f()
// flushes. Logs are kept in plain text (Logan encrypts them).
package com.dianping.logan;

import android.app.ActivityThread;
import android.app.Application;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Logan {
    private static BufferedWriter writer;
    private static String day;

    public static synchronized void w(String log, int type) {
        Application app = ActivityThread.currentApplication();
        if (app == null) {
            return;
        }
        long now = System.currentTimeMillis();
        try {
            String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(now));
            if (writer == null || !today.equals(day)) {
                if (writer != null) {
                    writer.close();
                }
                File dir = new File(app.getFilesDir(), "logan");
                dir.mkdirs();
                writer = new BufferedWriter(new FileWriter(new File(dir, today + ".log"), true));
                day = today;
            }
            writer.write(now + "\t" + type + "\t" + log);
            writer.newLine();
        } catch (IOException e) {
            writer = null;
        }
    }

    public static synchronized void f() {
        try {
            if (writer != null) {
                writer.flush();
            }
        } catch (IOException e) {
            writer = null;
        }
    }
}
