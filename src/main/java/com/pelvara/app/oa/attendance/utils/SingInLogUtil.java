/*
 * Keeps a per-user attendance log: callers buffer timestamped messages with appendLog, then
 * flushLog appends the buffer to a text file named after the current account's user id. The file
 * goes to external storage when it is mounted and to the app's internal files directory otherwise.
 * A start time and a started flag, both kept in the activity's preferences, track a retention
 * period. Once 61 whole days have passed, flushLog rewrites the file through clearLog before it
 * appends.
 */
package com.pelvara.app.oa.attendance.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.FileUtils;
import com.lanritor.file.utils.SDCardUtils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class SingInLogUtil {
    /**
     * Pending entries, each in the form "[date]message;". flushLog empties it only after a
     * successful write.
     */
    public StringBuilder logBuilder = new StringBuilder();
    private SharedPreferences preferences;

    public SingInLogUtil(Activity activity) {
        // The retention start time and the started flag live in the preferences file of the given
        // activity, so they are shared only through that activity.
        preferences = activity.getPreferences(Context.MODE_MULTI_PROCESS);
    }

    /**
     * Accepts null so that finally blocks can call it whether or not the stream was opened. A
     * failing close is only logged.
     */
    private static void safeClose(Closeable cs) {
        if (cs == null)
            return;
        try {
            cs.close();
        } catch (Exception e) {
            PelvaraLog.debug("attendance_log", e.getMessage());
        }

    }

    private boolean isOverRetentionPeriod(long start_kaoqin_time, long now) {
        // Counts whole days by integer division. 60 days and 23 hours counts as 60 and returns
        // false, while exactly 61 days returns true.
        return ((now - start_kaoqin_time) / (24 * 3600 * 1000)) >= 61;
    }

    // Removes the entries logged on the day the retention period started and restarts the period.
    private void clearLog(File logFile) {
        FileWriter fileWriter = null;
        StringBuilder readInLogBuilder = null;
        try {
            String content = readFileContent(logFile);
            // A failed read leaves both the file and the start time untouched. The next flush then
            // still sees the period as expired and tries again.
            if (content == null)
                return;
            // Entries are split on the ';' that appendLog writes, so the date match drops whole
            // entries rather than lines.
            String[] split = content.split(";");
            String max_holding_time = DateUtils.formatDate(preferences.getLong("start_kaoqin_time", 0));
            readInLogBuilder = new StringBuilder();
            for (int i = 0; i < split.length; i++) {
                if (split[i].contains(max_holding_time))
                    continue;
                else {
                    readInLogBuilder.append(split[i]).append(";");
                }
            }
            fileWriter = new FileWriter(logFile, false);
            fileWriter.write(readInLogBuilder.toString());
            fileWriter.flush();
            // Reached only after the rewrite succeeds, so the 61-day count restarts from now.
            preferences.edit().putLong("start_kaoqin_time", System.currentTimeMillis()).commit();
        } catch (IOException e) {
            PelvaraLog.error("attendance_log", e.getMessage());
        } finally {
            safeClose(fileWriter);

        }
    }

    public static File getLogFile() {
        return new File(getLogDirectory(), getLogFileName());
    }

    private static String getLogFileName() {
        return "log_" + Account.getInstance().getUserId() + ".txt";
    }

    private static String getLogDirectory() {
        // Uses external storage only when it is mounted; otherwise the log goes to the app's
        // internal files directory.
        boolean sdCardAvailable = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);
        String logDirectory;
        if (!sdCardAvailable) {
            logDirectory = WbgApplicationLike.getApplicationContext().getFilesDir().getAbsolutePath();
        } else {
            logDirectory = SDCardUtils.getKaoqinLogPath();
        }
        return logDirectory;
    }

    private boolean shouldRotateLog(long now) {
        boolean isStart = preferences.getBoolean("if_start_kaoqin_log", false);
        // On the very first call, records now as the start of the period and reports no rotation.
        // Later calls compare against that stored start.
        if (!isStart) {
            preferences.edit().putLong("start_kaoqin_time", now).commit();
            preferences.edit().putBoolean("if_start_kaoqin_log", true).commit();
            return false;
        }
        long past = preferences.getLong("start_kaoqin_time", 0);
        return isOverRetentionPeriod(past, now);
    }

    private String readFileContent(File logFile) {
        BufferedReader reader = null;
        String line;
        StringBuilder readInLogBuilder = new StringBuilder();
        try {
            reader = new BufferedReader(new FileReader(logFile));
            // readLine strips line breaks, so the result is all lines joined with no separator.
            // Entries are delimited by ';', not by newlines.
            while ((line = reader.readLine()) != null) {
                readInLogBuilder.append(line);
            }
        } catch (IOException e) {
            PelvaraLog.error("attendance_log", e.getMessage());
            return null;
        } finally {
            safeClose(reader);
        }
        return readInLogBuilder.toString();
    }

    public SingInLogUtil appendLog(String message) {
        String date = DateUtils.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
        PelvaraLog.debug("attendance_log", "[" + date + "] " + message);
        logBuilder.append("[").append(date).append("]").append(message).append(";");
        // Returning this lets several appends be chained before a single flushLog.
        return this;
    }

    public void flushLog() {
        FileWriter fileWriter = null;
        String contentToWrite = logBuilder.toString();
        long now = System.currentTimeMillis();
        String directory = getLogDirectory();
        FileUtils.createDir(directory);
        File logFile = new File(getLogDirectory(),getLogFileName() );
        // Rotation is skipped when no file exists yet, and in that case the start time is left
        // unchanged.
        if (shouldRotateLog(now) && logFile.exists()) {
            clearLog(logFile);
        }
        try {
            fileWriter = new FileWriter(logFile, true);
            fileWriter.write(contentToWrite);
            fileWriter.flush();
            // Cleared only after the write succeeds. On an IOException the entries stay buffered
            // and go out with the next flush.
            logBuilder.delete(0, logBuilder.length());
        } catch (IOException e) {
            PelvaraLog.error("attendance_log", e.getMessage());
        } finally {
            safeClose(fileWriter);
        }
    }
}
