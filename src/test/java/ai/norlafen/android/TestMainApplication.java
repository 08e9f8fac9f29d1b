package ai.norlafen.android;

import com.facebook.soloader.SoLoader;

/**
 * MainApplication as the tests start it: SoLoader finds no native library directory under
 * Robolectric, so it is put in test mode before MainApplication's own onCreate runs.
 */
public class TestMainApplication extends MainApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
