/*
 * Appends timestamped log lines to an in-memory StringBuilder, or, once that is null, straight to
 * a BufferedWriter on a file chosen in the constructor. The static t and flush methods forward to
 * the single instance and do nothing while it is null. The buffer, writer and file are
 * package-visible so that FlushTask can open the writer and move buffered text into it. stop
 * flushes pending text and closes the writer.
 */
package com.galvator.boha.usbprinterlib.usbprint;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.util.Timer;

public final class TLog {
  private static TLog instance;

  /**
   * append flushes once the buffer reaches Capacity - 128 chars, that is 4096 - 128 = 3968.
   */
  private static final int Capacity = 1 << 12;  // 4kb
  private final Context context;
  StringBuilder stringBuilder = null;
  private Timer flushTimer = null;
  BufferedWriter writer = null;
  final Handler handler;
  private final long timerPeriod = 8 * 1000;  // 8 secs

  final File file;

  private TLog(Context context, File fileDir) {
    handler = new Handler(new Handler.Callback() {
      @Override
      public boolean handleMessage(Message msg) {
        return false;
      }
    });

    // if user does not provide logDir, put TLogs in App private Cache Dir
    File logDir = (fileDir == null) ? context.getCacheDir() : fileDir;

    // if user provide a logDir but logDir doesn't existed and cannot be created, fallback to cacheDir;
    if (fileDir != null) {
      // mkdirs runs only when the directory is missing, and the cache fallback applies only to a
      // directory the caller supplied.
      if (!logDir.exists() && !logDir.mkdirs()) {
        log("cannot create log logDir, fallback to cache logDir >> " + logDir.getAbsolutePath());
        logDir = context.getCacheDir();
      }
    }

    this.context = context;
    File targetFile = null;
    boolean found = false;
    // Takes the first of tlog000.txt to tlog099.txt that is absent, or that is empty and can be
    // deleted. For example, if tlog000 has data and tlog001 is empty, tlog001 is deleted and
    // reused.
    for (int i = 0; i < 100; i++) {
      String strFile = String.format("tlog%03d.txt", i);
      targetFile = new File(logDir, strFile);
      if (targetFile.exists()) {
        if (targetFile.length() < 1) {
          if (targetFile.delete()) {
            found = true;
            break;
          } else
            log("cannot remove tlog: " + targetFile.getAbsolutePath());
        }
      } else {
        // not existed
        found = true;
        break;
      }
    }
    // When every numbered slot holds data, all numbered files are deleted and a name built from
    // the current time is used instead.
    if (found)
      file = targetFile;
    else {
      log("clean up the app logDir: " + logDir.getAbsolutePath());
      for (int i = 0; i < 100; i++) {
        String strFile = String.format("tlog%03d.txt", i);
        File file = new File(logDir, strFile);
        file.delete();
      }
      String strFile = "tlog" + System.currentTimeMillis() + "txt";
      file = new File(logDir, strFile);
    }

    startFlushTimer();
  }

  public static void t(String message) {
    if (instance != null) {
      instance.log(null, message);
    }
  }

  public static void t(String msg2, String msg1) {
    if (instance != null) {
      instance.log(msg2, msg1);
    }
  }

  public static void flush() {
    if (instance != null) {
      instance.flushLog();
    }
  }

  public static void setEnabled(Context context, File logDir) {
  }

  private static final int MaxStrleng = 128;
  /**
   * msg2 is cut to 20 chars and msg1 to 100, giving "@<millis>: <msg2>: <msg1>\n". A null msg2
   * prints as empty and a null msg1 prints as "null".
   */
  private void log(String msg2, String msg1) {
    if (msg2 != null && msg2.length() > 20)
      msg2 = msg2.substring(0, 20);
    if (msg1 != null && msg1.length() > 100) {
      msg1 = msg1.substring(0, 100);
    }

    long time = System.currentTimeMillis();
    append("@" + time + ": " + (msg2 == null ? "" : msg2) + ": " + msg1 + "\n");
  }

  /**
   * With no buffer, the text goes straight to the writer, or is dropped if the writer is null too.
   */
  private void append(String msg) {
    if (msg == null)
      return;

    if (stringBuilder == null) {
      if (writer != null) {
        try {
          writer.write(msg);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

    } else {
      stringBuilder.append(msg);
      // Near the limit the buffer is handed to flushLog and then set to null, so from then on
      // append writes directly to the writer.
      if (stringBuilder.length() >= Capacity - 128) {
        flushLog();
        stringBuilder = null;
      }
    }
  }

  static void log(String msg) {
    Log.d("*** " + "TLog", msg);
  }

  private void start() {
    log("START, skip");
  }

  /**
   * The timer is cancelled only if the writer flush succeeds; close runs in finally either way.
   */
  private void stop() {
    log("STOP");
    flushLog();

    if (writer != null) {
      try {
        writer.flush();
        stopFlushTimer();
      } catch (Exception e) {
        e.printStackTrace();
      }
      finally {
        try {
          writer.close();
        } catch (Exception e) { }
      }
    }
  }

  private void openIfNeeded() {
  }

  /**
   * Writes the whole buffer and drops it; the writer is flushed only when no buffer is left. If
   * the write throws, the exception is printed and the buffer is kept.
   */
  private void flushLog() {
    openIfNeeded();
    if (stringBuilder != null) {
      try {
        writer.write(stringBuilder.toString());
        stringBuilder = null;
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else if (writer != null) {
      try {
        writer.flush();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  private void startFlushTimer() {
    stopFlushTimer();
  }

  private void stopFlushTimer() {
    if (flushTimer != null) {
      flushTimer.cancel();
      flushTimer = null;
    }
  }

  /**
   * Finalization runs stop, which flushes and closes the file.
   */
  @Override
  public void finalize() {
    stop();
  }
}
