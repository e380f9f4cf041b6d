/*
 * Runs printer jobs one at a time per printer queue, and retries or finishes each job by the
 * result it reports. scheduleTask picks a TaskQueue from the job's PRID, wraps the job in a
 * TaskWrap with a generated id, and the queue hands the head task to a lazily created
 * single-thread executor. When TaskWrap.run ends, it calls back through taskDidPause or
 * taskDidFinish, which clears the running slot and starts the next task, either at once or after
 * repeatDelayMs. Public methods lock the executor first and then the queue, and the tasks' own
 * callbacks take the same locks in the same order.
 */
package com.galvator.boha.usbprinterlib.usbprint;

import android.content.Context;
import android.util.Log;

import com.galvator.boha.usbprinterlib.common.Constants;
import com.galvator.boha.usbprinterlib.common.PRN;
import com.galvator.boha.usbprinterlib.common.PrinterResponse;
import com.galvator.boha.usbprinterlib.common.Utils;
import com.galvator.boha.usbprinterlib.interfaces_private.IConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Task executor
 */

public final class QueueTaskExecutor {

    private final Context context;
    private final USBPrinterManager printerManager;

    /**
     * Each new TaskQueue reads this in its constructor, and every TaskQueue.scheduleTask reads it
     * again, so setConfiguration changes the size limit for later calls.
     */
    private IConfiguration configuration;
    /**
     * Static, so setDebugLevel on any instance switches logging for every executor in the process.
     */
    private static int debugLevel = 0;

    public void setConfiguration(IConfiguration config) {
        this.configuration = config;
    }

    /**
     * Field initializers such as taskQueues run before this body. configuration is assigned before
     * the queues are built because the TaskQueue constructor reads it.
     */
    public QueueTaskExecutor(Context context, USBPrinterManager printerManager, IConfiguration config) {
        this.context = context;
        this.printerManager = printerManager;
        this.configuration = config;

        // Keys 0 and 1 are created here, and getQueue creates any other key from 0 to 7 on first
        // use.
        taskQueues.put(0, new TaskQueue());
        taskQueues.put(1, new TaskQueue());
    }

    private final HashMap<Integer, TaskQueue> taskQueues = new HashMap<>(4);

    public void setDebugLevel(int value) {
        debugLevel = value;
    }

    /**
     * Handed to each TaskQueue's RepeatTimer when the queue is built, so it sets the pause before
     * a recoverable failure is retried.
     */
    private long repeatDelayMs = 1500; // delay before a paused task is retried

    /**
     * Static and guarded by the class lock in generateId, so ids stay unique across all executors
     * until the counter wraps.
     */
    private static volatile int idSeed = 0;

    // job id: PRID in the top bits, running counter below
    private static synchronized int generateId(int PRID) {
        // PRID must fit in 3 bits (0..7); anything else returns JOBID_WRONG_PRID and consumes no
        // counter value.
        if ((PRID & ~0x07) != 0)
            return Constants.JOBID_WRONG_PRID;
        idSeed++;
        // The counter keeps to the low 28 bits, 1 to 0x0FFFFFFF. When it reaches 0x10000000 it
        // restarts at 1, so the PRID bits are never overwritten.
        if ((idSeed & 0xf0000000) != 0) { // improbable corner case
            idSeed = 1;
        }
        // Example: PRID 2 with counter 5 gives 5 | (2 << 28) = 0x20000005, so every id for PRIDs 0
        // to 7 is positive.
        return (idSeed | ((PRID & 0x07) << 28));
    }


    //
    //  Task queue
    //
    private synchronized TaskQueue getQueue(int PRIDorJobId) {
        // The PRID is shifted right by one before masking, so PRIDs 0 and 1 share queue 0, and
        // PRIDs 2 and 3 share queue 1.
        int key = (PRIDorJobId >> 1) & 0x07;
        TaskQueue queue = taskQueues.get(key);
        // This branch creates and stores a queue for any key not yet seen, so the null checks in
        // the callers never see null from here.
        if (null == queue) {
            queue = new TaskQueue();
            taskQueues.put(key, queue);
        }
        return queue;
    }



    //
    //  Schedule
    //
    public synchronized int scheduleTask(IExecutable taskObject) {
        int taskId = Constants.JOBID_UNDEFINED;
        TaskQueue queue = getQueue(taskObject.getPRID());
        if (null == queue)
            return taskId;

        // Returns JOBID_OVERFLOW when the queue is full, or the id of an existing job when the request is
        // merged into it.
        taskId = queue.scheduleTask(taskObject);
        return taskId;
    }

