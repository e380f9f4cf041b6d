/*
 * A timer task that flushes the owning TLog's writer when one is open; otherwise it opens a writer
 * on the owner's file, writes any text still held in the owner's StringBuilder and drops that
 * buffer.
 */
package com.galvator.boha.usbprinterlib.usbprint;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.TimerTask;

class FlushTask extends TimerTask {
  final TLog owner;

  FlushTask(TLog owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    if (owner.writer != null) {
      try {
        owner.writer.flush();
      } catch (Exception e) {
      }
    } else {
      try {
        TLog.log("OPEN: " + owner.file.getAbsolutePath());
        owner.writer = new BufferedWriter(new FileWriter(owner.file));
        if (owner.stringBuilder != null) {
          owner.writer.write(owner.stringBuilder.toString());
          owner.stringBuilder = null;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
