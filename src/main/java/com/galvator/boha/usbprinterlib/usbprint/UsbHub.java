/*
 * Tracks attached USB printers, identified by one vendor ID and a list of product IDs, and sends
 * USB permission requests to the system one at a time. A single instance receives attach, detach
 * and permission-result broadcasts, and onReceive routes them to overridable handlers. While
 * devAskingPermission is pending, later requests queue in waitingPermissionDevices. Each
 * permission result clears the pending device and starts the next queued request, while a detach
 * just removes the device from both. Printer slot numbers (PRIDs) come from mapPRID and are masked
 * with fixPRID before they are compared.
 */
package com.galvator.boha.usbprinterlib.usbprint;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.util.Log;

import com.galvator.boha.usbprinterlib.common.PRN;
import com.galvator.boha.usbprinterlib.common.UsbDev;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UsbHub extends BroadcastReceiver {
  /**
   * The PendingIntent and the receiver filter must both use this action, or results never reach
   * onReceive.
   */
  protected static final String ACTION_USB_PERMISSION = "transact.boha.printer.USB_PERMISSION";

  protected final Context context;
  protected final PendingIntent permissionIntent;

  protected static final List<Integer> DEVICE_PIDs = Arrays.asList(
      PRN.Device.DEVICE_PID_ITHACA9000, PRN.Device.DEVICE_PID_XL9800, PRN.Device.DEVICE_PID_WS9900);
  /**
   * fixPRID clears bit 0 and every bit above 7, so odd and even ids pair up: 3 & 0xfe = 2, and
   * 0x110 & 0xfe = 0x10.
   */
  protected static int MASK = 0xfe;
  /**
   * log2 prints only at level 2 or higher.
   */
  protected static int debugLevel = 0;

  /**
   * Built by the overridable createMapPRID inside the constructor, so a subclass override runs
   * before that subclass's own fields are initialised.
   */
  protected final Map<Integer, PRN.PrinterType> mapPRID;

  /**
   * FIFO of devices waiting behind the pending request; requestUsbPermission never adds the same
   * UsbDev twice.
   */
  protected List<UsbDev> waitingPermissionDevices = new ArrayList<UsbDev>();
  /**
   * The device whose permission request is outstanding, or null when none is.
   */
  protected UsbDev devAskingPermission = null;

  public UsbHub(Context context) {
    this.context = context;
    mapPRID = createMapPRID();

    // FLAG_MUTABLE lets the system add EXTRA_DEVICE to the permission result intent; the intent
    // names this package, so only this app receives it.
    permissionIntent = PendingIntent.getBroadcast(context, 0,
        new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName()), PendingIntent.FLAG_MUTABLE);
    // The same receiver is registered twice, for the permission action and for attach/detach; both
    // use this instance. The permission action is not exported to other apps.
    context.registerReceiver(this, new IntentFilter(ACTION_USB_PERMISSION),
        Build.VERSION.SDK_INT >= 33 ? Context.RECEIVER_NOT_EXPORTED : 0);

    IntentFilter filter = new IntentFilter();
    filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
    filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
    context.registerReceiver(this, filter);
  }

  public void onDestroy() {
    // unregisterReceiver removes every filter registered for this receiver, so both registrations
    // end here.
    context.unregisterReceiver(this);
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    // dev can be null; usbDevice2str and all three handlers return early or report on a null
    // device.
    UsbDevice dev = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
    String udevInfo = usbDevice2str(dev);
    log("onReceive:" + action + "; " + udevInfo);
    switch (action) {
      case UsbManager.ACTION_USB_DEVICE_ATTACHED:
        onUsbDevAttached(dev);
        break;
      case UsbManager.ACTION_USB_DEVICE_DETACHED:
        onUsbDevDetached(dev);
        break;
      case ACTION_USB_PERMISSION:
        onUsbPermissionGranted(dev);
        break;
      default:
        log("onReceive: Warning: undefined action: " + action);
        break;
    }
  }

  /**
   * Filters the system's current device list with isPrinter into a new list, which is empty when
   * nothing matches.
   */
  public ArrayList<UsbDevice> listAllPrinters() {
    ArrayList<UsbDevice> ret = new ArrayList<UsbDevice>();
    UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    Iterator<UsbDevice> iter = manager.getDeviceList().values().iterator();
    while (iter.hasNext()) {
      UsbDevice curDevice =  iter.next();
      if (isPrinter(curDevice)) {
        ret.add(curDevice);
      }
    }
    return ret;
  }

  /**
   * Returns the first device, in the manager's map order, whose type maps to prid after masking;
   * otherwise null. Example: prid 3 masks to 2, which mapPRID gives to I9000. A type with no key
   * yields 0x10, so prid 0x10 or 0x11 selects it.
   */
  public UsbDevice getDeviceWithPRID(int prid) {
    UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    HashMap<String, UsbDevice> deviceMap = manager.getDeviceList();
    Iterator<UsbDevice> iterator = deviceMap.values().iterator();
    while (iterator.hasNext()) {
      UsbDevice dev = iterator.next();
      PRN.PrinterType printerType = PRN.PrinterType.fromVidPid(dev.getVendorId(), dev.getProductId());
      if (printerType == null)
        continue;

      int firstID = getFirstPRID(printerType);
      if (fixPRID(prid) == firstID)
        return dev;
    }

    return null;
  }

  public boolean isValid(int idx) {
    return getDeviceWithPRID(idx) != null;
  }

  /**
   * Counts devices for which fromVidPid returns a type; isPrinter is not consulted.
   */
  public int getCount() {
    int ret = 0;
    UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    Iterator<UsbDevice> iter = manager.getDeviceList().values().iterator();
    while (iter.hasNext()) {
      UsbDevice curDevice=iter.next();
      PRN.PrinterType printerType = PRN.PrinterType.fromVidPid(curDevice.getVendorId(), curDevice.getProductId());
      if (printerType == null)
        continue;
      ret++;
    }
    return ret;
  }

  public static int fixPRID(int prid) {
    return (prid & MASK);
  }

  protected Map<Integer, PRN.PrinterType> createMapPRID() {
    Map<Integer, PRN.PrinterType> map = new HashMap<Integer, PRN.PrinterType>();
    map.put(0, PRN.PrinterType.XL9800);
    map.put(2, PRN.PrinterType.I9000);
    map.put(4, PRN.PrinterType.WS9900);
    return map;
  }

  protected int getFirstPRID(final UsbDevice udev) {
    if (udev == null)
      return -1;

    PRN.PrinterType printerType = PRN.PrinterType.fromVidPid(udev.getVendorId(), udev.getProductId());
    return getFirstPRID(printerType);
  }

  /**
   * Linear search for the key mapped to printerType. It returns -1 for null and 0x10 when the type
   * has no key.
   */
  protected int getFirstPRID(PRN.PrinterType printerType) {
    if (printerType == null)
      return -1;

    for (int key : mapPRID.keySet()) {
      PRN.PrinterType prnType = mapPRID.get(key);
      if (prnType != null && prnType == printerType)
        return key;
    }
    return 0x10;
  }

  /**
   * Unsupported devices are ignored. For a supported device, a printer is passed to addDevice, and
   * a permission request is sent or queued if permission is missing.
   */
  protected void onUsbDevAttached(final UsbDevice dev) {
    log("Attached:" + usbDevice2str(dev));
    if (!isDeviceSupported(dev))
      return;
    if (dev == null)
      return;
    if (isPrinter(dev)) {
      addDevice(dev);
    }

    if (!hasPermission(dev)) {
      requestUsbPermission(dev);
    }
  }

  /**
   * Support and printer status are read first. After removeDevice, the device is taken out of the
   * pending slot and the queue, compared as UsbDev values. Clearing devAskingPermission lets the
   * next requestUsbPermission ask at once instead of queueing.
   */
  protected void onUsbDevDetached(UsbDevice dev) {
    boolean isDutOrPrinter = isDeviceSupported(dev);
    boolean isPrinterBeforeAttached = isPrinter(dev);

    log("Detached:" + usbDevice2str(dev));
    if (!isDutOrPrinter)
      return;

    if (isPrinterBeforeAttached)
      removeDevice(dev);

    // remove the dev from various lists
    UsbDev udev = UsbDev.fromUsbDevice(dev);
    if (devAskingPermission != null) {
      if (devAskingPermission.equals(udev))
        devAskingPermission = null;
    }
    if (waitingPermissionDevices.contains(udev))
      waitingPermissionDevices.remove(udev);
  }

  /**
   * Maps a queued UsbDev back to a currently attached UsbDevice; it returns null once that device
   * is gone.
   */
  protected UsbDevice findUsbDevice(UsbDev udev) {
    if (udev == null)
      return null;

    UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    HashMap<String, UsbDevice> deviceMap = manager.getDeviceList();
    Iterator<UsbDevice> iterator = deviceMap.values().iterator();
    while (iterator.hasNext()) {
      UsbDevice dev = iterator.next();
      if (udev.equalsToUsbDevice(dev))
        return dev;
    }

    return null;
  }

  protected boolean isDeviceSupported(UsbDevice dev) {
    return isPrinter(dev);
  }

  protected static boolean isPrinter(UsbDevice dev) {
    if (dev == null)
      return false;
    return (dev.getVendorId() == PRN.Device.DEVICE_VID) && DEVICE_PIDs.contains(dev.getProductId());
  }

  protected boolean hasPermission(UsbDevice dev) {
    if (dev != null) {
      UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
      return manager.hasPermission(dev);
    }
    return false;
  }

  /**
   * Logs a printer; it keeps no list of devices.
   */
  protected void addDevice(UsbDevice dev) {
    if (dev == null)
      return;

    if (!isPrinter(dev))
      return;

    log("addDevice:" + usbDevice2str(dev));
  }

  protected void removeDevice(UsbDevice dev) {
    if (dev == null)
      return;

    if (!isPrinter(dev))
      return;

    log("removeDevice:" + usbDevice2str(dev));
  }

  /**
   * The result broadcast is handled the same way whether or not permission was granted; the
   * hasPermission check at the end tells the two cases apart.
   */
  protected void onUsbPermissionGranted(UsbDevice dev) {
    if (dev == null) {
      log("Error: null device");
      return;
    }
    UsbDev udev = UsbDev.fromUsbDevice(dev);
    if (devAskingPermission != null)
      if (devAskingPermission.equals(udev))
        devAskingPermission = null;
    if (waitingPermissionDevices.contains(udev))
      waitingPermissionDevices.remove(udev);

    // process waiting permission dev
    if (!waitingPermissionDevices.isEmpty()) {
      UsbDev udev2 = waitingPermissionDevices.get(0);
      waitingPermissionDevices.remove(0);
      UsbDevice dev2 = findUsbDevice(udev2);
      if (dev2 != null)
        requestUsbPermission(dev2);
    }

    if (!hasPermission(dev)) {
      showPermissionWarningDialog(dev);
    }
  }

  private void showPermissionWarningDialog(UsbDevice dev) {
  }

  /**
   * Sends or queues a request for every recognised device that lacks permission, and returns one
   * "[vid:pid]" tag per line for those devices, for example "[0abc:0010]\n". It returns an empty
   * string when none need a request.
   */
  public String requestPermissions() {
    String ret = "";
    UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    HashMap<String, UsbDevice> deviceMap = manager.getDeviceList();
    Iterator<UsbDevice> iterator = deviceMap.values().iterator();
    while (iterator.hasNext()) {
      UsbDevice dev = iterator.next();
      PRN.PrinterType printerType = PRN.PrinterType.fromVidPid(dev.getVendorId(), dev.getProductId());
      if (printerType == null)
        continue;

      if (!hasPermission(dev)) {
        requestUsbPermission(dev);
        ret += getDeviceVPD(dev) + "\n";
      }
    }
    return ret;
  }

  public static String getDeviceVPD(UsbDevice dev) {
    return (dev == null) ? null : String.format("[%04x:%04x]", dev.getVendorId(), dev.getProductId());
  }

  /**
   * If a request is pending, the device is queued instead and no system request is sent; the queue
   * drains in onUsbPermissionGranted.
   */
  public void requestUsbPermission(UsbDevice dev) {
    log("requestUsbPermission: " + usbDevice2str(dev));
    if (dev == null) return;

    UsbDev udev = UsbDev.fromUsbDevice(dev);
    if (devAskingPermission != null) {
      if (!waitingPermissionDevices.contains(udev))
        waitingPermissionDevices.add(udev);
      log("getUsbPermission: skip (" + waitingPermissionDevices.size() + ")");
      return;
    }

    devAskingPermission = udev;
    UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    log("rq-perm");
    manager.requestPermission(dev, permissionIntent);
  }

  protected String usbDevice2str(UsbDev dev) {
    return (dev==null) ? "<null dev>" : dev.toString();
  }

  /**
   * A supported device without permission gives "udev[0abc:0010]  prn(+)  perm(-)"; an unsupported
   * one gives "udev[0abc:0010] (not supported)". It uses the overridable isDeviceSupported to
   * decide which form to use.
   */
  protected String usbDevice2str(UsbDevice dev) {
    if (dev == null)
      return "<null udev>";

    StringBuilder bd = new StringBuilder("udev");
    bd.append(String.format("[%04x:%04x] ", dev.getVendorId(), dev.getProductId()));
    if (isDeviceSupported(dev)) {
      boolean hasPerm = hasPermission(dev);
      boolean isPrnP = isPrinter(dev);
      bd.append(" prn(");
      bd.append(isPrnP ? "+" : "-");
      bd.append(") ");

      bd.append(" perm(");
      bd.append(!hasPerm ? "-" : "+");
      bd.append(")");
    }
    else
      bd.append("(not supported)");

    return bd.toString();
  }

  public static void setDebugLevel(int level) {
    UsbHub.debugLevel = level;
  }

  protected static void log2(String message) {
    if (debugLevel >= 2)
      log(message);
  }

  protected static void log(String message) {
    Log.d("UsbHub", message);
  }
}
