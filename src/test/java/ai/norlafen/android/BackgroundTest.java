package ai.norlafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.norlafen.android.newarchitecture.MainApplicationReactNativeHost;
import ai.norlafen.android.newarchitecture.modules.MainApplicationTurboModuleManagerDelegate;
import ai.norlafen.android.service.NorlafenAutofillService;
import ai.norlafen.android.service.ServiceStarter;
import ai.norlafen.android.service.TaskService;

import android.app.Service;
import android.content.Intent;
import android.view.autofill.AutofillManager;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.JSIModulePackage;
import com.facebook.react.bridge.JSIModuleSpec;
import com.facebook.react.bridge.JSIModuleType;
import com.facebook.react.shell.MainReactPackage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

public class BackgroundTest extends AppTestBase {

    @Test
    public void bootBroadcastStartsTaskServiceAndTheAutofillServiceOnlyWhenEnabled() {
        ShadowApplication app = shadowOf(MainApplication.getInstance());
        shadowOf(context.getSystemService(AutofillManager.class)).setAutofillSupported(true);
        shadowOf(context.getSystemService(AutofillManager.class)).setEnabled(false);
        new ServiceStarter().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = app.getNextStartedService();
        assertEquals(TaskService.class.getName(), started.getComponent().getClassName());
        assertEquals("bar", started.getStringExtra("foo"));
        assertNull(app.getNextStartedService());

        shadowOf(context.getSystemService(AutofillManager.class)).setEnabled(true);
        new ServiceStarter().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        app.getNextStartedService();
        assertEquals(NorlafenAutofillService.class.getName(), app.getNextStartedService().getComponent().getClassName());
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
    public void reactNativeHostIsJoinedAsTheAppMakesIt() throws Exception {
        ReactNativeHost host = MainApplication.getInstance().getReactNativeHost();
        assertTrue(host instanceof MainApplicationReactNativeHost);
        assertSame(host, MainApplication.getInstance().getReactNativeHost());
        assertFalse(host.getUseDeveloperSupport());
        assertEquals("index", ReflectionHelpers.callInstanceMethod(host, "getJSMainModuleName"));
        List<?> packages = ReflectionHelpers.callInstanceMethod(host, "getPackages");
        assertEquals(1, packages.size());
        assertTrue(packages.get(0) instanceof MainReactPackage);
        assertTrue(ReflectionHelpers.callInstanceMethod(host, "getReactPackageTurboModuleManagerDelegateBuilder")
                instanceof MainApplicationTurboModuleManagerDelegate.Builder);
        // The Fabric spec is listed; its provider needs the native fabricjni library, which this JVM can't load.
        JSIModulePackage jsi = ReflectionHelpers.callInstanceMethod(host, "getJSIModulePackage");
        List<JSIModuleSpec> specs = jsi.getJSIModules(null, null);
        assertEquals(1, specs.size());
        assertEquals(JSIModuleType.UIManager, specs.get(0).getJSIModuleType());
    }
}
