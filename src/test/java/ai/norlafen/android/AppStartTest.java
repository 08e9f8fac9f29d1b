package ai.norlafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.norlafen.android.ui.AuthActivity;
import ai.norlafen.android.ui.LoginWebviewFragment;
import ai.norlafen.android.utils.Constants;

import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class AppStartTest extends AppTestBase {
    @Test
    public void authActivityLoggedOutShowsTheSignInPage() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        AuthActivity activity = Robolectric.buildActivity(AuthActivity.class).setup().get();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.groupArea);
        assertTrue(shown instanceof LoginWebviewFragment);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        WebView webView = shown.requireView().findViewById(R.id.webView);
        assertEquals(Constants.uRLwinkLogin, shadowOf(webView).getLastLoadedUrl());
    }
}
