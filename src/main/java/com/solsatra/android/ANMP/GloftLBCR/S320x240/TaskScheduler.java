/*
 * Runs download tasks on three fixed worker and slot pairs, with waiting tasks held in a FIFO
 * queue. Each process() call first moves queued tasks into free slots and binds each slot's
 * worker, then advances every bound slot. States 1 and 2 start the download and become 3, and a
 * slot in state 3 moves to 7 once its download is no longer in progress. init() must run before
 * process(); calling it again keeps the workers but replaces the queue, dropping tasks not yet
 * dispatched.
 */
package com.solsatra.android.ANMP.GloftLBCR.S320x240;

import java.util.Vector;

public final class TaskScheduler {
    private static Downloader[] workers = null;
    private static TaskSlot[] slots = null;
    private static Vector pendingQueue;

    public static void init() {
        if (workers == null) {
            workers = new Downloader[3];
            slots = new TaskSlot[3];
            for (int i = 0; i < 3; i++) {
                workers[i] = new Downloader(false);
                slots[i] = new TaskSlot();
            }
        }
        pendingQueue = new Vector();
    }

    /**
     * Slots without a bound downloader are left untouched.
     */
    public static void process(int i) {
        dispatchQueued();
        for (int index = 0; index < 3; index++) {
            TaskSlot taskSlot = slots[index];
            if (taskSlot.downloader != null) {
                switch (taskSlot.state) {
                    case 1:
                    case 2:
                        taskSlot.downloader.start(taskSlot.param1, taskSlot.param2, taskSlot.param3);
                        taskSlot.state = 3;
                        break;
                    case 3:
                        if (!taskSlot.downloader.isInProgress()) {
                            if (!(taskSlot.listener == null || taskSlot.downloader == null)) {
                                android.support.v4.a.n listener = taskSlot.listener;
                                int fileIndex = taskSlot.downloader.fileIndex;
                                String fileName = taskSlot.downloader.fileName;
                            }
                            taskSlot.state = 7;
                            break;
                        }
                        break;
                }
            }
        }
    }

    // Returns the index of the first free slot, or -1 when all slots are busy.
    private static synchronized int findFreeSlot() {
        int i = 0;
        while (i < 3) {
            if (slots[i].isFree()) {
                return i;
            }
            i++;
        }
        i = -1;
        return i;
    }

    /**
     * Copies the head task's parameters, listener, extra data and state into the first free slot
     * and binds that slot's worker. This repeats until the queue is empty, the head is null or no
     * slot is free, and the head is removed only after it has been copied.
     */
    private static synchronized void dispatchQueued() {
        while (true) {
            int freeSlot = findFreeSlot();
            if (pendingQueue.size() <= 0) {
                break;
            }
            TaskSlot taskSlot = (TaskSlot) pendingQueue.elementAt(0);
            if (freeSlot == -1 || taskSlot == null) {
                break;
            }
            Downloader downloader = workers[freeSlot];
            TaskSlot taskSlot2 = slots[freeSlot];
            taskSlot2.param1 = taskSlot.param1;
            taskSlot2.param2 = taskSlot.param2;
            taskSlot2.param3 = taskSlot.param3;
            taskSlot2.listener = taskSlot.listener;
            taskSlot2.extra = taskSlot.extra;
            taskSlot2.state = taskSlot.state;
            taskSlot2.downloader = downloader;
            pendingQueue.removeElementAt(0);
        }
    }
}
