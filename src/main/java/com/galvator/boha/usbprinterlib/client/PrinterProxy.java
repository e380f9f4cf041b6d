package com.galvator.boha.usbprinterlib.client;

import android.content.Context;
import android.util.Log;

import com.galvator.boha.usbprinterlib.common.Constants;
import com.galvator.boha.usbprinterlib.interfaces.IPrintProxy;

public class PrinterProxy
{
    /**
     * Use this method to obtain an instance of the PrintProxy object, serves as the only
     * way to use the proxy (shortcut) to interact with the connected printers.
     * @param context used to resolve the service package; may be null
     * @return proxy bound to the printer service
     */
    public static IPrintProxy newInstance( Context context ) {
        // Goes through Constants.SERVICE_INTENT, so a null context falls back to the default
        // service package instead of the resource value.
        PrinterProxyImp printProxy = new PrinterProxyImp( context, Constants.SERVICE_INTENT(context) );
        return printProxy;
    }
    static private void log( String s ) {
        Log.d( PrinterProxy.class.getSimpleName(), s );
    }
}
