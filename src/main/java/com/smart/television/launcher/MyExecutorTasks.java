package com.smart.television.launcher;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Template for a background task. onPreExecute runs on the caller's thread, doInBackground on one
 * worker thread, and onPostExecute on the main thread. The executor is never shut down here, so
 * the owner must call shutdown() to release the thread.
 */
public abstract class MyExecutorTasks {

    private final ExecutorService executors = Executors.newSingleThreadExecutor();

    private void startBackground() {
        onPreExecute();
        this.executors.execute(new Runnable() {
            @Override
            public void run() {
                doInBackground();
                // Update the UI or notify it.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute();
                    }
                });
            }
        });
    }

    /**
     * Task to do in background.
     */
    public abstract void doInBackground();

    /**
     * To start task.
     */
    public void execute() {
        startBackground();
    }

    /**
     * Verifica se o {@link ExecutorService} foi finalizado.
     */
    public boolean isShutdown() {
        return this.executors.isShutdown();
    }

    /**
     * Task to update UI thread from task doInBackground.
     */
    public abstract void onPostExecute();

    /**
     * This task is started on UI thread.
     */
    public abstract void onPreExecute();

    /**
     * Desliga o {@link ExecutorService}.
     */
    public void shutdown() {
        executors.shutdown();
    }
}