    public synchronized boolean cancelJob(int taskId) {
        // Utils.JobIdToPRID turns the job id back into a PRID, and that PRID selects the queue.
        // Cancelling only flags the job; it is removed when its run ends.
        TaskQueue queue = getQueue(Utils.JobIdToPRID(taskId));
        if (null == queue)
            return false;

        return queue.cancelJob(taskId);
    }

    public synchronized Set<Integer> cancelActiveJob() {
        Set<Integer> cancelledJobs = new HashSet<>(4);
        int t;
        // Each queue gives at most its one running job, so the set holds one id per busy queue.
        // Only positive ids are added.
        for (TaskQueue queue : taskQueues.values()) {
            t = queue.cancelActiveJob();
            if (t > 0)
                cancelledJobs.add(t);
        }

        return cancelledJobs;
    }


    public synchronized void cancelAllJobs() {
        for (TaskQueue queue : taskQueues.values()) {
            queue.cancelAllJobs();
        }
    }


    /**
     * The list comes from the queue's contents, which still hold the running task until it is
     * finalized.
     */
    public synchronized List<Integer> getJobIds(int PRID) {
        TaskQueue taskQueue = getQueue(PRID);
        return (null == taskQueue) ? null : taskQueue.getJobIds();
    }


    // Lifecycle
    public synchronized void shutdown() {
        for (TaskQueue queue : taskQueues.values()) {
            queue.shutdown();
        }
    }

    public synchronized void shutdownNow() {
        // Unlike shutdown, ExecutorService.shutdownNow also interrupts the thread running the
        // current task.
        for (TaskQueue queue : taskQueues.values()) {
            queue.shutdownNow();
        }
    }

    public synchronized int interruptPrinter(int PRID) {
        TaskQueue taskQueue = getQueue(PRID);
        if (null == taskQueue)
            return Constants.JOBID_WRONG_PRID;

        // The returned value is the id of the active job that was cancelled, or JOBID_UNDEFINED if
        // none was running.
        return taskQueue.interruptPrinter(PRID);
    }



    /**
     * Called from TaskWrap.run on the queue's executor thread. It takes the executor lock and then
     * the queue lock, the same order the public methods use.
     */
    private synchronized void taskDidFinish(TaskWrap task) {
        TaskQueue queue = getQueue(task.getPRID());
        if (null == queue) {
            log("Error: taskDidFinish: task has no queue; " + task.debugDescription());
        } else {
            queue.finalizeTask(task);
        }
    }

    /**
     * Reached for a recoverable failure. The task stays queued, and the queue retries after the
     * repeat delay.
     */
    private synchronized void taskDidPause(TaskWrap task) {
        TaskQueue queue = getQueue(task.getPRID());
        if (null == queue) {
            log("Error: taskDidPause: task has no queue; " + task.debugDescription());
        } else {
            queue.pauseTask(task);
        }
    }


    private static void log(String text) {
        if (debugLevel > 0)
            Log.d("Q.T.Executor", text);
    }


    /**
     * One queue of tasks. At most one task runs at a time, tracked in runningTask, and it stays in
     * taskQueue until finalizeTask removes it.
     */
    class TaskQueue {
        /**
         * Created on the first dispatch and set to null by shutdown, so a later dispatch creates a
         * fresh one. It has a single thread, so runs never overlap within a queue.
         */
        private ScheduledExecutorService mExecutor = null;
        /**
         * A nesting counter. Dispatch is blocked while it is above zero, so each setDisabled needs
         * a matching setEnabled.
         */
        private volatile int disabledCount = 0;

        private TaskWrap runningTask = null;
        /**
         * Ordered by compareTo, with the highest priority at the head. Equal priorities have no
         * guaranteed FIFO order.
         */
        private final PriorityBlockingQueue<TaskWrap> taskQueue;

        private ScheduledExecutorService watchdogScheduler = Executors.newScheduledThreadPool(3);

        private final RepeatTimer mRepeatTimer;

        TaskQueue() {
            int queueLimit = configuration.getMaxQueueSize();
            if (queueLimit < 0)
                queueLimit = (1 << 15);

            // The limit is only an initial capacity here, because PriorityBlockingQueue grows on
            // its own. The size check in scheduleTask enforces the limit.
            taskQueue = new PriorityBlockingQueue<>(queueLimit);

            // When the delay passes, the timer runs doExecuteNext on its own thread, which resumes
            // dispatch after a pause.
            mRepeatTimer = new RepeatTimer(repeatDelayMs,
                    new Runnable() {
                        @Override
                        public void run() {
                            doExecuteNext();
                        }
                    });
        }

