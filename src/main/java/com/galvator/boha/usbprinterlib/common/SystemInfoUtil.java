/*
 * Gathers device and app information for diagnostics. It reads and writes small text files under
 * external storage for the serial number, looks up the app's version through PackageManager, reads
 * a network interface's hardware address, and runs commands while capturing their stdout. Results
 * come back as TextFileContent carrying text plus an error code, or as a PRN status code from
 * putSerialNumber, with 0 meaning success. loadSystemInfo combines package version, library
 * version and serial number into a SystemInfoEx; makeSystemInfoText formats that with the eth0 MAC
 * into a printable block, and copySN feeds getMacAddress into putSerialNumber.
 */
package com.galvator.boha.usbprinterlib.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.galvator.boha.usbprinterlib.interfaces_private.IConfiguration;
import com.galvator.boha.usbprinterlib.printerInfo.SystemInfo;
import com.galvator.boha.usbprinterlib.printerInfo.SystemInfoEx;
import com.galvator.boha.usbprinterlib.printerInfo.TextFileContent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.NetworkInterface;

public class SystemInfoUtil
{
    /**
     * Used only by loadSystemInfo for the package name and PackageManager.
     */
    private final Context context;

    //--------------- utilities ----------------------
    public SystemInfoUtil(Context _context)
    {
        context = _context;
    }

    //----------------------------------------------------------------
    // Serial number is read from <SD CARD>/DeviceInfo/serialnumber.txt
    // putSerialNumber() writes to <SD CARD>/DeviceInfo/ethernetmac.txt

    public TextFileContent getSerialNumber()
    {
        final File sd = Environment.getExternalStorageDirectory();
        if(sd == null)
        {
            log("null dir");
            // STAT_INTERNAL_ERROR means external storage is unavailable. putSerialNumber uses the same code.
            return new TextFileContent(PRN.STAT_INTERNAL_ERROR);
        }

        // Goes through getTextFileContent, so a missing or unreadable file is reported by error
        // code rather than by exception.
        final File serFile = new File(sd, Constants.DEVICE_INFO_SERIALNUMBER);
        log(">" + serFile.getAbsolutePath());
        return getTextFileContent(serFile);
    }

    public int putSerialNumber(String sSn)
    {
        final File sd = Environment.getExternalStorageDirectory();
        if(sd == null)
        {
            log("null dir");
            return PRN.STAT_INTERNAL_ERROR;
        }

        // The directory is created first because createNewFile fails when the parent directory
        // does not exist.
        final File devDir = new File(sd, Constants.DEVICE_INFO_DIR);
        if(!devDir.exists())
        {
            if (!devDir.mkdirs())
            {
                log("cannot create dir");
                return PRN.STAT_CANNOT_WRITE;
            }
        }

        final File serialNumber = new File(sd, Constants.DEVICE_INFO_SERIALNUMBER_FROM_MAC);

        // a null value removes the file
        if(sSn == null)
        {
            if(serialNumber.exists())
            {
                // A failed delete returns PRN_ERR_FIO; a file that is already absent counts as success.
                if (!serialNumber.delete())
                {
                    log("cannot delete sn file");
                    return PRN.PRN_ERR_FIO;
                }
            }
            return 0;
        }

        if (!serialNumber.exists())
        {
            try
            {
                if (!serialNumber.createNewFile())
                {
                    log("cannot create file");
                    return PRN.STAT_CANNOT_WRITE;
                }
            } catch (Exception ex)
            {
                ex.printStackTrace();
                return PRN.STAT_CANNOT_WRITE;
            }
        }

        FileWriter fw = null;

        try
        {
            // FileWriter opened without append replaces any previous content, so a shorter new
            // value leaves no tail of an older one.
            fw = new FileWriter(serialNumber);
            fw.write(sSn);
        } catch (IOException e)
        {
            e.printStackTrace();
            return PRN.STAT_CANNOT_WRITE;
        } finally
        {
            // Closing in finally releases the handle on both paths; a failed close is ignored and
            // 0 is still returned.
            if (fw != null)
            {
                try
                {
                    fw.close();
                } catch (Exception ignore)
                {
                }
            }
        }
        return 0;
    }

