/*
 * Client-side proxy that lets an app drive a printer service in another process by exchanging
 * Android Messages with it. connectToService binds to the service named by the intent, and
 * onServiceConnected wraps the returned binder in a Messenger. Each request method builds a
 * Message with a type code in `what`, printer or job ids in arg1/arg2 and any payload in a Bundle,
 * then attaches a one-off reply Messenger whose Handler runs on the main looper. Replies are split
 * into type and status bits; a reply of an unexpected type is routed to handleUnexpectedMessage
 * and, for MESSAGE_WRONG_COMMAND, to the shared errorHandler. Status subscriptions instead share
 * one long-lived messenger and a weakly referenced listener list, and disconnect tears down the
 * subscription, the binding and the cached system info and firmware version.
 */
package com.galvator.boha.usbprinterlib.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.galvator.boha.usbprinterlib.common.Constants;
import com.galvator.boha.usbprinterlib.common.PRN;
import com.galvator.boha.usbprinterlib.common.PrintJobParcel;
import com.galvator.boha.usbprinterlib.common.PrinterResponse;
import com.galvator.boha.usbprinterlib.common.UsbDevDescriptor;
import com.galvator.boha.usbprinterlib.common.Utils;
import com.galvator.boha.usbprinterlib.common.WirelessConfig;
import com.galvator.boha.usbprinterlib.interfaces.IPrintJob;
import com.galvator.boha.usbprinterlib.interfaces.IPrintProxy;
import com.galvator.boha.usbprinterlib.interfaces.IWirelessConfig;
import com.galvator.boha.usbprinterlib.printerInfo.DeviceInfo;
import com.galvator.boha.usbprinterlib.printerInfo.SystemInfo;
import com.galvator.boha.usbprinterlib.printerInfo.SystemInfoEx;
import com.galvator.boha.usbprinterlib.printerInfo.TextFileContent;
import com.galvator.boha.usbprinterlib.privateData.ControlPipeRequest;
import com.galvator.boha.usbprinterlib.status.PrinterStatusResponse;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/*
 *
This file defines client side API for receipt/document printer service
-
 */

public class PrinterProxyImp implements IPrintProxy, ServiceConnection {
	/**
	 * Used for binding, unbinding, the package lookup in isServiceInstalled and the delayed
	 * startService.
	 */
	private final Context mContext;
	/**
	 * Must name an explicit component, because isServiceInstalled reads the package name from
	 * getComponent(); the same intent is used for binding, rebinding and startService.
	 */
	private final Intent iService;

	/**
	 * Set only in onServiceConnected and cleared in onServiceDisconnected; sendMessage treats a
	 * null value as a lost connection and calls disconnect.
	 */
	private Messenger mServiceMessenger; // Used to send the messages to the service
	/**
	 * Receives parsed MESSAGE_WRONG_COMMAND replies and a synthetic internal error for a null
	 * reply; while it is null such errors are only logged.
	 */
	private ResultCallback<PrinterResponse> errorHandler = null;
	/**
	 * Becomes true only in onServiceConnected, not when bindService returns; most request methods
	 * check it first and return false without sending anything while it is false.
	 */
	private boolean mIsConnectedToService; // Flag indicates if the client app is connected to the service
	/**
	 * Holds the bindService result; disconnect does nothing unless it is true, and it stays true
	 * after onServiceDisconnected, so a later disconnect still unbinds.
	 */
	private boolean isBound = false;
	/**
	 * Also notified from sendMessage when a send fails or no messenger is present.
	 */
	private ServiceConnectionCallback serviceConnectionCallback; // callback provided by user to be notified on connect/disconnect

	/**
	 * Filled by the reply to getSystemInfoEx, returned by getCachedSystemInfo and handed to
	 * getSystemInfo callbacks; reset to null by cleanupOnDisconnect.
	 */
	public SystemInfoEx systemInfo = null;
	/**
	 * Set from the END reply to requestFirmwareVersion and reset to null by cleanupOnDisconnect.
	 */
	public String firmwareVersion = null;

	/**
	 * Only stores the context and intent; no binding happens until connectToService.
	 */
	public PrinterProxyImp(Context _context, Intent _serviceIntent) {
		mContext = _context;
		iService = _serviceIntent;
	}

	/**
	 * Guards disconnect against re-entry: disconnect calls stopStatusUpdate, which calls
	 * sendMessage, and sendMessage calls disconnect again when the messenger is null or the send
	 * throws. While this flag is set that nested call returns at once.
	 */
	private boolean isDisconnecting = false;

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		log("onServiceConnected  " + name);

		// Every later request is sent through this messenger by sendMessage.
		mServiceMessenger = new Messenger(service);

		// Must be set before getSystemInfoEx on the next line, since that method returns false
		// without sending while the flag is false.
		mIsConnectedToService = true;
		getSystemInfoEx(null); // asynchronous, caches the SystemInfo on reply
		// Runs right after the SystemInfoEx request is sent, so getCachedSystemInfo may still
		// return null inside connected().
		if (serviceConnectionCallback != null) {
			serviceConnectionCallback.connected();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		log("onServiceDisconnected  " + name);
		mIsConnectedToService = false;
		// Clearing the messenger sends any later sendMessage call down its null-messenger path.
		mServiceMessenger = null;
		cleanupOnDisconnect();
		if (serviceConnectionCallback != null) {
			serviceConnectionCallback.disconnected();
		}
	}