        synchronized int scheduleTask(IExecutable taskObject) {
            int taskId = Constants.JOBID_UNDEFINED;
            boolean scheduled = false;

            // The limit is checked against the current size, so the queue can hold one more task
            // than getMaxQueueSize; a negative size means no limit. A refused request returns JOBID_OVERFLOW.
            int maxQueueSize = configuration.getMaxQueueSize();
            // Example with a limit of 10: at size 10 a task is still added, making 11; at size 11
            // the next request is refused.
            if (maxQueueSize >= 0 && taskQueue.size() > maxQueueSize) {
                taskId = Constants.JOBID_OVERFLOW;
                // Setting scheduled here only keeps the task out of the add below; the caller
                // still gets JOBID_OVERFLOW.
                scheduled = true;
                TaskWrap activeTask = getActiveTask();
                log("too many tasks " + taskQueue.size()
                        + "; active t.time:" + (null == activeTask ? 0 : activeTask.getRunningTime()));
            } else {
                // Try looking for similar incomplete (queued or running) task; it can be the same as requested or different
                if (taskObject.canMerge()) {
                    // The match may be the running task, because it is still in taskQueue. The
                    // caller then gets that task's id and its callback is appended.
                    TaskWrap existingTask = findTaskSimilarTo(taskObject);
                    if (null != existingTask) {
                        scheduled = true;
                        taskId = existingTask.id;
                        existingTask.addCompletion(taskObject.getJobResultCallback()); // schedule additional completion callback
                    }
                }

                if (!scheduled) {
                    TaskWrap taskWrap = new TaskWrap(taskObject);
                    taskQueue.add(taskWrap);
                    taskId = taskWrap.id;
                    scheduled = true;
                }
            }

            // This runs on the calling thread and starts a task only if none is active, so with a
            // job already running it just returns.
            tryExecuteNext(false);
            return taskId;
        }



        synchronized boolean cancelJob(int taskId) {
            TaskWrap taskWrap = getActiveTask();
            // The active task is checked first. A queued match is only flagged, so it still runs
            // later and is then reported as cancelled.
            if (null != taskWrap && taskWrap.id == taskId) {
                taskWrap.cancel();
                return true;
            }

            for (TaskWrap task : taskQueue) {
                if (task.id == taskId) {
                    task.cancel();
                    return true;
                }
            }
            return false;
        }



        synchronized int cancelActiveJob() {
            TaskWrap activeTask = getActiveTask();
            if (null != activeTask) {
                activeTask.cancel();
                return activeTask.id;
            }

            // The executor's cancelActiveJob only collects positive ids, so this return value is
            // left out of its set.
            return Constants.JOBID_UNDEFINED; // nothing was canceled
        }


        // may call during shutdown
        synchronized void cancelAllJobs() {
            // Cancelled first, so a pending retry cannot start a task after the queue has been
            // cleared.
            mRepeatTimer.cancel();
            // Tasks are signalled before clear() so a task already started on the executor still
            // sees its cancelled flag; the others never run, so their end is reported here.
            for (TaskWrap task : taskQueue) {
                task.cancel();
                // The running task is skipped because its own run reports the end once it returns.
                if (task != runningTask)
                    task.reportCancelled();
            }
            taskQueue.clear();
        }


        /**
         * Not synchronized. The PriorityBlockingQueue iterator walks a snapshot array, so the list
         * reflects the queue when the loop began.
         */
        List<Integer> getJobIds() {
            List<Integer> jobIds = new ArrayList<>(taskQueue.size());
            for (TaskWrap task : taskQueue) {
                jobIds.add(task.id);
            }
            return jobIds;
        }

        // Lifecycle
        synchronized void shutdown() {
            // cancelAllJobs runs only when an executor exists; the repeat timer below is cancelled
            // in every case.
            if (null != mExecutor) {
                cancelAllJobs();
                mExecutor.shutdown();
                mExecutor = null;
            }
            mRepeatTimer.cancel();
        }

        synchronized void shutdownNow() {
            if (null != mExecutor) {
                cancelAllJobs();
                mExecutor.shutdownNow();
                mExecutor = null;
            }
            mRepeatTimer.cancel();
        }

