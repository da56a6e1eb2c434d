/*
 * Runs one task per start command on a single background thread. The intent's action picks the
 * task from the provider, its extras go to doTask, and stopSelf(startId) follows each task. Tasks
 * therefore run one at a time, in the order they arrive.
 */
package com.renretra.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.renretra.core.Logger;
import com.renretra.task.TaskProvider;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the task that the intent's action names, with the intent's extras, off the main thread
 */
public class TaskService extends Service {

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        executor.execute(() -> {
            try {
                TaskProvider.get().createTask(getApplicationContext(), intent.getAction()).doTask(intent.getExtras());
            } catch (Exception e) {
                Logger.error(e.getMessage(), e);
            } finally {
                // stopSelf(startId) stops the service only if no newer start has arrived, so tasks
                // still queued keep it alive.
                stopSelf(startId);
            }
        });
        // The system won't restart the service after the process is killed, so queued tasks are
        // lost then.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // shutdown lets already queued tasks finish but accepts no new ones.
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