	@Override
	public void onBindingDied(ComponentName name) {
		// Unbinds first so the rebind starts from a clean connection; the rebind result is only
		// logged and isBound is not updated.
		log("onBindingDied:" + name + " / try to rebind");
		try {
			mContext.unbindService(this);
		} catch (Exception ex) {ex.printStackTrace();}
		log("rebindOK: " + mContext.bindService(iService, this, Context.BIND_AUTO_CREATE));
	}

	@Override
	public void onNullBinding(ComponentName name) {
		// The service returned no binder, so no messenger can be built; disconnect releases the
		// binding that connectToService made.
		log("onNullBinding:" + name);
		disconnect();
	}

	/**
	 * Returns true only if PackageManager finds the intent's package; NameNotFoundException
	 * returns false, and any other exception falls through to the final log and also returns
	 * false.
	 */
	public boolean isServiceInstalled() {
		PackageManager pkgManager = mContext.getPackageManager();
		String packageName = iService.getComponent().getPackageName();
		try {
			PackageInfo info = pkgManager.getPackageInfo(packageName, 0);
			log("svc package info:" + info);
			return true;
		} catch (PackageManager.NameNotFoundException ex) {
			ex.printStackTrace();
			log("Service Not Installed (" + packageName + ")");
			return false;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		log("Undefined, Service Not Installed ? (" + packageName + ")");
		return false;
	}

	@Override
	public boolean connectToService(ServiceConnectionCallback callback) {
		// The callback is not stored when the package is missing.
		if (!isServiceInstalled()) {
			log("Service (Package) not installed");
			return false;
		}
		serviceConnectionCallback = callback;
		// A true result only means binding has started; requests succeed only after
		// onServiceConnected has set the messenger and the connected flag.
		isBound = mContext.bindService(iService, this, Context.BIND_AUTO_CREATE);
		if (!isBound) {
			log("connectToService - not bound (" + iService + ")");
		}
		return isBound;
	}

	@Override
	public void disconnect() {
		// A proxy that was never bound, or was already disconnected, has nothing to release.
		if (!isBound) {
			log("disconnect, not bound, skip");
			return;
		}
		if (isDisconnecting) {
			log("disconnect, isDisconnecting, skip");
			return;
		}
		isDisconnecting = true;
		// Runs while the messenger is still set, so the unsubscribe message can reach the service
		// before the binding is dropped.
		stopStatusUpdate();

		try {
			mContext.unbindService(this);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Cleared in finally, so a failed unbind still leaves the proxy marked as unbound.
			isBound = false;
		}
		// Only a proxy that had actually connected reports disconnected() here; after
		// onServiceDisconnected the flag is already false, so that path is not reported a second
		// time.
		if (mIsConnectedToService && serviceConnectionCallback != null) {
			serviceConnectionCallback.disconnected();
		}
		mIsConnectedToService = false;
		cleanupOnDisconnect();
		isDisconnecting = false;
	}


	@Override
	public boolean isConnectedToService() {
		return mIsConnectedToService;
	}

	@Override
	public void startService() {

		// Starts the service with the same intent after a 500 ms delay on the main looper; this is
		// separate from binding and does not change any connection flag.
		Handler h = new Handler(Looper.getMainLooper());
		h.postDelayed(new Runnable() {
			@Override
			public void run() {

				final Context ctx = mContext;
				final Intent svc = iService;
				if (ctx != null && svc != null) {
					ctx.startService(svc);
				}
			}
		}, 500L);
	}


	//BEGIN IPrintProxy
	@Override
	public boolean print(int printerId, Bitmap bitmap, int copies, IPrintProxy.GenericCallback<PrinterResponse> callback) {

		// Wraps the bitmap in a PrintJobParcel with false as its third argument, sets the copy
		// count and hands the job to print(IPrintJob, ...), which does the connection check.
		PrintJobParcel printJobParcel = new PrintJobParcel(printerId, bitmap, false);
		printJobParcel.setCopyNumber(copies);

		return print(printJobParcel, callback);
	}

	@Override
	public boolean print(IPrintJob printJob, GenericCallback<PrinterResponse> callback) {
		if (!isConnectedToService()) {
			return false;
		}
		// The request type MESSAGE_PRINT is passed in here, and the reply handler below must check for that
		// same value.
		Message msg = printJob.makeMessage(Constants.MESSAGE_PRINT);
		// A new reply messenger per job; the service can answer with several messages (JOBID,
		// START, CHANGE, END) and each one is dispatched on the main thread.
		msg.replyTo = new Messenger(new Handler(android.os.Looper.getMainLooper()) {
					@Override
					public void handleMessage(Message returnMessage) {
						// Example: what = 0x102 splits into type MESSAGE_PRINT and status 2, which
						// means job ended.
						int requestStatus = returnMessage.what & Constants.MESSAGE_RESPONSE_MASK;
						int type = returnMessage.what & Constants.MESSAGE_MASK;
						// A reply whose type differs from the request goes to
						// handleUnexpectedMessage, where an error of type MESSAGE_WRONG_COMMAND reaches
						// errorHandler.
						if (type != Constants.MESSAGE_PRINT) {
							PrinterProxyImp.this.handleUnexpectedMessage(returnMessage);
							return;
						}
						// Read for every status but used only for JOBID, where arg1 and this id go
						// to jobScheduled.
						int jobId = returnMessage.arg2;

						PrinterResponse response;
						// The other three statuses are parsed into a PrinterResponse with
						// PrinterResponse.fromMessage and passed to jobStarted, jobChanged or
						// jobEnded; an unknown status is only logged.
						switch (requestStatus) {
							case Constants.MESSAGE_RESPONSE_JOBID:
								log(">> print jobScheduled: " + Utils.JobIdString(jobId));
								if (callback != null)
									callback.jobScheduled(returnMessage.arg1, jobId);
								break;
							case Constants.MESSAGE_RESPONSE_END:
								response = PrinterResponse.fromMessage(returnMessage);
								log(">> print jobEnded: " + response.debugDescription());
								if (callback != null)
									callback.jobEnded(response);
								break;
							case Constants.MESSAGE_RESPONSE_CHANGE:
								response = PrinterResponse.fromMessage(returnMessage);
								log(">> print change: " + response.debugDescription());
								if (callback != null)
									callback.jobChanged(response);
								break;
							case Constants.MESSAGE_RESPONSE_START:
								response = PrinterResponse.fromMessage(returnMessage);
								log(">> print jobConn: " + response.debugDescription());
								if (callback != null) {
									callback.jobStarted(response);
								}
								break;
							default:
								log(">> print wrong back msg: " + type);
								break;
						}
					}
				}
		);
		return sendMessage(msg);
	}

	@Override
	public boolean print(int printerId, String text, int copies, GenericCallback<PrinterResponse> callback) {

		if (!isConnectedToService()) {
			return false;
		}

		// Text jobs use type MESSAGE_PRINT_TEXT. The copy count and text travel in the Bundle, and arg2 is sent
		// as 0.
		Message msg = Message.obtain(null, Constants.MESSAGE_PRINT_TEXT);
		Bundle bundle = new Bundle();
		msg.setData(bundle);
		msg.arg1 = printerId;
		msg.arg2 = 0;

		bundle.putInt(Constants.KEY_COPY_NUMBER, copies);
		bundle.putString(Constants.KEY_STRING_VALUE, text);

		// Decodes replies the same way print(IPrintJob, ...) does, but expects type
		// MESSAGE_PRINT_TEXT.
		msg.replyTo = new Messenger(new Handler(android.os.Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message returnMessage) {
				final int requestStatus = returnMessage.what & Constants.MESSAGE_RESPONSE_MASK;
				final int type = returnMessage.what & Constants.MESSAGE_MASK;
				if (type != Constants.MESSAGE_PRINT_TEXT) {
					PrinterProxyImp.this.handleUnexpectedMessage(returnMessage);
					return;
				}
				final int jobId = returnMessage.arg2;

				PrinterResponse res;
				switch (requestStatus) {
					case Constants.MESSAGE_RESPONSE_JOBID:
						log(">> print jobScheduled: " + Utils.JobIdString(jobId));
						if (callback != null)
							callback.jobScheduled(returnMessage.arg1, jobId);
						break;
					case Constants.MESSAGE_RESPONSE_END:
						res = PrinterResponse.fromMessage(returnMessage);
						log(">> print jobEnded: " + res.debugDescription());
						if (callback != null)
							callback.jobEnded(res);
						break;
					case Constants.MESSAGE_RESPONSE_CHANGE:
						res = PrinterResponse.fromMessage(returnMessage);
						log(">> print change: " + res.debugDescription());
						if (callback != null)
							callback.jobChanged(res);
						break;
					case Constants.MESSAGE_RESPONSE_START:
						res = PrinterResponse.fromMessage(returnMessage);
						log(">> print jobConn: " + res.debugDescription());
						if (callback != null) {
							callback.jobStarted(res);
						}
						break;
					default:
						log(">> print wrong back msg: " + type);
						break;
				}

			}
		});
		return sendMessage(msg);
	}

