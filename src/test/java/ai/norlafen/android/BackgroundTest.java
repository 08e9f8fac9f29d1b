/*
 * Checks the app's background start-up. A boot broadcast to ServiceStarter starts TaskService, and
 * also the autofill service only when autofill is enabled. TaskService runs in the foreground with
 * the app's notification and is not sticky, and the React Native host is built but cannot get past
 * loading native libraries on the JVM.
 */
package ai.norlafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import ai.norlafen.android.newarchitecture.MainApplicationReactNativeHost;
import ai.norlafen.android.service.NorlafenAutofillService;
import ai.norlafen.android.service.ServiceStarter;
import ai.norlafen.android.service.TaskService;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.view.autofill.AutofillManager;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.config.ReactFeatureFlags;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;

public class BackgroundTest extends AppTestBase {

    @Test
    public void bootBroadcastStartsTaskServiceAndTheAutofillServiceOnlyWhenEnabled() {
        // getNextStartedService consumes the started-service queue in order, so each call below
        // sees the next one.
        ShadowApplication app = shadowOf(MainApplication.getInstance());
        shadowOf(context.getSystemService(AutofillManager.class)).setAutofillSupported(true);
        // Supported but disabled, so this boot must start TaskService alone.
        shadowOf(context.getSystemService(AutofillManager.class)).setEnabled(false);
        new ServiceStarter().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = app.getNextStartedService();
        assertEquals(TaskService.class.getName(), started.getComponent().getClassName());
        assertEquals("bar", started.getStringExtra("foo"));
        // startCommand passes flags 0 and start id 1; the foreground notification is checked after
        // it.
        TaskService task = Robolectric.buildService(TaskService.class, started).create().startCommand(0, 1).get();
        Notification notification = shadowOf(task).getLastForegroundNotification();
        assertEquals(context.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(R.drawable.ic_notification, notification.getSmallIcon().getResId());
        assertEquals(context.getString(R.string.app_name), context.getSystemService(NotificationManager.class)
                .getNotificationChannel(notification.getChannelId()).getName());
        // Nothing else started while autofill was disabled.
        assertNull(app.getNextStartedService());

        shadowOf(context.getSystemService(AutofillManager.class)).setEnabled(true);
        new ServiceStarter().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The first service of this boot is consumed unchecked; the autofill service must be the
        // one after it.
        app.getNextStartedService();
        assertEquals(NorlafenAutofillService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        // The manifest must register a receiver in this package for the boot broadcast.
        assertFalse(context.getPackageManager().queryBroadcastReceivers(
                new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.getPackageName()), 0).isEmpty());
    }

    @Test
    public void taskServiceRunsNoHeadlessTask() {
        Intent intent = new Intent(context, TaskService.class).putExtra("foo", "bar");
        TaskService service = Robolectric.buildService(TaskService.class, intent).create().get();
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(intent, 0, 1));
    }

    @Test
    public void reactNativeHostGetsAsFarAsLoadingItsNativeLibraries() {
        // Turbo modules must already be switched on when the host is read.
        assertTrue(ReactFeatureFlags.useTurboModules);
        ReactNativeHost host = MainApplication.getInstance().getReactNativeHost();
        assertTrue(host instanceof MainApplicationReactNativeHost);
        try {
            // Native loading starts here; on the JVM it must end in UnsatisfiedLinkError, and
            // returning normally fails the test.
            host.getReactInstanceManager();
            fail("native libraries loaded on this JVM");
        } catch (UnsatisfiedLinkError expected) {
            // the JS engine's library (JSC, then Hermes) is the first native one React Native asks for
        }
    }
}
