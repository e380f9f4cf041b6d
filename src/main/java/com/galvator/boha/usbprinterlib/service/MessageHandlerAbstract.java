/*
 * Answers client requests that arrive as Messages. overHandleMessage serves the requests shared by
 * every handler: it builds a reply with the same masked what and the requester's replyTo, and
 * sends it through doReply. It returns false for any other request, leaving that request to its
 * caller. A sub-command it does not know is answered with MESSAGE_WRONG_COMMAND through
 * methodNotSupported. Messages delivered through the handler run on the main looper, so fields
 * such as debugLevel are read and written on that one thread.
 */
package com.galvator.boha.usbprinterlib.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.galvator.boha.usbprinterlib.common.Constants;
import com.galvator.boha.usbprinterlib.common.PRN;
import com.galvator.boha.usbprinterlib.common.PrinterResponse;
import com.galvator.boha.usbprinterlib.common.SystemInfoUtil;
import com.galvator.boha.usbprinterlib.common.Utils;
import com.galvator.boha.usbprinterlib.interfaces_private.IConfiguration;
import com.galvator.boha.usbprinterlib.interfaces_private.IPrintManager;
import com.galvator.boha.usbprinterlib.printerInfo.SystemInfoEx;
import com.galvator.boha.usbprinterlib.printerInfo.TextFileContent;
import com.galvator.boha.usbprinterlib.printstation.IPrintStationControl;
import com.galvator.boha.usbprinterlib.usbprint.TLog;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Base of the print service's message handlers. It runs on the main looper, sends replies to the
 * requester's Messenger, and serves the requests that every handler shares: system info, debug
 * level, contrast, text files and texts, and boot.
 */
public abstract class MessageHandlerAbstract extends Handler implements IMessageHandler {

    protected final Context context;
    /**
     * Held weakly, so doReply reports a broken connection only while the service can still be
     * reached through this reference.
     */
    protected final WeakReference<IPrintServiceControl> weakServiceRef;
    protected final IPrintStationControl printStationControl;
    protected final SharedPreferences preferences;
    /**
     * Read once from the print station at construction; if the station later returns a different
     * configuration object, this handler keeps the first one.
     */
    protected final IConfiguration configuration;
    protected final SystemInfoUtil systemInfoUtil;
    protected String name;
    /**
     * Zero keeps logV silent, and any positive value turns on its verbose logs.
     */
    protected int debugLevel;

    protected String TAG() { return "MHandler"; }

    protected MessageHandlerAbstract(Context context, IPrintServiceControl printServiceControl, IPrintStationControl printStationControl, SharedPreferences preferences) {
        // Bound to the main looper, so every message sent through the Messenger is handled on the
        // main thread, whatever thread runs the constructor.
        super(Looper.getMainLooper());
        this.context = context;
        this.weakServiceRef = new WeakReference<>(printServiceControl);
        this.printStationControl = printStationControl;
        this.preferences = preferences;
        this.configuration = printStationControl.getConfiguration();
        this.systemInfoUtil = new SystemInfoUtil(context);
    }

    @Override public String getName() { return name; }
    @Override public void setName(String value) { name = value; }
    @Override public void onCreate() { log("onCreate"); }
    @Override public IConfiguration getConfiguration() { return configuration; }

    @Override
    public SystemInfoEx getSystemInfo() {
        // Rebuilt on each call from this handler's operationMode() and the configuration's build
        // info; both system-info requests call it.
        return systemInfoUtil.loadSystemInfo(operationMode(), configuration.getBuildInfo());
    }

    /** The print station's manager; the wireless and file-storage handlers keep their own. */
    protected IPrintManager printManager() {
        return printStationControl.getPrinterManager();
    }

    /** The printer id a request names. */
    public static int PRID(Message msg) {
        // arg1 carries the printer id for requests in general, but MESSAGE_SET_DEBUG_LEVEL reuses
        // arg1 for a level and MESSAGE_GET_TEXT reuses it for a sub-command.
        return msg.arg1;
    }

    public void setDebugLevel(int level) {
        // Plain assignment with no range check: any int is kept and later echoed.
        debugLevel = level;
    }

