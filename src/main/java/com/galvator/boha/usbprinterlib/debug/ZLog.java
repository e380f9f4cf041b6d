/*
 * Writes debug logs under the tag "Zz". A static flag turns them off for the whole process. Plain
 * messages start with wall-clock milliseconds. Job messages start with the job's id and age, or
 * with the time when the job is null.
 */
package com.galvator.boha.usbprinterlib.debug;

import android.util.Log;

import com.galvator.boha.usbprinterlib.wireless.interaface.IJobExecutable;

public class ZLog {
    private static boolean isEnabled = true;

    public static void setEnabled(boolean value) {
        isEnabled = value;
    }

    public static void it(String s) {
        if (isEnabled) {
            String tm = "[" + System.currentTimeMillis() + "] ";
            Log.d("Zz", tm + s);
        }
    }

    public static void job(IJobExecutable job, String s) {
        if (isEnabled) {
            String tm;
            if (job == null) {
                tm = "[" + System.currentTimeMillis() + "] ";
            } else {
                // Job 7 with age 1.25 gives the prefix "jb007 [1.250] ".
                tm = String.format("jb%03d [%3.3f] ", job.getJobId(), job.getAge());
            }
            Log.d("Zz", tm + s);
        }
    }
}
