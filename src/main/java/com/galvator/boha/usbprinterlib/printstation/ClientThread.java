/*
 * Serves one accepted socket connection. Every byte the client sends is spooled to a temporary
 * file in the cache directory, while the first bytes are matched against the status, firmware-id
 * and print command prefixes. A status request is answered with a frame built from the printer
 * manager's mechanism status. A firmware-id request is answered with a frame holding
 * NetShareManager.fwid. A print request sends the spooled file to the printer and writes back the
 * printer's reply. run keeps a fixed order: create the file, read and classify, answer, then close
 * the socket and stream and delete the file.
 */
package com.galvator.boha.usbprinterlib.printstation;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.galvator.boha.usbprinterlib.common.MemUtil;
import com.galvator.boha.usbprinterlib.common.PrinterResponse;
import com.galvator.boha.usbprinterlib.config.PrintDocumentConfig;
import com.galvator.boha.usbprinterlib.printerInfo.DeviceInfo;
import com.galvator.boha.usbprinterlib.status.PrinterMechStatus;
import com.galvator.boha.usbprinterlib.status.PrinterStatusResponse;
import com.galvator.boha.usbprinterlib.usbprint.CMD;
import com.galvator.boha.usbprinterlib.usbprint.IExecutable;
import com.galvator.boha.usbprinterlib.usbprint.JobModels;
import com.galvator.boha.usbprinterlib.usbprint.PpJobs;
import com.galvator.boha.usbprinterlib.usbprint.USBPrinterManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class ClientThread extends Thread {

    /**
     * Request kinds recognised from the leading bytes of a connection.
     */
    static enum Command {
        GetStatus, Print, GetFWID
    }

    /**
     * Fixed reply sent when the printer manager returns no status at all.
     */
    static final byte[] bufNoStat = { 0x06, 0x14, 0x2f, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, (byte) 0xab };

    private final Context context;
    private final int id;
    private final Socket socket;
    private final IExecutor jobExecutor;
    private final USBPrinterManager printManager;

    /**
     * Temporary spool file for this connection, set by createFileStream. runImp nulls it after an
     * early delete, so the finally block does not delete it twice.
     */
    private File outputFile;

    /**
     * Holds the first bytes of the request, at most 32, for prefix matching; inBufferSize records
     * how many of them are filled.
     */
    private byte[] inBuffer = null;
    private int inBufferSize = 0;


    public ClientThread(Context context, int id, Socket socket, IExecutor jobExecutor, USBPrinterManager printManager) {
        this.context = context;
        this.id = id;
        this.socket = socket;
        this.jobExecutor = jobExecutor;
        this.printManager = printManager;
    }

    @Override
    public void run() {
        log("Run-begin");
        runImp();
        log("Run-End");
    }

    private void runImp() {
        FileOutputStream fos = null;
        try {
            fos = createFileStream();
            if (fos == null) {
                log("Error: cannot create file stream");
                return;
            }
            Command cmd = runRead(fos);

            log("read (" + cmd + ")");
            if (cmd == null) {
                log("undefined command, end");
                return;
            }

            // The spooled bytes are not needed for a status reply, so the file is deleted here
            // rather than at the end.
            if (Command.GetStatus == cmd) {
                OutputStream os = this.socket.getOutputStream();
                exeGetStatusCmd(os);
                if (outputFile != null) {
                    if (!outputFile.delete()) {
                        log("cannot delete tmp file: " + outputFile.getAbsolutePath());
                    }
                    outputFile = null;
                }
                log("GetStatus done");
                return;
            }

            if (Command.GetFWID == cmd) {
                OutputStream os = this.socket.getOutputStream();
                exeGetFWIDCmd(os);
                if (outputFile != null) {
                    if (!outputFile.delete()) {
                        log("cannot delete tmp file: " + outputFile.getAbsolutePath());
                    }
                    outputFile = null;
                }
                log("GetFWID done");
                return;
            }

            // For Print the spool file is kept until the finally block, because sendPCLFile reads
            // it first.
            if (Command.Print == cmd) {
                OutputStream os = this.socket.getOutputStream();
                exePrintCmd(os);
                log("Print done");
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
            log("END");
        } finally {
            // This cleanup runs on every path, including early returns and exceptions; the socket
            // is closed before the file stream.
            if (socket != null) {
                log("close socket");
                try {
                    socket.close();
                } catch (Exception e) {
                    // ignore
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    // ignore
                }
            }
            // Deletes the spool file left by the print path or by an exception.
            if (outputFile != null && !outputFile.delete()) {
                log("cannot delete tmp file: " + outputFile.getAbsolutePath());
            }
        }
    }

    /**
     * Reads the socket until a command is decided, writing every chunk to fos. A recognised print
     * request keeps the loop reading until end of stream, so the whole job lands in the file.
     * Status and firmware-id stop after the chunk that revealed them. Null comes back when no
     * prefix matches once at least CmdPrint.length bytes have arrived, when the stream ends first,
     * or when reading throws.
     */
    public Command runRead(FileOutputStream fos) {
        Command cmd = null;
        int rd;
        try {
            InputStream is = socket.getInputStream();
            log("in-stream-open");
            byte[] buf = new byte[1024];
            int rd_sum = 0;
            inBuffer = new byte[32];
            inBufferSize = 0;

            int cpos = 0;

            while ((rd = is.read(buf)) >= 0) {
                // A zero-length read adds nothing, so it neither counts nor reparses.
                if (rd == 0) {
                    continue;
                }
                rd_sum += rd;
                // Copying into inBuffer is attempted only while cpos has not passed its length;
                // later bytes go only to the file.
                if(cpos <= inBuffer.length) {
                    cpos += MemUtil.memcpy(inBuffer, buf, cpos, rd);
                }
                inBufferSize = Math.min(cpos, inBuffer.length);
                fos.write(buf, 0, rd);

                // Reparsed after every chunk, with rd_sum as the total received so far.
                cmd = parseBufferCommand(inBuffer, rd_sum);

                // keep reading while print data is still coming in, or while too few bytes have
                // come to hold any command's prefix
                if(cmd == Command.Print || (cmd == null && rd_sum < CMD.CmdPrint.length)) {
                    continue;
                }

                break;
            }

        } catch (Exception e) {
            log("Read-Error: " + e.getMessage());
            e.printStackTrace();
            cmd = null; // a broken upload is not printed
        }

        // The stream is flushed even after a read error; a flush failure is only printed.
        if (fos != null) {
            try {
                fos.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return cmd;
    }

    /**
     * Writes a three-byte header and then the bytes of NetShareManager.fwid in the platform
     * default charset, then blocks in postAndWait on a job that only logs. The third header byte
     * is fwid.length + 40, so for the five bytes of "1.2.3" it is 45.
     */
    private void exeGetFWIDCmd(OutputStream os) throws IOException {
        final byte[] fwid = NetShareManager.fwid.getBytes();
        byte[] head = new byte[]{0x06, 0x22, (byte) (fwid.length + 37 + 3)};
        byte[] stat = new byte[3 + fwid.length];
        MemUtil.memcpy(stat, head, 0, 3);
        MemUtil.memcpy(stat, fwid, 3, fwid.length);

        os.write(stat);

        this.jobExecutor.postAndWait(new Runnable() {
            @Override
            public void run() {
                log("do get fwid");
            }
        });
    }

    private void exeGetStatusCmd(OutputStream os) throws IOException, InterruptedException {
        log("exeGetStatusCmd");
        // A null status is turned into bufNoStat by bufferPrinterStatusResponse.
        PrinterStatusResponse status = printManager.waitPrinterStatus();
        byte[] stat = bufferPrinterStatusResponse(status);
        log("STATUS: " + MemUtil.buf2String(stat));
        os.write(stat);
        log("stat sent");
    }

    private void exePrintCmd(OutputStream os) throws IOException {
        byte[] stat = printManager.sendPCLFile(this.outputFile);
        // A null reply from sendPCLFile is answered with CMD.AckNoPrinter, so the client still
        // receives bytes.
        if(stat == null) {
            stat = CMD.AckNoPrinter;
        }
        log("wr-out: " + MemUtil.buf2String(stat));
        os.write(stat);
        log("wr-done");
    }

    /**
     * Checks prefixes in the order status, firmware-id, print, and returns the first one for which
     * hasPrefix gives a positive result. With fewer than two bytes received it returns null
     * without checking.
     */
    private Command parseBufferCommand(byte[] buf, int size) {
        if(size < 2) {
            return null;
        }
        Command cmd = null;
        if(MemUtil.hasPrefix(buf, CMD.CmdStatus) > 0) {
            cmd = Command.GetStatus;
        }
        else if(MemUtil.hasPrefix(buf, CMD.CmdGetFWID) > 0) {
            cmd = Command.GetFWID;
        }
        else if(MemUtil.hasPrefix(buf, CMD.CmdPrint) > 0) {
            cmd = Command.Print;
        }

        return cmd;
    }

    /**
     * Creates cache/prn if needed, plus a uniquely named pcl*.prn file there. outputFile is set
     * before the stream opens, so if opening fails runImp's finally block still deletes the file.
     */
    private FileOutputStream createFileStream() throws Exception {
        File dir = new File(this.context.getCacheDir(), "prn");
        if(!dir.exists() && !dir.mkdir()) {
            String msg = "cannot create tmp dir at: " + dir.getAbsolutePath();
            log(msg);
            throw new IOException(msg);
        }

        outputFile = File.createTempFile("pcl", ".prn", dir);
        return new FileOutputStream(outputFile);
    }

    /**
     * Builds the reply frame: three header bytes, three bytes per mechanism slot, and a trailing
     * 0xab. With mechanisms 0 and 1 only, statSize is 6, sz is 10 and stat[2] is 47.
     */
    private static byte[] bufferPrinterStatusResponse(PrinterStatusResponse status) {
        if(status == null) {
            return bufNoStat;
        }
        // Slots for mechanisms 0 and 1 are always present; mechanisms 2 and 3 each add a slot only
        // when their status exists.
        int mchCount = 2;
        if(status.getStatus(2) != null) {
            mchCount++;
        }
        if(status.getStatus(3) != null) {
            mchCount++;
        }
        int statSize = mchCount*3;
        int sz = statSize + 4;
        byte[] stat = new byte[sz];
        stat[0] = 6;
        stat[1] = 20;
        stat[2] = (byte)(statSize + 40 + 1);
        stat[sz - 1] = (byte)0xab;

        // Slots are filled in order until the trailing byte is reached. Example with status for 0,
        // 1 and 3 only: sz is 13 and stat[2] is 50. Ids 0 and 1 fill positions 3 and 6. Id 2 has
        // no status and takes mechanism 3's at position 9. Id 3 stops because 12 >= 12.
        for(int id = 0; id <= 3; id++) {
            int pos = 3 + 3*id;
            if(pos >= stat.length - 1) {
                break;
            }
            PrinterMechStatus s = status.getStatus(id);
            if(s == null) {
                if(2 == id) {
                    s = status.getStatus(3);
                }
                if(s == null) {
                    // A missing mechanism is reported by a placeholder in state NoPrinter under
                    // its own id.
                    s = new PrinterMechStatus(id, DeviceInfo.Kind.Wireless);
                    s.state = PrinterMechStatus.State.NoPrinter;
                }
            }
            MemUtil.memcpy(stat, s.buffer3(), pos);
        }

        return stat;
    }

    /**
     * Wraps bitmap in a raster print job and schedules it on the printer manager; its callbacks do
     * nothing.
     */
    private void printBitmap(Bitmap bitmap, int id, int prn) {
        PrintDocumentConfig cfg = new PrintDocumentConfig();

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // Row width in bytes at one bit per pixel, rounded up; a width of 100 gives 12 + 1 = 13.
        int width_in_byte = width/8 + ((width & 0x07) != 0 ? 1 : 0);

        cfg.setRasterSize(width, height, width_in_byte);

        JobModels.Print jobModel = new JobModels.Print(id, prn, bitmap, cfg);

        IExecutable job = new PpJobs.PrintRasterJob(jobModel, null);

        job.setJobResultCallback(new IExecutable.IExecutorCompletion() {
            @Override
            public void onJobStarted(PrinterResponse response) {
            }

            @Override
            public void onJobEnded(PrinterResponse response) {
            }

            @Override
            public void onJobRescheduled(PrinterResponse response) {
            }
        });

        int jobId = printManager.scheduleJob(job);
        log("print job scheduled #" + jobId);
    }

    private void log(String msg) {
        // The connection id prefix separates log lines from concurrent connections.
        Log.d("ClientThread", "["+id+"] "+msg);
    }
}
