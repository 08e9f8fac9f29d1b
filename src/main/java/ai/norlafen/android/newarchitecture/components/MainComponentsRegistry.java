package ai.norlafen.android.newarchitecture.components;

import com.facebook.jni.HybridData;
import com.facebook.react.fabric.ComponentFactory;
import com.facebook.soloader.SoLoader;

/**
 * Class responsible to load the custom Fabric Components. This class has native methods and needs a
 * corresponding C++ implementation to load the code.
 */
public class MainComponentsRegistry {
  static {
    // This loads the library that contains our JNI stub
    // that will load the C++ part of the component registration.
    SoLoader.loadLibrary("fabricjni");
  }

  /**
   * Holds the native peer created by initHybrid. Keeping the reference ties the native object's
   * life to this instance.
   */
  private final HybridData mHybridData;

  private MainComponentsRegistry(ComponentFactory componentFactory) {
    mHybridData = initHybrid(componentFactory);
  }

  private native HybridData initHybrid(ComponentFactory componentFactory);

  /**
   * Each call builds a new registry bound to the given factory. Callers may ignore the returned
   * object, as the host does.
   */
  public static MainComponentsRegistry register(ComponentFactory componentFactory) {
    return new MainComponentsRegistry(componentFactory);
  }
}
