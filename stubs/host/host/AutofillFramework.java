/*
 * Stand-in for the Android autofill framework (the host's part, not the app's), as system_server
 * does it: another app's screen becomes an AssistStructure (made by the real View code, parcelled
 * across, reported under that app's package); FillRequest / SaveRequest are built with their
 * hidden constructors (Robolectric has no builders); the service is bound with
 * SERVICE_INTERFACE and called through its binder proxy, so each request crosses a Parcel; then
 * the main looper the service answers on is run.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.assist.AssistStructure;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.os.IBinder;
import android.os.ICancellationSignal;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.service.autofill.AutofillService;
import android.service.autofill.Dataset;
import android.service.autofill.FillContext;
import android.service.autofill.FillRequest;
import android.service.autofill.FillResponse;
import android.service.autofill.IAutoFillService;
import android.service.autofill.IFillCallback;
import android.service.autofill.ISaveCallback;
import android.service.autofill.SaveRequest;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public final class AutofillFramework {
    private final IAutoFillService service;
    private int nextRequestId = 1;

    /** Binds the service as the framework does and tells it it is connected. */
    public AutofillFramework(AutofillService autofillService) throws Exception {
        IBinder binder = autofillService.onBind(new Intent(AutofillService.SERVICE_INTERFACE));
        @SuppressWarnings("unchecked")
        Class<IAutoFillService> proxy =
                (Class<IAutoFillService>) Class.forName("android.service.autofill.IAutoFillService$Stub$Proxy");
        service = ReflectionHelpers.callConstructor(proxy, ClassParameter.from(IBinder.class, binder));
        service.onConnectedStateChanged(true);
    }

    /** The screen as the service gets it; sanitized (fill) it carries no typed text, unsanitized (save) it does. */
    private static AssistStructure structure(Activity screen, String packageName, boolean sanitize) {
        AssistStructure inApp = new AssistStructure(screen, true, 0);
        Parcel parcel = Parcel.obtain();
        try {
            inApp.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            AssistStructure inServer = AssistStructure.CREATOR.createFromParcel(parcel);
            inServer.ensureDataForAutofill();
            inServer.setActivityComponent(new ComponentName(packageName, packageName + ".LoginActivity"));
            inServer.sanitizeForParceling(sanitize);
            return inServer;
        } finally {
            parcel.recycle();
        }
    }

    /** A fill request for the screen, as when the user taps the given field; returns the answer. */
    public FillResponse fill(Activity screen, String packageName, View tapped) throws RemoteException {
        int id = nextRequestId++;
        FillContext context = new FillContext(id, structure(screen, packageName, true), tapped.getAutofillId());
        FillRequest request = new FillRequest(id, new ArrayList<>(List.of(context)), new ArrayList<>(),
                null, 0, null, null);
        FillAnswer answer = new FillAnswer();
        service.onFillRequest(request, answer);
        shadowOf(Looper.getMainLooper()).idle();
        if (answer.failure != null) throw new IllegalStateException("fill failed: " + answer.failure);
        return answer.response;
    }

    /** A save request with what the user typed, as when the screen goes away after a sign-in. */
    public void save(Activity screen, String packageName, View tapped) throws RemoteException {
        FillContext context = new FillContext(nextRequestId++, structure(screen, packageName, false), tapped.getAutofillId());
        SaveAnswer answer = new SaveAnswer();
        service.onSaveRequest(new SaveRequest(new ArrayList<>(List.of(context)), null, null), answer);
        shadowOf(Looper.getMainLooper()).idle();
        if (answer.failure != null) throw new IllegalStateException("save failed: " + answer.failure);
    }

    /** The Intent a dataset's authentication starts (under Robolectric, a RoboIntentSender's). */
    public static Intent authenticationIntent(Dataset dataset) {
        IntentSender sender = dataset.getAuthentication();
        return sender == null ? null : shadowOf(((RoboIntentSender) sender).getPendingIntent()).getSavedIntent();
    }

    private static final class FillAnswer extends IFillCallback.Stub {
        FillResponse response;
        String failure;
        @Override public void onCancellable(ICancellationSignal cancellation) { }
        @Override public void onSuccess(FillResponse fillResponse) { response = fillResponse; }
        @Override public void onFailure(int requestId, CharSequence message) { failure = String.valueOf(message); }
    }

    private static final class SaveAnswer extends ISaveCallback.Stub {
        String failure;
        @Override public void onSuccess(IntentSender intentSender) { }
        @Override public void onFailure(CharSequence message) { failure = String.valueOf(message); }
    }
}
