/*
 * Keeps an in-memory, timestamped list of messages for one job, and logString renders them as a
 * numbered block. Times are seconds since construction. A caller can bracket an operation with
 * markTime and appendDelta to add the elapsed time to the latest entry. Messages reach the Android
 * debug log only after enableConsoleOutput(true).
 */
package com.galvator.boha.usbprinterlib.usbprint;

import android.annotation.SuppressLint;
import android.util.Log;

import java.util.ArrayList;

public class JobLog implements Protocols.Loggable {

    private class LogItem {
        String message;
        float timestamp;

        public LogItem(String message) {
            this.message = message;
            // Reads the enclosing log's initialTime, so each constructor sets that field before
            // adding the first item, and the creation entry reads close to 0.000.
            timestamp = getLocalTime();
        }

        void append(String a) {
            message += a;
        }

        @SuppressLint("DefaultLocale")
        @Override
        public String toString() {
            return String.format("%02.3f: %s", timestamp, message);
        }
    }

    private long initialTime;
    private ArrayList<LogItem> list;
    @SuppressWarnings("FieldCanBeLocal")
    private String exTag;

    public JobLog(String creationMessage) {
        list = new ArrayList<>();
        initialTime = System.currentTimeMillis();
        exTag = "Log";
        list.add(new LogItem(creationMessage));
    }

    public JobLog(String tag, String creationMessage) {
        list = new ArrayList<>();
        initialTime = System.currentTimeMillis();
        list.add(new LogItem(creationMessage));
        exTag = tag;
    }

    public JobLog() {
        this("created");
    }

    public void setTag(String tag) {
        exTag = tag;
    }

    private float getLocalTime() {
        return (System.currentTimeMillis() - initialTime) / 1000f;
    }

    private boolean isConsoleEnabled = false;

    @Override
    public void enableConsoleOutput(boolean enable) {
        isConsoleEnabled = enable;
    }

    @Override
    public float log(String message) {
        // Constructors add the creation message without this check, so that message never reaches
        // the console.
        if (isConsoleEnabled) Log.d(exTag, message);
        list.add(new LogItem(message));
        return getLocalTime();
    }


    private long timeMark = -1;

    @Override
    public void markTime() {
        timeMark = System.currentTimeMillis();
    }

    @Override
    public void appendDelta() {
        // Without a prior markTime, timeMark stays -1 and nothing is appended. Example: after
        // markTime, an appendDelta 1500 ms later adds " =∆1.500" to the last entry.
        if (timeMark > 0) {
            float delta = System.currentTimeMillis() - timeMark;
            if (list.size() > 0)
                list.get(list.size() - 1).append(String.format(" =\u2206%02.3f", delta / 1000f));
        }
    }

    @Override
    public String logString() {
        if (list.size() == 0) return "Log {}";
        // Each entry becomes a line such as "00> 0.000: created", numbered from zero.
        StringBuilder sb = new StringBuilder("Log [" + list.size() + "] {");
        int i = 0;
        for (LogItem item : list) {
            sb.append(String.format("%02d> ", i));
            sb.append(item.toString()).append("\n");
            i++;
        }
        sb.append("}");
        return sb.toString();
    }
}
