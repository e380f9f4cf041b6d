/*
 * Ties one message handler to a Messenger. Each static factory builds the USB, wireless or
 * file-storage handler, and the Messenger's binder is what the service's onBind returns, so client
 * Messages reach that handler. The service calls onCreate after building it and onDestroy when it
 * stops.
 */
package com.galvator.boha.usbprinterlib.service;

import android.content.Context;
import android.os.IBinder;
import android.os.Messenger;

import com.galvator.boha.usbprinterlib.interfaces_private.IConfiguration;
import com.galvator.boha.usbprinterlib.printstation.IPrintStationControl;
import com.galvator.boha.usbprinterlib.wireless.managers.WirelessPrintManager;

/**
 * The print service's request side: one message handler (USB, wireless or file storage) and the
 * Messenger whose binder the Android service hands to its clients.
 */
public class ServiceImp {

    private final IMessageHandler messageHandler;
    private final Messenger messenger;

    /**
     * Takes the concrete base class because a Messenger needs a Handler; lifecycle calls then go
     * through the IMessageHandler field.
     */
    private ServiceImp(MessageHandlerAbstract messageHandler) {
        this.messageHandler = messageHandler;
        this.messenger = new Messenger(messageHandler);
    }

    public static ServiceImp createUsbOnly(Context context, IPrintServiceControl printServiceControl, IPrintStationControl printStationControl) {
        return new ServiceImp(new MessageHandlerUSB(context, printServiceControl, printStationControl));
    }

    public static ServiceImp createWireless(Context context, IPrintServiceControl printServiceControl, IPrintStationControl printStationControl) {
        IConfiguration configuration = printStationControl.getConfiguration();
        // The station's configuration goes both to the handler and to the new WirelessPrintManager
        // it serves.
        return new ServiceImp(new MessageHandlerWireless(context, configuration, printServiceControl, printStationControl,
                new WirelessPrintManager(context, configuration)));
    }

    public static ServiceImp createFileStorage(Context context, IPrintServiceControl printServiceControl, IPrintStationControl printStationControl) {
        return new ServiceImp(new MessageHandlerFileStorage(context, printServiceControl, printStationControl));
    }

    public IBinder getBinder() {
        return messenger.getBinder();
    }

    public void onCreate() {
        messageHandler.onCreate();
    }

    public void onDestroy() {
        // The handler's manager is stopped before the handler itself is destroyed.
        messageHandler.stopManager();
        messageHandler.onDestroy();
    }
}
