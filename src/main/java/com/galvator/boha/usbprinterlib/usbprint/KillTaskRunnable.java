package com.galvator.boha.usbprinterlib.usbprint;

// runs killTask for the given task on its queue
class KillTaskRunnable implements Runnable {
    final QueueTaskExecutor.TaskQueue queue;
    final QueueTaskExecutor.TaskWrap taskWrap;

    KillTaskRunnable(QueueTaskExecutor.TaskQueue queue, QueueTaskExecutor.TaskWrap taskWrap) {
        this.queue = queue;
        this.taskWrap = taskWrap;
    }

    @Override
    public void run() {
        this.queue.killTask(this.taskWrap);
    }

}
