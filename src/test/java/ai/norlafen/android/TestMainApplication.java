package ai.norlafen.android;

import java.io.File;

/**
 * MainApplication as the tests start it: Robolectric gives no native library directory, which
 * SoLoader.init needs, so an empty one is set before MainApplication's own onCreate runs.
 */
public class TestMainApplication extends MainApplication {
    @Override
    public void onCreate() {
        File dir = new File(getCacheDir(), "lib");
        dir.mkdirs();
        getApplicationInfo().nativeLibraryDir = dir.getPath();
        super.onCreate();
    }
}