	@Override
	public boolean cancelPrinting(int jobId, ResultCallback<Boolean> callback) {

		if (!isConnectedToService()) {
			return false;
		}

		Message msg = Message.obtain(null, Constants.MESSAGE_CANCEL_PRINT_JOB);
		// The job to cancel travels in arg2, the same slot in which the service reports job ids.
		msg.arg2 = jobId;

		msg.replyTo = new Messenger(new Handler(android.os.Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message returnMessage) {
				final int type = returnMessage.what & Constants.MESSAGE_MASK;
				if (type != Constants.MESSAGE_CANCEL_PRINT_JOB) {
					PrinterProxyImp.this.handleUnexpectedMessage(returnMessage);
					return;
				}

				final int jId = returnMessage.arg2;

				if (callback != null) {
					// This is true only when the service's reply names the same job id in arg2,
					// which it does when it found and cancelled that job.
					callback.onResult(jId == jobId);
				}
			}
		}
		);
		return sendMessage(msg);
	}

	@Override
	public boolean cancelAllPrintJobs(ResultCallback<Boolean> callback) {
		if (!isConnectedToService()) {
			return false;
		}

		// Carries no ids or payload; the reply handler checks only the type.
		Message msg = Message.obtain(null, Constants.MESSAGE_CANCEL_ALL_PRINT_JOBS);
		msg.replyTo = new Messenger(new Handler(android.os.Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message returnMessage) {
				final int type = returnMessage.what & Constants.MESSAGE_MASK;
				if (type != Constants.MESSAGE_CANCEL_ALL_PRINT_JOBS) {
					PrinterProxyImp.this.handleUnexpectedMessage(returnMessage);
					return;
				}

				if (callback != null) {
					// Any reply of type MESSAGE_CANCEL_ALL_PRINT_JOBS counts as success, because the status bits are not
					// inspected.
					callback.onResult(true);
				}
			}

		});
		return sendMessage(msg);
	}

	@Override
	public boolean requestPrinterStatus(int printerId, GenericCallback<PrinterStatusResponse> callback) {
		if (!isConnectedToService()) {
			return false;
		}
		Message msg = Message.obtain(null, Constants.MESSAGE_PRINTER_STATUS_ALL);
		// The reply messenger below decodes the four status stages, but only JOBID and END reach
		// the callback.
		msg.arg1 = printerId; //printerId
		msg.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message returnMessage) {
				final int requestStatus = returnMessage.what & Constants.MESSAGE_RESPONSE_MASK;
				final int type = returnMessage.what & Constants.MESSAGE_MASK;
				if (type != Constants.MESSAGE_PRINTER_STATUS_ALL) {
					PrinterProxyImp.this.handleUnexpectedMessage(returnMessage);
					return;
				}
				final int jobId = returnMessage.arg2;

				switch (requestStatus) {
					case	Constants.MESSAGE_RESPONSE_JOBID:
						// A negative job id is logged with NOT, yet it is still forwarded to
						// jobScheduled unchanged.
						log(">> status jobScheduled" + ((jobId < 0) ? " NOT" : (": " + Utils.JobIdString(jobId))));
						if (callback != null) {
							callback.jobScheduled(returnMessage.arg1, jobId);
						}
						break;
					case	Constants.MESSAGE_RESPONSE_CHANGE:
					// START and CHANGE stages of a status request are logged and not forwarded.
					case	Constants.MESSAGE_RESPONSE_START:
						log(">> status " + Constants.MessageAndStatusName(returnMessage.what));
						break;
					case Constants.MESSAGE_RESPONSE_END:
						// A null parsed response is passed to jobEnded as null; otherwise its
						// printerStatusResponse field is passed.
						PrinterResponse response = PrinterResponse.fromMessage(returnMessage);
						log(">> status jobEnded: " + (response == null ? "<null>" : response.debugDescription()));
						if (callback != null) {
							callback.jobEnded((response == null) ? null : response.printerStatusResponse);
						}
						break;
					default:
						log(">> status wrong back msg: " + Constants.MessageAndStatusName(returnMessage.what));
						break;
				}
			}
		});
		return sendMessage(msg);
	}

	@Override
	public boolean requestFirmwareVersion(int printerId, GenericCallback<String> callback) {
		if (!isConnectedToService()) {
			return false;
		}
		Message msg = Message.obtain(null, Constants.MESSAGE_FIRMWARE_VERSION);
		// The END reply is turned into a version string by
		// Utils.firmwareVersionFromPrinterResponse and cached in firmwareVersion before the
		// callback sees it.
		msg.arg1 = printerId;
		msg.replyTo = new Messenger(new Handler(android.os.Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message returnMessage) {
				PrinterResponse response;
				final int requestStatus = returnMessage.what & Constants.MESSAGE_RESPONSE_MASK;
				final int type = returnMessage.what & Constants.MESSAGE_MASK;
				if (type != Constants.MESSAGE_FIRMWARE_VERSION) {
					PrinterProxyImp.this.handleUnexpectedMessage(returnMessage);
					return;
				}
				final int jobId = returnMessage.arg2;

				switch (requestStatus) {
					case Constants.MESSAGE_RESPONSE_JOBID:
						log(">> FW.ver jobScheduled: " + Utils.JobIdString(jobId));
						if (callback != null)
							callback.jobScheduled(returnMessage.arg1, jobId);
						break;
					case Constants.MESSAGE_RESPONSE_END:
						response = PrinterResponse.fromMessage(returnMessage);
						log(">> FW.ver jobEnded: " + response.debugDescription());
						firmwareVersion = Utils.firmwareVersionFromPrinterResponse(response);
						if (callback != null)
							callback.jobEnded(firmwareVersion);
						break;
					// START and CHANGE replies to this request fall here and are only logged.
					default:
						log(">> FW.ver wrong back msg: " + Constants.MessageName(type));
						break;
				}
			}

		});

		return sendMessage(msg);
	}

	public boolean controlPipeRequestNow(ControlPipeRequest controlPipeRequest, ResultCallback<PrinterResponse> callback) {
		if (!isConnectedToService()) {
			return false;
		}

		// The request object builds the whole message, type and payload included; this method only
		// adds the reply messenger.
		Message msg = controlPipeRequest.makeMessage();
		msg.replyTo = new Messenger(new Handler(android.os.Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message returnMessage) {
				final int type = returnMessage.what & Constants.MESSAGE_MASK;
				// The reply type is fixed at MESSAGE_CONTROL_PIPE_REQUEST_NOW whatever type makeMessage used for the request.
				if (type != Constants.MESSAGE_CONTROL_PIPE_REQUEST_NOW) {
					PrinterProxyImp.this.handleUnexpectedMessage(returnMessage);
					return;
				}

				// The parsed response is passed on without checking its status bits.
				final PrinterResponse response = PrinterResponse.fromMessage(returnMessage);

				if (callback != null) {
					callback.onResult(response);
				}
			}
		});

		return sendMessage(msg);
	}

	@Override
	public boolean getWirelessConfig(ResultCallback<IWirelessConfig> callback) {
		if (!isConnectedToService()) {
			return false;
		}
		// Always asks about printer 0; the method takes no printer id.
		int printerId = 0;
		Message msg = Message.obtain(null, Constants.MESSAGE_WI_SETTINGS_GET);
		msg.arg1 = printerId; //printerId
		msg.replyTo = new Messenger(new Handler(android.os.Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message returnMessage) {
				final int type = returnMessage.what & Constants.MESSAGE_MASK;
				if (type != Constants.MESSAGE_WI_SETTINGS_GET) {
					PrinterProxyImp.this.handleUnexpectedMessage(returnMessage);
					return;
				}

				IWirelessConfig config = WirelessConfig.fromMessage(returnMessage);
				// The callback is invoked without a null check, so callers must pass one.
				callback.onResult(config);
			}
		});
		return sendMessage(msg);
	}

	@Override
	public boolean setWirelessConfig(IWirelessConfig config, ResultCallback<IWirelessConfig> callback) {
		if (!isConnectedToService()) {
			return false;
		}
		Message msg = Message.obtain(null, Constants.MESSAGE_WI_SETTINGS_SET);

		// Only a WirelessConfig instance contributes a Bundle; another IWirelessConfig
		// implementation, or null, sends the request with no data and is only logged.
		if (config != null) {
			if (config instanceof WirelessConfig){
				msg.setData(((WirelessConfig) config).createBundle());
			} else {
				log("Error: cannot cast IWirelessConfig to a concrete class (" + config + ")" );
			}
		}

		msg.replyTo = new Messenger(new Handler(android.os.Looper.getMainLooper()){
			@Override
			public void handleMessage(Message returnMessage) {

				final int type = returnMessage.what & Constants.MESSAGE_MASK;
				// A set request may be answered with either the set type (MESSAGE_WI_SETTINGS_SET) or the
				// get type (MESSAGE_WI_SETTINGS_GET). Both replies carry a config.
				if (type != Constants.MESSAGE_WI_SETTINGS_SET && type != Constants.MESSAGE_WI_SETTINGS_GET) {
					PrinterProxyImp.this.handleUnexpectedMessage(returnMessage);
					return;
				}

				// This local shadows the parameter: the callback receives the config decoded from
				// the reply, not the one the caller passed in.
				IWirelessConfig config = WirelessConfig.fromMessage(returnMessage);
				// As in getWirelessConfig, the callback is required because it is called without a
				// null check.
				callback.onResult(config);

			}
			});

		return sendMessage(msg);
	}

	@Override
	public boolean setDebugLevel(int debugLevel, ResultCallback<Boolean> callback) {
		if (!isConnectedToService()) {
			return false;
		}

		Message msg = Message.obtain(null, Constants.MESSAGE_SET_DEBUG_LEVEL);
		msg.arg1 = debugLevel; //debugLevel
		msg.replyTo = new Messenger(new Handler(android.os.Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message returnMessage) {
				final int type = returnMessage.what & Constants.MESSAGE_MASK;
				if (type != Constants.MESSAGE_SET_DEBUG_LEVEL) {
					PrinterProxyImp.this.handleUnexpectedMessage(returnMessage);
					return;
				}
				// The reply's arg1 is logged as the level now in effect.
				log("debug level set to: " + returnMessage.arg1);
				if (callback != null) {
					// The type has already matched, so this always passes true.
					callback.onResult(type == Constants.MESSAGE_SET_DEBUG_LEVEL);
				}
			}

		});

		return sendMessage(msg);
	}

	@Override
	public boolean getSystemInfo(ResultCallback<SystemInfo> callback) {
		if (!isConnectedToService()) {
			return false;
		}

		Message msg = Message.obtain(null, Constants.MESSAGE_SYSTEM_INFO);
		// The reply payload to this request is not read below.
		msg.arg1 = 0; // int unused

		msg.replyTo = new Messenger(new Handler(android.os.Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message returnMessage) {
				final int type = returnMessage.what & Constants.MESSAGE_MASK;
				if (type != Constants.MESSAGE_SYSTEM_INFO) {
					PrinterProxyImp.this.handleUnexpectedMessage(returnMessage);
					return;
				}
				if (callback != null) {
					// Delivers the cached systemInfo, which is null until a SystemInfoEx reply has
					// arrived and again after a disconnect.
					callback.onResult(systemInfo);
				}
			}

		});

		return sendMessage(msg);
	}

	@Override
	public boolean getSystemInfoEx(ResultCallback<SystemInfoEx> callback) {
		if (!isConnectedToService()) {
			return false;
		}

		Message msg = Message.obtain(null, Constants.MESSAGE_SYSTEM_INFO_EX);
		msg.arg1 = 0; // int unused

		msg.replyTo = new Messenger(new Handler(android.os.Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message returnMessage) {
				final int type = returnMessage.what & Constants.MESSAGE_MASK;
				if (type != Constants.MESSAGE_SYSTEM_INFO_EX) {
					PrinterProxyImp.this.handleUnexpectedMessage(returnMessage);
					return;
				}

				// Parsed and cached before the callback runs, so getCachedSystemInfo returns the
				// new value from within the callback; onServiceConnected calls this with a null
				// callback just to fill the cache.
				SystemInfoEx si = SystemInfoEx.fromMessage(returnMessage);
				systemInfo = si;
				log("got SystemInfo " + si);
				if (callback != null) {
					callback.onResult(si);
				}
			}

		});

		return sendMessage(msg);
	}

	@Override
	public boolean listAllPrinters(ResultCallback<ArrayList<DeviceInfo>> callback) {
		if (!isConnectedToService()) {
			return false;
		}
		Message msg = Message.obtain(null, Constants.MESSAGE_LIST_ALL_PRINTERS);
		msg.arg1 = 0; // int unused

		msg.replyTo = new Messenger(new Handler(android.os.Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message returnMessage) {
				final int type = returnMessage.what & Constants.MESSAGE_MASK;
				if (type != Constants.MESSAGE_LIST_ALL_PRINTERS) {
					PrinterProxyImp.this.handleUnexpectedMessage(returnMessage);
					return;
				}

				Bundle data = returnMessage.getData();
				// The Bundle needs this class loader to unparcel the DeviceInfo items stored under
				// KEY_PRINTERS_ARRAY.
				data.setClassLoader(DeviceInfo.class.getClassLoader());
				ArrayList<DeviceInfo> items = data.getParcelableArrayList(Constants.KEY_PRINTERS_ARRAY);

				if (callback != null) {
					callback.onResult(items);
				}
			}

		});

		return sendMessage(msg);
	}

	@Override
	public boolean setContrast(float contrast, ResultCallback<Float> callback){
		if (!isConnectedToService()) {
			return false;
		}
		Message msg = Message.obtain(null, Constants.MESSAGE_SET_CONTRAST);

		Bundle bundle = new Bundle();
		// The requested contrast travels in the Bundle because Message args hold only ints.
		bundle.putFloat(Constants.KEY_FLOAT_VALUE, contrast);
		msg.setData(bundle);

		msg.arg1 = 0; //unused

		msg.replyTo = new android.os.Messenger(new android.os.Handler(android.os.Looper.getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message returnMessage) {
				final int type = returnMessage.what & Constants.MESSAGE_MASK;
				if (type != Constants.MESSAGE_SET_CONTRAST) {
					PrinterProxyImp.this.handleUnexpectedMessage(returnMessage);
					return;
				}
				// With no callback the reply's Bundle is not read at all.
				if (callback == null) {
					return;
				}
				// The service echoes a float under KEY_FLOAT_VALUE; if the key is absent
				// Bundle.getFloat yields 0.0f.
				final float result = returnMessage.getData().getFloat(Constants.KEY_FLOAT_VALUE);
				if (callback != null) {
					callback.onResult(result);
				}
			}
		});
		return sendMessage(msg);
	}

	/**
	 * Replaces any earlier handler; passing null turns error reporting back into logging only.
	 */
	@Override public void setErrorHandler(ResultCallback<PrinterResponse> errorHandler) {
		this.errorHandler = errorHandler;
	}

	@Override
	public SystemInfoEx getCachedSystemInfo() {
		return systemInfo;
	}


	@Override
	public boolean getTextFile(String path, ResultCallback<TextFileContent> callback) {
		if (!isConnectedToService()) {
			return false;
		}
		// Kept as final locals so the anonymous reply handler can compare the reply's type with
		// the request's type.
		final int type = Constants.MESSAGE_GET_TEXT_FILE, subType = 0;

		Message msg = Message.obtain(null, type);

		Bundle bundle = new Bundle();
		// The file path travels in the Bundle, and arg1 carries subType 0.
		bundle.putString(Constants.KEY_STRING_VALUE, path);
		msg.setData(bundle);

		msg.arg1 = subType; //unused

		msg.replyTo = new Messenger(new Handler(android.os.Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message returnMessage) {
				final int _type = returnMessage.what & Constants.MESSAGE_MASK;
				if (_type != type) {
					PrinterProxyImp.this.handleUnexpectedMessage(returnMessage);
					return;
				}

				TextFileContent content = TextFileContent.fromMessage(returnMessage);

				log("got text " + content);

				if (callback != null) {
					callback.onResult(content);
				}
			}
		});

		return sendMessage(msg);
	}

	@Override
	public boolean getEthernetMacAddr(ResultCallback<TextFileContent> callback) {
		if (!isConnectedToService()) {
			return false;
		}
		// Requests of type MESSAGE_GET_TEXT are told apart by the subType in arg1: CMD_ETHERNET
		// asks for the Ethernet MAC address here, and xCmd uses CMD_SHTEXT.
		final int type = Constants.MESSAGE_GET_TEXT, subType = Constants.CMD_ETHERNET;

		Message msg = Message.obtain(null, type);

		// No Bundle is attached; the subType alone selects the Ethernet MAC query.
		msg.arg1 = subType;

		msg.replyTo = new Messenger(new Handler(android.os.Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message returnMessage) {
				final int _type = returnMessage.what & Constants.MESSAGE_MASK;
				if (_type != type) {
					PrinterProxyImp.this.handleUnexpectedMessage(returnMessage);
					return;
				}

				TextFileContent content = TextFileContent.fromMessage(returnMessage);

				log("got text " + content);

				if (callback != null) {
					callback.onResult(content);
				}
			}
		});

		return sendMessage(msg);
	}

	public boolean xCmd(String path, ResultCallback<TextFileContent> callback) {
		if (!isConnectedToService()) {
			return false;
		}
		final int type = Constants.MESSAGE_GET_TEXT, subType = Constants.CMD_SHTEXT;

		Message msg = Message.obtain(null, type);

		Bundle bundle = new Bundle();
		// A null path sends an empty Bundle rather than omitting it.
		if (path != null)
			bundle.putString(Constants.KEY_STRING_VALUE, path);
		msg.setData(bundle);

		msg.arg1 = subType;

		msg.replyTo = new Messenger(new Handler(android.os.Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message returnMessage) {
				final int _type = returnMessage.what & Constants.MESSAGE_MASK;
				if (_type != type) {
					PrinterProxyImp.this.handleUnexpectedMessage(returnMessage);
					return;
				}

				TextFileContent content = TextFileContent.fromMessage(returnMessage);

				log("got text " + content);

				if (callback != null) {
					callback.onResult(content);
				}
			}
		});

		return sendMessage(msg);
	}

	public boolean boot(final String newLib, final ResultCallback<String> callback) {
		if (!isConnectedToService()) {
			return false;
		}
		// The boot request sends printer 0 in arg1 and the subType in arg2. That differs from the
		// MESSAGE_GET_TEXT requests, which put the subType in arg1.
		final int type = Constants.MESSAGE_BOOT, subType = 0, printerId = 0;

		Message msg = Message.obtain(null, type);

		msg.arg1 = printerId;
		msg.arg2 = subType;

		Bundle bundle = new Bundle();
		msg.setData(bundle);
		if (newLib != null) {
			// Without a newLib the request goes out with an empty Bundle.
			bundle.putString(Constants.KEY_STRING_VALUE, newLib);
		}

		msg.replyTo = new Messenger(new Handler(android.os.Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message returnMessage) {
				final int _type = returnMessage.what & Constants.MESSAGE_MASK;
				if (_type != type) {
					PrinterProxyImp.this.handleUnexpectedMessage(returnMessage);
					return;
				}

				// Bundle.getString returns null when the reply has no KEY_STRING_VALUE entry, and
				// that null is passed on.
				String oldVersion = returnMessage.getData().getString(Constants.KEY_STRING_VALUE);

				// The callback is called without a null check, so callers must supply one.
				callback.onResult(oldVersion);
			}
		});

		return sendMessage(msg);
	}

	/**
	 * Holds listeners weakly so the proxy does not keep them alive; entries whose listener has
	 * been collected stay in the list and are skipped until stopStatusUpdate clears it.
	 */
	private final ArrayList<WeakReference<ResultCallback<PrinterStatusResponse>>> statusUpdateListeners = new ArrayList<>();

	/**
	 * Registers a weakly referenced status listener; the last cached status, if any, is delivered at once.
	 *
	 * @param printerId:                    sent as arg1 of the request
	 * @param printerStatusUpdateCallback: non-null listener
	 * @return true if the subscription request was sent to the service
	 */
	@Override
	public boolean subscribeToPrinterStatusUpdate(int printerId, ResultCallback<PrinterStatusResponse> printerStatusUpdateCallback) {
		if (printerStatusUpdateCallback == null) {
			log("null listener, skip");
			return false;
		}
		// Duplicates are found by identity; re-registering the same listener returns false and
		// sends no request.
		for (WeakReference<ResultCallback<PrinterStatusResponse>> r : statusUpdateListeners) {
			final ResultCallback<PrinterStatusResponse> rr = r.get();
			if (rr == printerStatusUpdateCallback) {
				log("already listener, skip");
				return false;
			}
		}
		WeakReference<ResultCallback<PrinterStatusResponse>> callbackRef = new WeakReference<>(printerStatusUpdateCallback);
		statusUpdateListeners.add(callbackRef);

		// The last cached status is delivered synchronously, before the subscription request is
		// even sent.
		PrinterStatusResponse cachedResponse = lastPrinterStatusResponse;
		if (cachedResponse != null) {
			printerStatusUpdateCallback.onResult(cachedResponse);
		}

		Message msg = Message.obtain(null, Constants.MESSAGE_SUBSCRIBE_STAT_UPDATE);
		msg.arg1 = printerId; //deviceId
		// Every subscription shares statusUpdateMessenger, so an update for any printer reaches
		// all registered listeners.
		msg.replyTo = statusUpdateMessenger;
		// There is no connection check here; if nothing can be sent the listener stays registered,
		// sendMessage disconnects and false is returned.
		return sendMessage(msg);
	}

	@Override
	public boolean stopStatusUpdate() {
		// Drops every listener and the cached status for all printers, not just one.
		lastPrinterStatusResponse = null;
		statusUpdateListeners.clear();

		Message msg = Message.obtain(null, Constants.MESSAGE_SUBSCRIBE_STAT_UPDATE);
		// Sending MESSAGE_SUBSCRIBE_STAT_UPDATE with no replyTo is how the service is told to stop status updates.
		msg.replyTo = null;
		return sendMessage(msg);
	}

	public boolean getPrinterDescriptors(final ResultCallback<ArrayList<UsbDevDescriptor>> callback) {
		if (!isConnectedToService()) {
			return false;
		}
		Message msg = Message.obtain(null, Constants.MESSAGE_GET_PRINTER_DESCRIPTORS);
		msg.arg1 = 0; // int unused

		msg.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message returnMessage) {
				final int type = returnMessage.what & Constants.MESSAGE_MASK;
				if (type != Constants.MESSAGE_GET_PRINTER_DESCRIPTORS) {
					PrinterProxyImp.this.handleUnexpectedMessage(returnMessage);
					return;
				}

				Bundle data = returnMessage.getData();
				data.setClassLoader(UsbDevDescriptor.class.getClassLoader());
				ArrayList<UsbDevDescriptor> items = data.getParcelableArrayList(Constants.KEY_PRINTERS_ARRAY);

				if (callback != null) {
					callback.onResult(items);
				}
			}
		});

		return sendMessage(msg);
	}
	//END IPrintProxy

	/* PRIVATE */

	private boolean sendMessage(Message msg) {
		// Returns true only when the message was handed to the service messenger without a
		// RemoteException.
		if (msg == null) {
			log("err: null message, skip");
			return false;
		}
		if (mServiceMessenger == null) {
			log("err: null messenger, skip");
			// A missing messenger is treated as a lost service: the proxy disconnects and then
			// tells the connection callback.
			disconnect();
			if (serviceConnectionCallback != null) {
				serviceConnectionCallback.disconnected();
			}
			return false;
		}
		try {
			mServiceMessenger.send(msg);
			return true;
		} catch (RemoteException ex) {
			ex.printStackTrace();
			log("on send exception: disconnecting...");
			// A RemoteException means the service side is gone, so the proxy disconnects the same
			// way as for a missing messenger.
			disconnect();
			if (serviceConnectionCallback != null) {
				serviceConnectionCallback.disconnected();
			}
		}
		return false;
	}

	/**
	 * Handles replies whose type differs from the request. A null message produces a synthetic
	 * response with id -1 and STAT_INTERNAL_ERROR; a MESSAGE_WRONG_COMMAND reply is parsed and
	 * passed to errorHandler; any other type is only logged.
	 */
	private void handleUnexpectedMessage(Message m) {
		if (m == null) {
			log("handleUnexpectedMessage(null)");
			if (errorHandler != null) {
				PrinterResponse res = new PrinterResponse(-1);
				res.setError(PRN.STAT_INTERNAL_ERROR, "null message");
				errorHandler.onResult(res);
			}
			return;
		}
		final int type = m.what & Constants.MESSAGE_MASK;
		if (type == Constants.MESSAGE_WRONG_COMMAND) {
			PrinterResponse res = PrinterResponse.fromMessage(m);
			if (errorHandler != null) {
				errorHandler.onResult(res);
			}
		}
		logm(type, "unexpected response (" + m + ") " + Constants.MessageName(type));
	}

	/**
	 * Most recent status from an END update, replayed to new subscribers and cleared by
	 * stopStatusUpdate.
	 */
	private PrinterStatusResponse lastPrinterStatusResponse = null;
	/**
	 * Created once with the proxy and used as replyTo by every subscription, so status updates
	 * keep arriving on the main looper for as long as the service holds it.
	 */
	private final Messenger statusUpdateMessenger = new Messenger(new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message returnMessage) {
			final int requestStatus = returnMessage.what & Constants.MESSAGE_RESPONSE_MASK;
			final int type = returnMessage.what & Constants.MESSAGE_MASK;
			if (type != Constants.MESSAGE_SUBSCRIBE_STAT_UPDATE) {
				PrinterProxyImp.this.handleUnexpectedMessage(returnMessage);
				return;
			}

			int jobId = returnMessage.arg2;
			switch (requestStatus) {
				// A JOBID stage of a subscription is only logged; listeners hear only about END
				// updates.
				case Constants.MESSAGE_RESPONSE_JOBID:
					log(">> st update: jobScheduled: " + Utils.JobIdString(jobId));
					break;
				case Constants.MESSAGE_RESPONSE_END:
					final PrinterResponse response = PrinterResponse.fromMessage(returnMessage);
				 	// A null parsed response becomes a null status, which is cached, so later
				 	// subscribers get no replay, and which is also passed to every live listener;
				 	// listeners must therefore accept null.
				 	final PrinterStatusResponse r =  response == null ? null :response.printerStatusResponse;
					PrinterProxyImp.this.lastPrinterStatusResponse = r;
					log("Got Update: " + (r == null ? "<null>" : r.debugDescription()));
					for (WeakReference<ResultCallback<PrinterStatusResponse>> w : statusUpdateListeners) {
						final ResultCallback<PrinterStatusResponse> cb = w.get();
						if (cb != null) {
							cb.onResult(r);
						}
					}
					break;
				default:
					log(">> st update: wrong back msg: " + Constants.MessageName(type));
			}
		}
	});

	/**
	 * Clears only the system info and firmware caches; the status cache and the listeners are
	 * reset by stopStatusUpdate.
	 */
	private void cleanupOnDisconnect() {
		systemInfo = null;
		firmwareVersion = null;
	}

	private void log(String s) {
		Log.d("PrinterProxyImp", s);
	}

	private void logm(int msgType, String s) {
		Log.d("PrinterProxyImp", Constants.MessageName(msgType) + " ###: " + s);
	}

	@Override
	public String libVersion() {
		// A fixed string naming this proxy's version, independent of the connected service.
		return "Proxy.3.0.1";
	}
}