    //-------------------------------------------------------------------------------------
    public TextFileContent getTextFileContent(File _f)
    {
        // Checks run in order: a missing file gives STAT_NO_FILE, an unreadable one
        // STAT_CANNOT_READ, and a failure while reading PRN_ERR_FIO.
        if (!_f.exists())
        {
            log("file: does not exist");
            return new TextFileContent(PRN.STAT_NO_FILE);
        }

        if (!_f.canRead())
        {
            log("file: cannot read");
            return new TextFileContent(PRN.STAT_CANNOT_READ);
        }

        // Serial number should be short, so just read it in memory rather than use special reader
        StringBuilder buf = new StringBuilder();
        BufferedReader br = null;

        try
        {
            br = new BufferedReader(new FileReader(_f));

            String line;
            // readLine strips line endings and lines are joined with nothing between them, so
            // "AB12\nCD34\n" becomes "AB12CD34"; an empty file gives "".
            while ((line = br.readLine()) != null)
            {
                buf.append(line);
            }

        } catch (IOException e)
        {
            log("file: read error/" + e.getMessage());
            return new TextFileContent(PRN.PRN_ERR_FIO);
        } finally
        {
            if (br != null)
            {
                try
                {
                    br.close();
                } catch (Exception e)
                {
                }
            }
        }

        return new TextFileContent(buf.toString());
    }


