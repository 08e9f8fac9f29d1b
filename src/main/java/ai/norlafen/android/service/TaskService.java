/*
 * Headless JS service that turns itself into a foreground service on every start command. It
 * creates its notification channel and posts a low-importance notification before handing the
 * intent to the base class. This lets it be started with startForegroundService.
 */
package ai.norlafen.android.service;

import ai.norlafen.android.R;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;

import com.facebook.react.HeadlessJsTaskService;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;

/**
 * Headless JS service, started in the foreground. A null task config means no JS task runs for the intent.
 */
public class TaskService extends HeadlessJsTaskService {
    /**
     * Channel id shared by the channel creation and the notification builder; both must use the
     * same value.
     */
    private static final String CHANNEL_ID = "task_service";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Creating a channel that already exists does not make a second one, so running this on
        // every start is harmless.
        getSystemService(NotificationManager.class).createNotificationChannel(
                new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        // The notification id must not be zero for startForeground; id 1 is reused, so repeated
        // starts update the same notification.
        startForeground(1, new Notification.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name))
                .setSmallIcon(R.drawable.ic_notification)
                .build());
        // The base class decides what to run from getTaskConfig, which here yields null.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected HeadlessJsTaskConfig getTaskConfig(Intent intent) {
        return null;
    }
}
