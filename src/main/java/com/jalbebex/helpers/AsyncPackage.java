package com.jalbebex.helpers;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncPackage {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /** Runs the work on a background thread and returns at once. */
    public static void doInBackground(Runnable work) {
        EXECUTOR.execute(work);
    }
}
