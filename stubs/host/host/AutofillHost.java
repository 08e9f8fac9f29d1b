/*
 * Stand-in for the Android device (the host's part; not a test): the program's start,
 * `mvn -B -q test-compile exec:exec@start`. main() starts the backend stand-in at Constants' base
 * URL and runs the app under Robolectric (SDK 35, the app's manifest and the application that
 * robolectric.properties names). Then, as the autofill framework, it asks
 * NorlafenAutofillService to fill another app's login form (LoginFormActivity, reported as
 * com.github.android) and prints the datasets; as the user, it picks "Go to vault", starts
 * AuthActivity with that dataset's Intent and prints what the screen shows. Exits 0, or 1 on a failure.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import ai.norlafen.android.R;
import ai.norlafen.android.service.NorlafenAutofillService;
import ai.norlafen.android.ui.AuthActivity;
import ai.norlafen.android.utils.Constants;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.service.autofill.Dataset;
import android.service.autofill.FillResponse;
import android.view.View;
import android.view.ViewGroup;
import android.view.autofill.AutofillValue;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import backend.BackendServer;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AutofillHost {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(AutofillHost.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() && result.getRunCount() == 1 ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        BackendServer.start(BackendServer.portFromBaseUrl());
        try {
            Application app = RuntimeEnvironment.getApplication();
            say("backend stand-in listening at " + Constants.BASE_URL);
            say("app " + app.getPackageName() + " running under Robolectric, application " + app.getClass().getName());

            LoginFormActivity form = Robolectric.buildActivity(LoginFormActivity.class).setup().get();
            say("com.github.android shows a login form (Username, Password); the user taps Username");
            NorlafenAutofillService service = Robolectric.setupService(NorlafenAutofillService.class);
            FillResponse response = new AutofillFramework(service).fill(form, "com.github.android", form.username);
            List<Dataset> datasets = response == null ? List.of() : response.getDatasets();
            say("NorlafenAutofillService answered " + datasets.size() + " dataset(s), "
                    + (response != null && response.getSaveInfo() != null ? "with" : "no") + " SaveInfo");
            Intent vault = null;
            for (Dataset dataset : datasets) {
                View row = dataset.getFieldPresentation(0).apply(app, new FrameLayout(app));
                StringBuilder line = new StringBuilder("  row \"").append(text(row, R.id.textheader))
                        .append(" | ").append(text(row, R.id.textbottom)).append("\" fills");
                for (int i = 0; i < dataset.getFieldIds().size(); i++) {
                    AutofillValue value = dataset.getFieldValues().get(i);
                    line.append(dataset.getFieldIds().get(i).equals(form.username.getAutofillId()) ? " Username=" : " Password=")
                            .append(value == null ? "(after authentication)" : value.getTextValue());
                }
                Intent auth = AutofillFramework.authenticationIntent(dataset);
                if (auth != null) vault = auth;
                System.out.println(auth == null ? line : line + "; authentication opens " + auth.getComponent().getShortClassName());
            }
            if (vault == null) throw new AssertionError("no dataset opens the vault");

            say("the user picks \"Go to vault\"");
            AuthActivity activity = Robolectric.buildActivity(AuthActivity.class, vault).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.groupArea);
            say("screen: AuthActivity with " + (shown == null ? "no fragment" : shown.getClass().getSimpleName()) + "; visible views:");
            printShown(activity.findViewById(android.R.id.content), "  ");
        } finally {
            BackendServer.stop();
        }
    }

    /** Prints the shown views that have an id or a text, indented by depth, with the page a WebView loaded. */
    private static void printShown(View view, String indent) {
        if (!view.isShown()) return;
        boolean hasId = view.getId() != View.NO_ID && view.getId() != android.R.id.content;
        boolean hasText = view instanceof TextView && ((TextView) view).getText().length() > 0;
        if (hasId || hasText) {
            System.out.println(indent + (hasId ? view.getResources().getResourceEntryName(view.getId()) + " " : "")
                    + "(" + view.getClass().getSimpleName() + ")" + (hasText ? " \"" + ((TextView) view).getText() + "\"" : "")
                    + (view instanceof WebView ? " page " + shadowOf((WebView) view).getLastLoadedUrl() : ""));
            indent += "  ";
        }
        if (view instanceof ViewGroup && !(view instanceof WebView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printShown(((ViewGroup) view).getChildAt(i), indent);
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void say(String line) {
        System.out.println("host: " + line);
    }
}