    //----------------------------------------------------------------
    public SystemInfoEx loadSystemInfo(SystemInfo.OperMode operMode, IConfiguration.BuildInfo buildInfo)
    {
        String versionName = null;
        int versionCode = -1;

        // If the package lookup fails, versionName stays null and versionCode stays -1, and those
        // values are passed on unchanged.
        try {
            String packageName = context.getPackageName();

            final PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(packageName, 0);

            try
            {
                // The metadata lookup result is only logged; its failure is caught separately so
                // the version fields are still read.
                ApplicationInfo info2 = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                log("ai:" + info2);
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }


            versionName = info.versionName;
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        SystemInfo.Version appVer = SystemInfo.Version.fromString(versionName);
        // Both the serial number text and its error code are forwarded, so callers can tell a
        // missing file from an empty one.
        TextFileContent ser = getSerialNumber();
        return new SystemInfoEx(
                appVer,
                SystemInfoUtil.getLibVersion(),
                buildInfo,
                versionName,
                versionCode,
                operMode,
                ser.text,
                ser.errorCode);
    }

    public String makeSystemInfoText(String _prefix)
    {
        StringBuilder sb = new StringBuilder(1024);
        final String indent = "            ";

        sb.append("\n");

        // A null prefix selects the fixed banner; otherwise the prefix is framed with asterisks.
        if(_prefix == null)
            sb.append(indent + "*** BOHA! TERMINAL 2 ***\n\n");
        else
            sb.append(indent + "** " + _prefix + " **" + "\n\n");

        sb.append(indent + "System Info:\n");

        // Called with null mode and build info; only version name, version code and serial number
        // are used here.
        SystemInfoEx sie = loadSystemInfo(null, null);
        sb.append(indent + "Version Name: " + sie.versionName);
        sb.append("\n");

        sb.append(indent + "Version Code: " + sie.versionCode);
        sb.append("\n");

        sb.append(indent + "Eth MAC Addr: ");

        TextFileContent macAddr = getMacAddress("eth0");
        if (macAddr.errorCode == 0)
        {
            sb.append("" + macAddr.text);
        } else
        {
            sb.append("Err (" + macAddr.errorCode + ")");
        }

        sb.append("\n");
        sb.append(indent + "SN: ");

        if (sie.getSerialNumberErrorCode() == 0)
        {
            sb.append("" + sie.getSerialNumber());
        } else
        {
            sb.append("Err (" + sie.getSerialNumberErrorCode() + ")");
        }

        sb.append("\n");
        // The block ends with a form-feed character after the last line.
        sb.append('\f');
        return sb.toString();
    }

    //---------------- Lib Ver. settings -------------------------------
    public static SystemInfo.Version getLibVersion()
    {
        // Fixed in code; a new Version object is built on each call.
        return new SystemInfo.Version(
                3,
                5,
                6);
    }


    private void log(String _s)
    {
        Log.d("SystemInfoUtil", _s);
    }

    //----------------------------------------------------------------
    public TextFileContent getMacAddress()
    {
        return getMacAddress("eth0");
    }

    public TextFileContent getMacAddress(String _iface) // should be eth0
    {
        byte[] mac = null;
        NetworkInterface nif = null;
        // Error codes: -1000 remains when no interface of that name exists or it has no hardware
        // address, -1001 when the lookup throws, -1002 when reading the address throws, -1004 for
        // an empty address, and 0 with text on success. A six-byte address is passed to
        // MemUtil.buf2Hex with ":" as the separator.
        int errCode = -1000;
        String errStr = null;
        String macStr = null;

        try { nif = NetworkInterface.getByName(_iface); } catch (Exception e) {
            errCode = -1001;
            errStr = e.getMessage();
            e.printStackTrace();
        }


        if(nif != null)
            try { mac = nif.getHardwareAddress(); } catch (Exception e) {
                errCode = -1002;
                errStr = e.getMessage();
                e.printStackTrace();
            }

        if(mac != null)
        {
            if(mac.length < 1)
            {
                errCode = -1004;
            }
            else
            {
                errCode = 0;
                macStr = MemUtil.buf2Hex(mac, ":");
            }
        }

        return new TextFileContent(macStr, errCode, errStr);
    }

    public TextFileContent getShText(String cmd)
    {
        int errCode = -1000;
        String errStr = null;
        Process shell = null;
        BufferedReader bre = null;
        StringBuffer buf = new StringBuffer();

        try {
            // Runtime.exec(String) splits cmd on whitespace and runs it without a shell, so pipes,
            // redirection and quoting are not interpreted.
            shell = Runtime.getRuntime().exec(cmd);
        } catch (Exception execE)
        {
            errCode = -1001;
            errStr = execE.getMessage();
            execE.printStackTrace();
        }

        if(shell != null )
            try { bre = new BufferedReader(new
                    InputStreamReader(shell.getInputStream()));} catch (Exception brE)
            {
                errCode = -1002;
                errStr = brE.getMessage();
                brE.printStackTrace();
            }

            // Only stdout is read, stderr is not; the reader is closed and the process destroyed
            // once it is read.
            String line;
        if(bre != null)
        {
            try {
                // errCode becomes 0 only after stdout reaches its end; a read error sets -1003 and
                // keeps the text read so far. Output lines "a" and "b" give "a\nb\n".
                while ((line = bre.readLine()) != null)
                {
                    buf.append(line);
                    buf.append("\n"); // always adding LF, to signify the last line
                }
                errCode = 0;
            } catch (Exception ex)
            {
                errCode = -1003;
                ex.printStackTrace();
            } finally {
                try { bre.close(); } catch (Exception closeE) { }
            }
        }
        // destroy is called without waiting for the process, so its exit status is never checked.
        if (shell != null)
            shell.destroy();

        return new TextFileContent(buf.toString(), errCode, errStr);
    }

    /**
     *  Copy MAC address to a file with SN
     */
    //-----------------------------------------------
    public void copySN()
    {

        TextFileContent res = getMacAddress();
        // Any MAC failure leaves the serial file untouched; otherwise the MAC text is stored as
        // the serial number, and a write error is only logged.
        if(res == null || res.errorCode != 0)
        {
            log("cannot get mac");
            return;
        }

        int errCode = putSerialNumber(res.text);
        if(errCode != 0)
            log("putSerialNumber err: " + errCode);
    }
}
