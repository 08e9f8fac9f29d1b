package ai.norlafen.android;

import ai.norlafen.android.newarchitecture.MainApplicationReactNativeHost;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.config.ReactFeatureFlags;
import com.facebook.soloader.SoLoader;

/**
 * The application object. It is reachable statically once onCreate has run, for code that has no
 * context of its own, and it owns the React Native host.
 */
public class MainApplication extends Application implements ReactApplication {

    private static MainApplication sInstance;

    private final ReactNativeHost mReactNativeHost = new MainApplicationReactNativeHost(this);

    /**
     * Null until onCreate has run.
     */
    public static MainApplication getInstance() {
        return sInstance;
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // The host is the new-architecture one: React Native asks it for its TurboModule delegate.
        ReactFeatureFlags.useTurboModules = true;
        // false: native libraries are not loaded through exopackage.
        SoLoader.init(this, false);
    }
}