        int interruptPrinter(int PRID) {
            // Disabling first cancels any pending retry and blocks dispatch, so no new task starts
            // while the printer is interrupted. setEnabled then resumes dispatch.
            setDisabled();
            int cancelledJobId = cancelActiveJob();
            printerManager.interruptPrinter(PRID);
            setEnabled();

            return cancelledJobId;
        }

        boolean isBusy() {
            return null != getActiveTask();
        }


        // ============== details ===========================

        // returns a queued task that the given task can be merged into, if any
        private synchronized TaskWrap findTaskSimilarTo(IExecutable taskObject) {
            if (null == taskObject)
                return null;

            // Returns the first mergeable match in iterator order, which is not necessarily
            // priority order.
            for (TaskWrap task : taskQueue) { // all tasks
                if (task.canMergeTask())
                    if (task.isSimilarJob(taskObject)) {
                        return task;
                    }
            }
            return null;
        }


        synchronized void finalizeTask(TaskWrap taskWrap) {
            log("finalizeTask " + taskWrap.debugDescription());
            TaskWrap activeTask = getActiveTask();

            // Only the active task is removed through removeActiveTask, which also frees the
            // running slot for the next dispatch.
            if (activeTask == taskWrap)
                removeActiveTask();
            else {
                // The running slot is left unchanged here, so an unexpected task cannot clear
                // another task's slot.
                taskQueue.remove(taskWrap);
                log("Err:finalizeTask:wrong-task: " + taskWrap.debugDescription());
            }

            tryExecuteNext(false);
        }


        synchronized void pauseTask(TaskWrap taskWrap) {
            log("pauseTask " + taskWrap.debugDescription());
            TaskWrap activeTask = getActiveTask();

            if (activeTask == taskWrap) {
                // The task stays in taskQueue, so the retry's peek picks it again unless a
                // higher-priority task arrived meanwhile.
                nullifyActiveTask();
            } else {
                log("Err:pauseTask:wrong-task: " + taskWrap.debugDescription());
            }

            // The delayed retry starts at most once, because scheduleOnce refuses a request while
            // one is still pending.
            tryExecuteNext(true);
        }

        private synchronized void tryExecuteNext(boolean delayed) {
            if (delayed) {
                mRepeatTimer.scheduleOnce();
            } else {
                doExecuteNext();
            }
        }


        private synchronized void doExecuteNext() {
            // While disabled, dispatch is skipped and waits for setEnabled, which calls
            // tryExecuteNext when the count returns to zero.
            if (isDisabled()) {
                return;
            }

            TaskWrap activeTask = getActiveTask();
            if (null != getActiveTask()) {
                log("tryExecuteNext: skip (has active task #" + (activeTask.id) + ")");
                return;
            }

            // An empty queue gives null, and doExecuteTask then returns without doing anything.
            TaskWrap nextTask = getNextTask();
            doExecuteTask(nextTask);
        }


        private void doExecuteTask(TaskWrap nextTask) {
            if (null == nextTask)
                return;

            if (null == mExecutor) {
                mExecutor = Executors.newSingleThreadScheduledExecutor();
            }

            // Set before scheduling, so a doExecuteNext from another thread sees a busy queue and
            // does not dispatch a second task.
            runningTask = nextTask;
            setWatcdogTimer(nextTask);      // watchdog
            mExecutor.schedule(nextTask, 0, TimeUnit.MILLISECONDS);
        }


        private TaskWrap getActiveTask() {
            return runningTask;
        }


        private void nullifyActiveTask() {
            runningTask = null;
        }


        private TaskWrap getNextTask() {
            // peek, not poll: the task stays queued while running, so merging and cancelAllJobs
            // still find it.
            TaskWrap nextTask = taskQueue.peek();
            return nextTask;
        }


        private void removeActiveTask() {
            if (null != runningTask) {
                taskQueue.remove(runningTask);
                runningTask = null;
            }
        }


        /**
         * Example: two nested interrupts raise the count to 2, the first setEnabled brings it to 1
         * and dispatch stays blocked, and the second brings it to 0 and dispatches.
         */
        synchronized void setDisabled() {
            if (disabledCount < 0) {
                log("setDisabled: was unbalanced call " + disabledCount);
            }

            disabledCount++;
            printerManager.setDisabled();

            // Any pending retry is dropped while disabled; setEnabled dispatches directly instead.
            mRepeatTimer.cancel();
        }

        synchronized void setEnabled() {
            disabledCount--;
            printerManager.setEnabled();

            if (disabledCount < 0) {
                log("setEnabled: unbalanced call " + disabledCount);
            }

            // Only the call that brings the count down to 0 restarts dispatch.
            if (!isDisabled()) {
                tryExecuteNext(false);
            }
        }

