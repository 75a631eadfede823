/*
 * Queues requests, sends them one by one on a single worker thread, and reports each one to its
 * listener on the main thread. executeRequest adds to a static pending list, executeTasks moves
 * the ready ones to the executor in list order, and executeImmediate skips the list. The worker
 * waits on a latch until the main-thread report has run, so what one reply's handler stores is in
 * place before the next request builds its body.
 */
package com.w3i.offerwall.communication;

import android.os.Handler;
import android.os.Looper;

import com.w3i.advertiser.NetworkConnectionManager;
import com.w3i.common.Log;
import com.w3i.common.OnRequestCompletedListener;
import com.w3i.common.Request;
import com.w3i.common.Response;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs requests one at a time, in the order given, on a worker thread, and reports each to its
 * listener on the main thread. The next request waits until that report is done, so a request's
 * body sees what the reports before it stored (the session above all).
 */
public class AsyncTaskManager {

    /**
     * One manager at a time; release clears it, so getInstance then builds a new manager with a
     * fresh executor.
     */
    private static AsyncTaskManager instance = null;
    /** Requests given to executeRequest that have not been started yet. */
    private static final List<Request> pending = new ArrayList<Request>();

    /**
     * One thread with an unbounded FIFO queue: runnables run one at a time, in the order they were
     * submitted.
     */
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0L,
            TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private AsyncTaskManager() {
    }

    public static synchronized AsyncTaskManager getInstance() {
        if (instance == null) {
            instance = new AsyncTaskManager();
        }
        return instance;
    }

    /**
     * Queues the request and starts every queued request that is ready to run.
     */
    public void executeRequest(Request request) {
        synchronized (pending) {
            pending.add(request);
        }
        executeTasks();
    }

    /**
     * Starts the queued requests whose shouldExecute answers true; the others stay queued.
     */
    public void executeTasks() {
        synchronized (pending) {
            Iterator<Request> it = pending.iterator();
            while (it.hasNext()) {
                Request request = it.next();
                // A request answering false keeps its place in the list and is asked again on the
                // next executeTasks.
                if (request.shouldExecute()) {
                    it.remove();
                    // Only enqueues on the executor, so the pending lock is never held across a
                    // network call.
                    executeImmediate(request);
                }
            }
        }
    }

    /**
     * Starts the request after those already started, without the queue.
     */
    public void executeImmediate(final Request request) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                runRequest(request);
            }
        });
    }

    private void runRequest(final Request request) {
        Response response = null;
        try {
            // The body is built here, on the worker, so it reads the state left by every earlier
            // report; an exception here leaves response null and is reported as a failure.
            request.generateRequest();
            response = NetworkConnectionManager.execute(request);
        } catch (Exception e) {
            Log.e("AsyncTaskManager: " + request.getRequestType() + " could not be sent", e);
        }

        final OnRequestCompletedListener listener = request.getListener();
        if (listener == null) {
            return;
        }

        final Response result = response;
        // The wait below keeps the worker from starting the next request until the listener has
        // returned.
        final CountDownLatch reported = new CountDownLatch(1);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.requestCompleted(result != null, result);
                } finally {
                    reported.countDown();
                }
            }
        });

        try {
            reported.await();
        } catch (InterruptedException e) {
            // An interrupt, as from release(true), ends the wait early; the flag is set again so
            // the executor sees it.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Drops the queued requests and those started but not yet running. Their listeners are not
     * called.
     */
    public static void cancelRequests() {
        synchronized (pending) {
            pending.clear();
        }
        // Clears only runnables still waiting; the one already running still sends and reports.
        synchronized (AsyncTaskManager.class) {
            if (instance != null) {
                instance.executor.getQueue().clear();
            }
        }
    }

    public void release() {
        release(true);
    }

    /**
     * Stops the worker: at once (dropping what waits and interrupting what runs), or, when now is
     * false, after the requests already started. The next getInstance makes a new manager.
     */
    public void release(boolean now) {
        if (now) {
            // shutdownNow empties the queue and interrupts the worker, which ends a report wait
            // early.
            executor.shutdownNow();
        } else {
            executor.shutdown();
        }
        synchronized (AsyncTaskManager.class) {
            // Clears the singleton only if it is still this object, so releasing an older manager
            // never drops a newer one.
            if (instance == this) {
                instance = null;
            }
        }
    }
}
