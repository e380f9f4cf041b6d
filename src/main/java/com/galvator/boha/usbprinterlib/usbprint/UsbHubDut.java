/*
 * Extends the printer hub to also follow one device under test (DUT), matched by vendor ID and
 * PRN.Device.DEVICE_PID_DUT, and tells an optional listener when that device becomes usable or
 * leaves. Each overridden handler first updates deviceDUT and dutHasPermission through setDut,
 * then delegates to the base handler, and notifies the listener last. dutAttached fires on attach
 * only if permission is already held, and otherwise on the permission result that first turns
 * permission on; dutDetached fires on every DUT detach. The PRID map assigns the printer types in
 * the reverse order of the base map.
 */
package com.galvator.boha.usbprinterlib.usbprint;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.galvator.boha.usbprinterlib.common.PRN;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UsbHubDut extends UsbHub {
  public interface AttachListener {
    void dutAttached(UsbDevice dev);
    void dutDetached(UsbDevice dev);
  }

  private UsbDevice deviceDUT = null;
  private boolean dutHasPermission = false;
  /**
   * Held weakly, so the hub does not keep the listener alive; once the listener is collected, the
   * notification is skipped.
   */
  private WeakReference<AttachListener> attachListenerRf;

  public UsbHubDut(Context context) {
    super(context);
  }

  public void setAttachListener(AttachListener attachListener) {
    attachListenerRf = (attachListener == null) ? null : new WeakReference<>(attachListener);
  }

  protected static boolean isDUT(UsbDevice dev) {
    if (dev == null)
      return false;
    return isDUT(dev.getVendorId(), dev.getProductId());
  }

  @Override
  protected void onUsbDevAttached(UsbDevice dev) {
    boolean devIsDUT = false;
    if (isDUT(dev)) {
      devIsDUT = true;
      setDut(dev);
    }

    // super.onUsbDevAttached() requests the permission if it is missing
    super.onUsbDevAttached(dev);
    // Without permission, super has just sent or queued a request, so dutAttached waits for
    // onUsbPermissionGranted.
    if (devIsDUT && dutHasPermission) {
      AttachListener listener = (attachListenerRf == null) ? null : attachListenerRf.get();
      if (listener != null)
        listener.dutAttached(deviceDUT);
    }
  }

  @Override
  protected void onUsbDevDetached(UsbDevice dev) {
    boolean devIsDUT = false;
    if (isDUT(dev)) {
      devIsDUT = true;
      setDut(null);
    }

    super.onUsbDevDetached(dev);
    if (devIsDUT && attachListenerRf != null) {
      AttachListener listener = attachListenerRf.get();
      if (listener != null) {
        listener.dutDetached(dev);
      }
    }
  }

  @Override
  protected void onUsbPermissionGranted(UsbDevice dev) {
    boolean possibleAttached = false;
    if (isDUT(dev)) {
      // Comparing permission before and after keeps a repeated grant from firing dutAttached
      // twice; a denial leaves it false and fires nothing.
      boolean oldStatus = dutHasPermission;
      setDut(dev);
      if (!oldStatus && dutHasPermission)
        possibleAttached = true;
    }

    super.onUsbPermissionGranted(dev);
    if (possibleAttached) {
      AttachListener listener = (attachListenerRf == null) ? null : attachListenerRf.get();
      if (listener != null)
        listener.dutAttached(dev);
    }
  }

  @Override
  protected boolean isDeviceSupported(UsbDevice dev) {
    if (dev == null)
      return false;

    return isPrinter(dev) || isDUT(dev);
  }

  public UsbDevice findDutDevice() {
    UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    if (manager == null) {
      log("Err: no usb manager");
      return null;
    }

    HashMap<String, UsbDevice> deviceMap = manager.getDeviceList();
    Iterator<UsbDevice> iterator = deviceMap.values().iterator();
    while (iterator.hasNext()) {
      UsbDevice dev = iterator.next();
      if (isDUT(dev))
        return dev;
    }
    return null;
  }

  /**
   * null clears both fields, while a device that is not the DUT leaves them unchanged.
   */
  private void setDut(UsbDevice dev) {
    if (dev == null) {
      deviceDUT = null;
      dutHasPermission = false;
      return;
    }

    if (isDUT(dev)) {
      deviceDUT = dev;
      UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
      dutHasPermission = manager.hasPermission(dev);
    }
  }

  /**
   * WS9900 takes PRID 0 and XL9800 takes 4, the reverse of the base map.
   */
  @Override
  protected Map<Integer, PRN.PrinterType> createMapPRID() {
    Map<Integer, PRN.PrinterType> map = new HashMap<>();
    map.put(0, PRN.PrinterType.WS9900);
    map.put(2, PRN.PrinterType.I9000);
    map.put(4, PRN.PrinterType.XL9800);
    return map;
  }


  protected static boolean isDUT(int vid, int pid) {
    return (vid == PRN.Device.DEVICE_VID) && (pid == PRN.Device.DEVICE_PID_DUT);
  }
}