    /**
     * Serves the requests that every handler shares. Returns true when it consumed the message.
     */
    protected boolean overHandleMessage(Message msg) {
        // Clears the bits outside MESSAGE_MASK, so the switch and the reply both use the bare
        // message id.
        final int what = msg.what & Constants.MESSAGE_MASK;
        final Bundle data = msg.getData();
        Message reply;
        switch (what) {
            case Constants.MESSAGE_SYSTEM_INFO:
                // The basic request gets the extended info cut down by toSystemInfo(), while
                // MESSAGE_SYSTEM_INFO_EX below sends it whole.
                reply = getSystemInfo().toSystemInfo().writeMessage(Message.obtain(null, what));
                break;
            case Constants.MESSAGE_SYSTEM_INFO_EX:
                reply = getSystemInfo().writeMessage(Message.obtain(null, what));
                break;
            case Constants.MESSAGE_SET_DEBUG_LEVEL:
                setDebugLevel(msg.arg1);
                reply = Message.obtain(null, what);
                // Echoes the level actually held after setDebugLevel, so an override that changes
                // or ignores the value shows in the reply.
                reply.arg1 = debugLevel;
                break;
            case Constants.MESSAGE_SET_CONTRAST:
                // The contrast comes in the request bundle under KEY_FLOAT_VALUE and goes back
                // under the same key.
                final float contrast = data.getFloat(Constants.KEY_FLOAT_VALUE);
                Utils.setContrast(contrast);
                reply = Message.obtain(null, what);
                reply.getData().putFloat(Constants.KEY_FLOAT_VALUE, contrast);
                break;
            case Constants.MESSAGE_GET_TEXT_FILE:
                // The file path comes as the bundle string under KEY_STRING_VALUE, and the
                // content's own makeMessage builds the reply.
                reply = systemInfoUtil.getTextFileContent(new File(data.getString(Constants.KEY_STRING_VALUE))).makeMessage(what);
                break;
            case Constants.MESSAGE_GET_TEXT:
                final TextFileContent text;
                // Here arg1 picks the text: the Ethernet MAC from eth0, the Wi-Fi MAC from wlan0,
                // or a shell text named by the bundle string.
                switch (msg.arg1) {
                    case Constants.CMD_ETHERNET: text = systemInfoUtil.getMacAddress("eth0"); break;
                    case Constants.CMD_WIFI: text = systemInfoUtil.getMacAddress("wlan0"); break;
                    case Constants.CMD_SHTEXT: text = systemInfoUtil.getShText(data.getString(Constants.KEY_STRING_VALUE)); break;
                    // An unknown sub-command is answered with MESSAGE_WRONG_COMMAND and still
                    // counts as consumed, so the caller does not handle it again.
                    default: methodNotSupported(msg); return true;
                }
                reply = text.makeMessage(what);
                break;
            case Constants.MESSAGE_BOOT:
                reply = Message.obtain(null, what);
                // The reboot reason comes from the bundle, and the string the station returns goes
                // back under the same key.
                reply.getData().putString(Constants.KEY_STRING_VALUE, printStationControl.reboot(data.getString(Constants.KEY_STRING_VALUE)));
                break;
            default:
                // Not a shared request: nothing is sent here, and the caller must serve or reject
                // it.
                return false;
        }
        logV(Constants.MessageName(what));
        // Copied so that doReply knows where to send, since Message.obtain leaves replyTo null.
        reply.replyTo = msg.replyTo;
        doReply(reply);
        return true;
    }

    /**
     * Sends the reply to its replyTo. A client that has gone is reported to the service.
     */
    protected void doReply(Message reply) {
        // Without a replyTo there is no Messenger to send to, so the reply is logged and dropped.
        if (reply.replyTo == null) {
            log("no replyTo for " + Constants.MessageAndStatusName(reply.what));
            return;
        }
        try {
            reply.replyTo.send(reply);
        } catch (RemoteException e) {
            log("reply failed: " + e.getMessage());
            // If the service is already gone, the failure is only logged.
            final IPrintServiceControl service = weakServiceRef.get();
            if (service != null) {
                service.onBrokenConnection(reply);
            }
        }
    }

    /** Answers MESSAGE_WRONG_COMMAND, which the client hands to its error handler. */
    protected void methodNotSupported(Message msg) {
        // Masked the same way as in overHandleMessage, so the logged name matches the bare id.
        final int what = msg.what & Constants.MESSAGE_MASK;
        log("not supported: " + Constants.MessageName(what));
        // Carries the request's PRID taken from arg1: for example, arg1 2 gives an error response
        // for printer 2, naming the rejected message.
        PrinterResponse response = new PrinterResponse(PRID(msg));
        response.setError(PRN.PRN_ERR_NOT_IMPLEMENTED, Constants.MessageName(what));
        Message reply = response.makeMessage(Constants.MESSAGE_WRONG_COMMAND);
        reply.replyTo = msg.replyTo;
        doReply(reply);
    }

    protected void log(String message) {
        Log.d(TAG(), message);
    }

    protected void tlog(String message) {
        TLog.t(TAG(), message);
    }

    protected void logV(String message) {
        if (debugLevel > 0) Log.v(TAG(), message);
    }
}