        boolean isDisabled() {
            return disabledCount > 0;
        }


// Watchdog -----------------------------------------------------------------------------------------

        private void setWatcdogTimer(TaskWrap taskWrap) {
            if (debugLevel > 0)
                log("wdt disabled always (" + debugLevel + ")");
        }


        /**
         * Flags the task as killed and interrupts its printer while dispatch is blocked. It then
         * waits up to 10 seconds on the task's watchdog future, and the finally block always
         * re-enables the queue.
         */
        final void killTask(TaskWrap taskWrap) {
            if (null == taskWrap) {
                log("WDT: kill task: null task");
                return;
            }

            log("WDT: kill task: " + taskWrap.debugDescription());
            int PRID = taskWrap.taskObject.getPRID();

            setDisabled();
            taskWrap.kill();
            printerManager.interruptPrinter(PRID);

            try {
                log("WDT: get-in");
                Object t = taskWrap.watchdogFuture.get(10, TimeUnit.SECONDS);
                log("WDT: get-out " + t);
            } catch (TimeoutException ex) {
                log("WDT: get-ex1 (TO)" + ex.toString());
            } catch (InterruptedException ex) {
                log("WDT: get-ex2 (IE)" + ex.toString());
            } catch (ExecutionException ex) {
                log("WDT: get-ex3 (EE)" + ex.toString());
            } finally {
                setEnabled();
            }
        }

        private void log(String text) {
            if (debugLevel > 0)
                Log.d("QT.TaskQueue", text);
        }
    }


    /**
     * Wraps one scheduled job. It is the Runnable given to the queue's executor, and it holds the
     * job's id, its callbacks and its timing figures.
     */
    class TaskWrap implements Runnable, Comparable<TaskWrap> {
        /**
         * CopyOnWriteArrayList lets scheduleTask append callbacks while run iterates on the
         * executor thread. A loop already in progress keeps its snapshot and does not see a newly
         * added callback.
         */
        private final List<IExecutable.IExecutorCompletion> completionHandlers = new CopyOnWriteArrayList<>();
        private final int id;
        private final IExecutable taskObject;

        /**
         * Set at each run start; calcRunningTime measures the time since then.
         */
        private long timestamp = 0;
        private long pingStamp = 0;
        private double runningTime = 0;
        private Future<?> watchdogFuture = null;
        private boolean didFinish = false;

        // diagnostics
        private long executeCount = 0;
        private final long createdTimestamp;
        /**
         * Holds the previous run's error code, so a repeated identical failure is not reported
         * again.
         */
        private int lastErrorCode = 0; // diagnostics/ report if changed

        TaskWrap(IExecutable taskObject) {
            this.createdTimestamp = System.currentTimeMillis();

            // The id is generated before setJobId, so taskObject.getJobId in run returns this id.
            this.id = generateId(taskObject.getPRID());
            this.taskObject = taskObject;
            completionHandlers.add(taskObject.getJobResultCallback());
            taskObject.setJobId(this.id);
        }

        public int addCompletion(IExecutable.IExecutorCompletion callback) {
            if (callback != null)
                completionHandlers.add(callback);
            // Returns the number of callbacks after the add; a null callback is skipped but still
            // counted in the size.
            return completionHandlers.size();
        }

        // cancel the watchdog future, if any
        private void finishWatchdogTimer() {
            if (null != watchdogFuture) {
                watchdogFuture.cancel(true); // cancel watchdog
                watchdogFuture = null;
            }
        }

        public synchronized void kill() {
            if (null != taskObject) {
                log("kill");
                taskObject.kill();
            }
        }

        public synchronized void cancel() {
            if (null != taskObject) {
                log("cancel");
                taskObject.cancel();
            }
        }

        public int getPRID() {
            return null == taskObject ? -1 : taskObject.getPRID();
        }

        // ends a task that is dropped before it runs
        void reportCancelled() {
            PrinterResponse resp = new PrinterResponse(getPRID());
            resp.jobId = id;
            resp.markJobCancelled();
            for (IExecutable.IExecutorCompletion cb : completionHandlers) {
                cb.onJobEnded(resp);
            }
        }

        public boolean isSimilarJob(IExecutable other) {
            return null == taskObject ? false : taskObject.isSimilarJob(other);
        }


        public boolean canMergeTask() {
            return null == taskObject ? false : taskObject.canMerge();
        }

