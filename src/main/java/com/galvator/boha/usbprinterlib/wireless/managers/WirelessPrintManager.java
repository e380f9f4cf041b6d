/*
 * Keeps a queue of wireless print jobs and feeds it, one job at a time, to a WirelessScheduler
 * that runs each job on its own worker thread. Jobs enter through scheduleJob, which assigns ids,
 * drops duplicates and offers the queue head to the scheduler at once. A one-second timer offers
 * the head again, so a job refused while the scheduler is busy gets retried. The scheduler reports
 * start and end through the JobStatusListener callbacks on the main thread, and those callbacks
 * are what take jobs out of the queue. Discovery events from NetServiceManager trigger status
 * jobs, whose results go back to NetServiceManager and feed the mech lists in listAllPrinters.
 */
package com.galvator.boha.usbprinterlib.wireless.managers;

import android.content.Context;
import android.util.Log;

import com.galvator.boha.usbprinterlib.common.Constants;
import com.galvator.boha.usbprinterlib.common.PRN;
import com.galvator.boha.usbprinterlib.common.PrinterProperties;
import com.galvator.boha.usbprinterlib.interfaces.IWirelessConfig;
import com.galvator.boha.usbprinterlib.interfaces_private.IConfiguration;
import com.galvator.boha.usbprinterlib.interfaces_private.IPrintManager;
import com.galvator.boha.usbprinterlib.printerInfo.DeviceInfo;
import com.galvator.boha.usbprinterlib.printerInfo.DeviceMechInfo;
import com.galvator.boha.usbprinterlib.status.PrinterMechStatus;
import com.galvator.boha.usbprinterlib.toremove.IPrinterState;
import com.galvator.boha.usbprinterlib.toremove.PrinterState;
import com.galvator.boha.usbprinterlib.usbprint.IExecutable;
import com.galvator.boha.usbprinterlib.wireless.interaface.IJobExecutable;
import com.galvator.boha.usbprinterlib.wireless.job.PDataJob_PSStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class WirelessPrintManager implements IPrintManager.Wireless, WirelessScheduler.JobStatusListener
{
    /**
     * The same instance is returned by getPrinterProperties for every printer id and is passed to
     * every DeviceInfo that listAllPrinters builds.
     */
    public static final PrinterProperties PRINTER_PROPERTIES = new PrinterProperties(300, 300, 864);
    /**
     * Each tick of this one-second timer calls tryStartNextJob, so a head job that the busy
     * scheduler refused is offered again within about a second.
     */
    private final long TimerPeriod = 1 * 1000L;
    private final int MaxQueueSize = 100;

    private final Context context;
    /**
     * The timer thread reads this list while main-thread callbacks remove from it, so it is a
     * copy-on-write list. The running job stays at the head until a listener callback removes it.
     */
    private final CopyOnWriteArrayList<IJobExecutable> jobQueue;
    /**
     * True from runSchedulerTimer until stopSchedulerTimer.
     */
    private boolean isRunning = false;
    private IConfiguration configuration;
    private Timer schedulerTimer = null;

    private INetServiceManager netServiceManager;
    private AtomicInteger idGenerator = new AtomicInteger(0);
    private WirelessScheduler scheduler = null;
    private int debugLevel = 0;

    public WirelessPrintManager(Context context, IConfiguration config) {
        super();
        this.context = context;
        this.configuration = config;
        this.jobQueue = new CopyOnWriteArrayList<>();
        // When a service is found, a status job is queued for its id and the queue head is offered
        // to the scheduler.
        this.netServiceManager = new NetServiceManager(context, new IConnectionCallback() {
            @Override
            public void didFindService(NetServiceDescriptor service) {
                WirelessPrintManager.log("*didFindService: " + service);
                requestStatus(service.id);
                tryStartNextJob();
            }

            @Override
            public void didLoseService(NetServiceDescriptor service) {
                WirelessPrintManager.log("*didLoseService: " + service);
            }

            @Override
            public void didUpdateService(NetServiceDescriptor serviceDescriptor) {
                WirelessPrintManager.log("*didUpdateService: " + serviceDescriptor);
            }
        });

        // Enabling the scheduler here starts its worker thread before startManager is called; the
        // worker waits until a job is added.
        this.scheduler = new WirelessScheduler(context, this.netServiceManager);
        this.scheduler.setEnabled(true);
        this.scheduler.setJobStatusListener(this);
    }

    @Override
    public int scheduleJob(IExecutable printJob) {
        return 0;
    }

    @Override
    public int scheduleJob(IJobExecutable job) {
        if (null == job) {
            return Constants.JOBID_UNDEFINED;
        }

        // The check uses MaxQueueSize - 1, so the queue holds at most 99 jobs; the 100th returns
        // JOBID_OVERFLOW.
        if (jobQueue.size() >= MaxQueueSize - 1) {
            return Constants.JOBID_OVERFLOW;
        }

        // A job counts as a duplicate if it is the same instance as a queued job, or if it has the
        // same class, the same PRID and the same callback object. For example, two status jobs for
        // PRID 5 that share one callback yield one queued job and the same id.
        for (IJobExecutable eq : jobQueue) {
            if (eq == job) {
                return eq.getJobId();
            }

            boolean equalDevice = (eq.getPRID() == job.getPRID());
            if (eq.getClass().equals(job.getClass()) && equalDevice) {
                // job of same type, but for different devices are allowed
                IJobExecutable.IExecutorCompletionWi onCompletion = job.getJobResultCallback();
                if (onCompletion == eq.getJobResultCallback()) {
                    return eq.getJobId();
                }
            }
        }

        // Ids start at 0 and only increase; JOBID_UNDEFINED and JOBID_OVERFLOW are error codes, so
        // they never clash with a real id.
        job.setJobId(idGenerator.getAndIncrement());
        // enqueueJob already offers the head to the scheduler, so the job may be handed over
        // before onJobScheduled runs.
        enqueueJob(job);
        job.onJobScheduled();
        return job.getJobId();
    }

    @Override
    public int interruptPrinter(int i) {
        return 0;
    }

    @Override
    public void cancelAllJobs() {
        // The scheduler's current job is cancelled first. The queue is then copied and cleared
        // before each copied job's cancel runs.
        scheduler.cancelJob();
        if (jobQueue.size() <= 0) {
            return;
        }

        Object[] items = jobQueue.toArray();
        jobQueue.clear();
        if (items == null || items.length == 0) {
            return;
        }

        for (Object obj : items) {
            ((IJobExecutable)obj).cancel();
        }
    }

    @Override
    public boolean cancelJob(int id) {
        IJobExecutable found = null;
        for (IJobExecutable job: jobQueue) {
            if (id == job.getJobId()) {
                found = job;
                break;
            }
        }

        boolean isCancelled = false;
        if (found != null) {
            jobQueue.remove(found);
            found.cancel();
            isCancelled = true;
        }

        if (id == scheduler.getJobId()) {
            scheduler.cancelJob();
            isCancelled = true;
        }

        log("cancelJobId:" + id + ": " + isCancelled);
        return isCancelled;
    }

    @Override
    public void setConfiguration(IConfiguration config) {
        this.configuration = config;
    }

    @Override
    public void setDebugLevel(int level) {
        NetServiceManager.setDebugLevel(level);
        debugLevel = level;
    }

    @Override
    public void startManager(IWirelessConfig config) {
        if (isRunning) {
            stopSchedulerTimer();
        }

        runSchedulerTimer();
        netServiceManager.startBrowse(config);
        scheduler.networkDidUpdate();
    }

    @Override
    public void stopManager() {
        stopSchedulerTimer();
        netServiceManager.stopBrowse();
    }

    @Override
    public void onDestroy() {
        // stopManager runs first because it calls netServiceManager, which is nulled below.
        stopManager();
        if (netServiceManager != null) {
            netServiceManager.onDestroy();
            netServiceManager = null;
        }
        if (scheduler != null) {
            scheduler.setEnabled(false);
            scheduler = null;
        }
        if (jobQueue != null) {
            jobQueue.clear();
        }
        configuration = null;
    }

    @Override
    public IPrinterState getPrinterState(int i) {
        PrinterState ps = new PrinterState(i);
        ps.setJobIds(getJobIds(i));
        ps.setState(IPrinterState.State.Ready);
        return ps;
    }

    @Override
    public List<Integer> getJobIds(int printerId) {
        ArrayList<Integer> next = new ArrayList<>(10);
        for(IJobExecutable job : jobQueue) {
            if (printerId == job.getPRID()) {
                // found job for specified printer
                next.add(job.getJobId());
            }
        }

        return next;
    }

    @Override
    public PrinterProperties getPrinterProperties(int i) {
        return PRINTER_PROPERTIES;
    }

    @Override
    public ArrayList<DeviceInfo> listAllPrinters() {
        // In Predefined wireless mode no printers are listed. Otherwise each resolved service is
        // listed, including lost ones, which get isResolved false.
        if (configuration != null) {
            IWirelessConfig wifi = configuration.getWirelessConfig();
            if (wifi != null && wifi.getMode() == IWirelessConfig.Mode.Predefined) {
                return new ArrayList<>();
            }
        }

        ArrayList<DeviceInfo> next = new ArrayList<>();
        Iterable<NetServiceDescriptor> printers = netServiceManager.getResolvedServices();
        for (NetServiceDescriptor item : printers) {
            int prid = item.id;
            DeviceInfo di = DeviceInfo.createWireless(PRINTER_PROPERTIES, item.getServiceName());
            next.add(di);
            di.location = item.getLocationInfo();
            di.isResolved = item.isResolved() && !item.isLost();
            di.host = item.getIP();
            ArrayList<DeviceMechInfo> mi = new ArrayList<>();
            di.allMechInfo = mi;

            // Mech entries come from the last status job's list when one exists; otherwise they
            // are generated from the service's mech count.
            int nbrOfMech = item.getMechCount();
            PDataJob_PSStatus status = item.getLastStatus();
            List<PrinterMechStatus> mechStatuses = status == null ? null : status.getPrinterStatusList();
            if (mechStatuses != null) {
                // we have info about mech statuses

                for (PrinterMechStatus ps : mechStatuses) {

                    // the two low bits of PRID encode the mech position
                    int pos = ps.PRID & 3;
                    // For example, PRID 13 gives 13 & 3 = 1, which is Left. Both 2 and 3 map to
                    // Single.
                    DeviceInfo.MechPosition mechPosition = null;

                    switch (pos) {
                        case 0: { mechPosition = DeviceInfo.MechPosition.Right; break; }
                        case 1: { mechPosition = DeviceInfo.MechPosition.Left; break; }
                        case 2: { mechPosition = DeviceInfo.MechPosition.Single; break; }
                        case 3: { mechPosition = DeviceInfo.MechPosition.Single; break; }
                    }

                    DeviceMechInfo dmi = new DeviceMechInfo(ps.PRID, mechPosition);
                    mi.add(dmi);
                }
            } else {
                // use generated mechanism statuses
                for(int k = 0; k < nbrOfMech; ++k) {
                    DeviceInfo.MechPosition mechPosition = null;
                    switch (k) {
                        case 0: { mechPosition = DeviceInfo.MechPosition.Right; break; }
                        case 1: { mechPosition = DeviceInfo.MechPosition.Left; break; }
                        case 2: { mechPosition = DeviceInfo.MechPosition.Single; break; }
                        case 3: { mechPosition = DeviceInfo.MechPosition.Single; break; }
                    }

                    // Generated ids count up from the service id. For example, id 20 with two
                    // mechs gives 20 Right and 21 Left. Any k above 3 keeps a null position.
                    DeviceMechInfo dmi = new DeviceMechInfo(prid + k, mechPosition);
                    mi.add(dmi);
                }
            }
        }

        return next;
    }

    @Override
    public NetServiceDescriptor getNetServiceDescriptor(int prid) {
        return netServiceManager.getNetServiceDescriptor(prid);
    }

    private void stopSchedulerTimer() {
        isRunning = false;
        if (schedulerTimer != null) {
            schedulerTimer.cancel();
            schedulerTimer = null;
        }
    }

    private void runSchedulerTimer() {
        isRunning = true;
        schedulerTimer = new Timer();
        // The first run comes after one period, not at once. The task runs on the Timer's own
        // background thread.
        schedulerTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                tryStartNextJob();
            }
        }, TimerPeriod, TimerPeriod);

    }

    private void enqueueJob(IJobExecutable job) {
        if (job != null) {
            jobQueue.add(job);
            log("enqueueJob: id:"+job.getJobId() + " [" + jobQueue.size() + "]");
            tryStartNextJob();
        }
    }

    private static void log(String text) {
        Log.d("WirelessPrintManager", text);
    }

    @Override
    public void jobDidStart(IJobExecutable job) {
        log("j-start:"+job.debugDescription());
    }

    @Override
    public void jobDidEndSuccess(IJobExecutable job) {
        log("j-end-ok:"+job.debugDescription());
        // Once the job is removed, the next tick offers the new head to the scheduler.
        jobQueue.remove(job);
    }

    @Override
    public void jobDidEndError(IJobExecutable job) {
        log("j-end-err:"+job.debugDescription());
        jobQueue.remove(job);

        // STAT_NO_PRINTER drops the job without rescheduling, whatever shouldRescheduleAfterError
        // says.
        if (job.getErrorCode() == PRN.STAT_NO_PRINTER) {
            log("mech is absent, remove job");
            return;
        }

        // default handling
        if (job.shouldRescheduleAfterError()) {
            // A rescheduled job goes back at the tail, so other jobs run first. For example, if A
            // fails in queue [A, B], the queue becomes [B, A].
            jobQueue.add(job);
        }
    }

    @Override
    public void jobDidCancel(IJobExecutable job) {
        log("j-cancel:" + job.debugDescription());
        jobQueue.remove(job);
    }

    private void tryStartNextJob(){
        // One snapshot, as the callbacks on the main thread may empty the queue meanwhile.
        Object[] queued = jobQueue.toArray();
        if (queued.length == 0) {
            return;
        }

        // Only the head is offered. If addJob returns false because the scheduler is busy or
        // disabled, that is ignored and the next timer tick tries again.
        IJobExecutable next = (IJobExecutable)queued[0];

        if (next == null) {
            return;
        }

        scheduler.addJob(next);
    }

    private void requestStatus(int prid) {
        scheduleJob(createStatusJob(prid));
    }

    private final PDataJob_PSStatus createStatusJob(int prid) {
        final PDataJob_PSStatus statJob = new PDataJob_PSStatus(prid);
        // The callback captures statJob. End, offline and not-ready outcomes all pass the job to
        // onStatusDidUpdate, so NetServiceManager sees the outcome in every one of these cases.
        statJob.setJobResultCallback(new IJobExecutable.IExecutorCompletionWi() {
            @Override
            public void onJobStarted(int jobId) {
                WirelessPrintManager.log("--Stat.Started " + jobId);
            }

            @Override
            public void onJobEnded(int jobId) {
                onStatusDidUpdate(statJob);
            }

            @Override
            public void onJobRescheduled(int jobId) {
                WirelessPrintManager.log("--Stat.Rescheduled " + jobId);
            }

            @Override
            public void onJobPrinterOffline(int jobId) {
                onStatusDidUpdate(statJob);
            }

            @Override
            public void onJobPrinterNotReady(int jobId) {
                onStatusDidUpdate(statJob);
            }

            @Override
            public void onJobConnected(int jobId) {

            }
        });
        return statJob;
    }

    private void onStatusDidUpdate(PDataJob_PSStatus statJob) {
        // The PRID is logged as four hex digits; for example, 26 is logged as #001a.
        log("onStatusDidUpdate " + String.format("#%04x", statJob.getPRID()));
        netServiceManager.onStatusDidUpdate(statJob);
    }
}
