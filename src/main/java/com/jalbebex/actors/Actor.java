package com.jalbebex.actors;

import android.os.Handler;
import android.os.Looper;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A minimal actor: messages are handled one at a time, in the order they were sent, off the main
 * thread. Each actor drains its own mailbox on a thread of a shared cached pool, so actors may
 * block on each other, and idle actors hold no thread.
 */
public abstract class Actor {

    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "actor");
        t.setDaemon(true);
        return t;
    });

    /** The actor whose message the current thread is handling. */
    private static final ThreadLocal<Actor> CURRENT = new ThreadLocal<>();

    private final Queue<Runnable> mailbox = new ArrayDeque<>();

    private boolean draining;

    /**
     * Handles one message. The returned value completes the future that {@link #send} gave the
     * sender; a returned future is handed back as it is.
     */
    public abstract Object receive(Object m) throws Exception;

    /**
     * Queues a message. A message an actor sends to itself while handling another is handled at
     * once, so that waiting on its reply does not block the actor forever.
     */
    public ListenableFuture<Object> send(final Object m) {
        final SettableFuture<Object> future = SettableFuture.create();
        if (CURRENT.get() == this) {
            deliver(m, future);
            return future;
        }
        synchronized (mailbox) {
            mailbox.add(() -> deliver(m, future));
            if (!draining) {
                draining = true;
                POOL.execute(this::drain);
            }
        }
        return future;
    }

    private void drain() {
        CURRENT.set(this);
        try {
            while (true) {
                Runnable next;
                synchronized (mailbox) {
                    next = mailbox.poll();
                    if (next == null) {
                        draining = false;
                        return;
                    }
                }
                next.run();
            }
        } finally {
            CURRENT.remove();
        }
    }

    private void deliver(Object m, SettableFuture<Object> future) {
        try {
            future.set(receive(m));
        } catch (Throwable t) {
            ActorExecutionException error = new ActorExecutionException(t);
            try {
                rescue(error);
                future.set(null);
            } catch (Throwable rethrown) {
                future.setException(rethrown);
            }
        }
    }

    /**
     * Called when receive throws. This base handling rethrows, so the sender's future fails with
     * the error; an override that returns normally keeps the sender's result null.
     */
    public void rescue(ActorExecutionException error) {
        throw error;
    }

    /** A future for a value someone else completes later. */
    public <T> SettableFuture<T> promise() {
        return SettableFuture.create();
    }

    /** Posts the block to the main thread and returns without waiting for it. */
    public void runOnMainThread(Runnable block) {
        new Handler(Looper.getMainLooper()).post(block);
    }
}