        /**
         * Example: started 2500 ms ago gives 2.5; a task that never started gives -1.0.
         */
        private double calcRunningTime() {
            return (0 == timestamp) ? -1.0 : (System.currentTimeMillis() - timestamp) / 1000.0;
        }

        public double getRunningTime() {
            return runningTime;
        }

        long getTimeoutValueMs() {
            // Converts the task's timeout in seconds to milliseconds, for example 2.5 becomes
            // 2500. Without a task object it uses 1000.
            return null == taskObject ? 1000
                    : (long) (taskObject.getTimeoutValue() * 1000.0);
        }


        // update time of current activity
        void ping() {
            pingStamp = System.currentTimeMillis();
        }

        @Override
        public void run() {
            // These values are set again on every run, including retries after a pause.
            ++executeCount;
            timestamp = System.currentTimeMillis();
            pingStamp = timestamp;

            PrinterResponse resp = null;
            Exception thrownEx = null;
            boolean allowRescheduleIfFail = true;

            try {
                resp = PrinterResponse.success(getPRID());
                resp.jobId = taskObject.getJobId();
                for (IExecutable.IExecutorCompletion cb : completionHandlers) { // report start to all notification handlers
                    cb.onJobStarted(resp);
                }

                resp = null; // a failed execution is not reported with the start response
                // If execute throws, resp stays null, and the finally block turns that into an
                // internal-error result.
                resp = taskObject.execute(printerManager);
            } catch (Exception ex) {
                thrownEx = ex;
                resp = null; // also when a start report threw and execute never ran
                ex.printStackTrace();
            } finally {
                // task execution finished ----------------------------
                didFinish = true;
                runningTime = calcRunningTime();
                finishWatchdogTimer();

                // An exception or a null result becomes STAT_INTERNAL_ERROR marked as killed, so it is
                // never retried.
                if (null == resp) {
                    resp = new PrinterResponse(getPRID());
                    resp.setError(PRN.STAT_INTERNAL_ERROR, false, "task execution errror " + thrownEx);
                    resp.markJobKilled();
                }

                // report task execution result
                resp.jobId = id;
                // The killed and cancelled flags are checked after execution and override a
                // recoverable failure, so a flagged job is always finished, not paused.
                if (taskObject.isKilled()) {
                    resp.markJobKilled();
                    allowRescheduleIfFail = false;
                } else if (taskObject.isCancelled()) {
                    resp.markJobCancelled();
                    allowRescheduleIfFail = false;
                }

                // Only a failed, unflagged result that isCanRecover accepts is retried; success
                // and all other cases end the job.
                if (!resp.success && allowRescheduleIfFail && resp.isCanRecover()) {
                    // schedule for delayed execution to restart later
                    taskDidPause(this);

                    // do reports if error code has been changed
                    if (lastErrorCode != resp.errorCode) {
                        // Example: a first failure with code 5 after a last code of 0 is reported,
                        // while a second failure with code 5 is not.
                        for (IExecutable.IExecutorCompletion cb : completionHandlers) {
                            cb.onJobRescheduled(resp);
                        }
                    }
                } else {
                    // task will be destroyed - report
                    taskDidFinish(this);
                    // taskDidFinish already queued the next task on the single executor thread,
                    // but it cannot start until this run returns, so these callbacks come first.
                    for (IExecutable.IExecutorCompletion cb : completionHandlers) { // report to all notification handlers
                        cb.onJobEnded(resp);
                    }
                }

                // Stored after the reports, so the next retry compares against this run's code.
                lastErrorCode = resp.errorCode;
            }
        }


        @Override
        public int compareTo(TaskWrap other) {
            // The operands are reversed to reverse the natural order, so the task with the larger
            // priority value sorts first and becomes the queue head.
            return other.taskObject.getPriority().compareTo(this.taskObject.getPriority()); // larger value is higher priority
        }

        public String debugDescription() {
            String info = "TSK:" + Utils.JobIdString(id)
                    + String.format(" [%d, %d]  %2.2fs ", executeCount, completionHandlers.size(), runningTime);
            // flags
            info += taskObject.isKilled() ? "<killed>" : taskObject.isCancelled() ? "<cancelled>" : "";
            info += " <" + taskObject.getClass().getSimpleName() + ">";

            return info;
        }

        private void log(String text) {
            // Unlike the other log methods, this one ignores debugLevel and always writes to the
            // log.
            Log.d("TaskWrap", Utils.JobIdString(id) + ": " + text);
        }
    }
}
