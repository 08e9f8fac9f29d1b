/*
 * Reacts to every broadcast it receives, without checking the intent's action. It starts
 * TaskService as a foreground service. Then, if autofill is supported and enabled, it also starts
 * NorlafenAutofillService as an ordinary service.
 */
package ai.norlafen.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.autofill.AutofillManager;

public class ServiceStarter extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
        Intent taskIntent = new Intent(context, TaskService.class);
        Bundle bundle = new Bundle();
        // TaskService's getTaskConfig ignores its intent, so this extra is not read there.
        bundle.putString("foo", "bar");
        taskIntent.putExtras(bundle);
        // Needs API 26 or later; TaskService calls startForeground as soon as it is started, as the
        // system requires.
        context.startForegroundService(taskIntent);
        Log.i("Autostart", "started");

        AutofillManager afm = context.getSystemService(AutofillManager.class);

        // All three checks must pass; a missing AutofillManager, or autofill switched off or
        // unsupported, skips the autofill service.
        if (afm != null && afm.isAutofillSupported() && afm.isEnabled()) {

            context.startService(new Intent(context, NorlafenAutofillService.class));

        }
    }
}
