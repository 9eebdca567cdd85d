/*
 * Runs posted tasks one at a time, in posting order, on a single lazily created executor thread,
 * and tears that executor down once no work is left. postTask raises a pending count under the
 * class lock and creates the executor when none exists; the thread factory records the new thread
 * in the static eventThread field. Each wrapped task lowers the count when it finishes, and the
 * one that brings it to zero shuts the executor down and clears both statics. The next post then
 * starts a new executor and thread. runOnEventThread uses isEventThread to run work inline when it
 * is already on that thread.
 */
package app.events;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Thread that runs queued tasks in order on a single shared event thread.
 **/
public class EventThread extends Thread
{
    public EventThread(Runnable runnable) {
        super(runnable);
    }

    public static final Logger logger = Logger.getLogger(EventThread.class.getName());

    public static EventThread eventThread;
    public static EventThread getEventThread() {
        return eventThread;
    }
    public static EventThread setEventThread(EventThread eventThread) {
        return EventThread.eventThread = eventThread;
    }

    public static Logger getLogger() {
        return logger;
    }

    /**
     * The new thread is stored as the current event thread, which isEventThread compares against.
     * Its daemon flag is copied from the thread that calls execute on a fresh executor.
     */
    public static final ThreadFactory threadFactory = new ThreadFactory()
    {
        @Override
        public Thread newThread(final Runnable r) {
            setEventThread(new EventThread(r));
            getEventThread().setName("EventThread");
            getEventThread().setDaemon(Thread.currentThread().isDaemon());
            return getEventThread();
        }
    };


    /**
     * Counts tasks that have been posted but have not finished. postTask and its wrapper change it
     * only while holding the EventThread class lock.
     */
    public static int pendingTasks = 0;
    public static int getPendingTasks() {
        return pendingTasks;
    }
    /**
     * This is a post-decrement, so it returns the count before the decrement; the last finishing
     * task sees 1 returned and 0 stored.
     */
    public static int decrementPending() {
        return pendingTasks--;
    }

    public static ExecutorService executor;
    public static ExecutorService getExecutor() {
        return executor;
    }
    public static ExecutorService setExecutor(ExecutorService executor) {
        return EventThread.executor = executor;
    }


    /**
     * A call made from the event thread runs immediately instead of being queued behind the task
     * that is currently running.
     */
    public static void runOnEventThread(Runnable r)
    {
        if (isEventThread())
            r.run();
        else
            postTask(r);
    }

    /**
     * Returns {@code true} if the calling thread is an event thread.
     **/
    public static boolean isEventThread()
    {
        return Thread.currentThread() == eventThread;
    }

    /** Queues the {@code task} on the event thread; the executor shuts down once no tasks are pending. **/
    public static void postTask(final Runnable task)
    {
        // The count is raised before the lock is released, so a finishing task cannot reach zero
        // and shut down the captured executor before execute is called.
        ExecutorService currentExecutor;
        synchronized (EventThread.class)
        {
            pendingTasks += 1;
            if (executor == null)
                executor = Executors.newSingleThreadExecutor(threadFactory);
            currentExecutor = executor;
        }
        currentExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try
                {
                    task.run();
                }
                catch (Throwable t) {
                    // The exception is rethrown after logging, and the finally block still runs,
                    // so the pending count stays balanced.
                    getLogger().log(Level.SEVERE, "Task threw exception", t);
                    throw t;
                }
                finally {
                    // For example, posting A and B gives a count of 2, finishing A leaves 1, and
                    // finishing B leaves 0, which shuts the executor down and nulls the executor
                    // and thread fields.
                    synchronized (EventThread.class) {
                        decrementPending();
                        if (getPendingTasks() == 0)
                        {
                            getExecutor().shutdown();
                            setExecutor(null);
                            setEventThread(null);
                        }
                    }
                }
            }
        });
    }
}
