/*
 * Configures the React Native host with developer support off, the packages from the generated
 * PackageList and "index" as the JS entry module, plus the new-architecture pieces: a TurboModule
 * delegate builder and a JSI module package. That package supplies the Fabric UIManager. Its
 * provider fills a ComponentFactory with core and app components and wraps the React instance's
 * view managers in a registry.
 */
package ai.norlafen.android.newarchitecture;

import ai.norlafen.android.newarchitecture.components.MainComponentsRegistry;
import ai.norlafen.android.newarchitecture.modules.MainApplicationTurboModuleManagerDelegate;

import android.app.Application;

import com.facebook.react.PackageList;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactPackageTurboModuleManagerDelegate;
import com.facebook.react.bridge.JSIModulePackage;
import com.facebook.react.bridge.JSIModuleProvider;
import com.facebook.react.bridge.JSIModuleSpec;
import com.facebook.react.bridge.JSIModuleType;
import com.facebook.react.bridge.JavaScriptContextHolder;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.UIManager;
import com.facebook.react.fabric.ComponentFactory;
import com.facebook.react.fabric.CoreComponentsRegistry;
import com.facebook.react.fabric.FabricJSIModuleProvider;
import com.facebook.react.fabric.ReactNativeConfig;
import com.facebook.react.uimanager.ViewManagerRegistry;

import java.util.ArrayList;
import java.util.List;

public class MainApplicationReactNativeHost extends ReactNativeHost {
  public MainApplicationReactNativeHost(Application application) {
    super(application);
  }

  @Override
  public boolean getUseDeveloperSupport() {
    // Fixed false, so the host never turns on developer support, whatever the build type.
    return false;
  }

  @Override
  protected List<ReactPackage> getPackages() {
    // PackageList is generated from the linked native modules; a new list is built on each call.
    return new PackageList(this).getPackages();
  }

  @Override
  protected String getJSMainModuleName() {
    return "index";
  }

  @Override
  protected ReactPackageTurboModuleManagerDelegate.Builder getReactPackageTurboModuleManagerDelegateBuilder() {
    // Returns a builder, not a delegate; the framework later calls its build method with the
    // context and package list to create MainApplicationTurboModuleManagerDelegate.
    return new MainApplicationTurboModuleManagerDelegate.Builder();
  }

  @Override
  protected JSIModulePackage getJSIModulePackage() {
    return new JSIModulePackage() {
      @Override
      public List<JSIModuleSpec> getJSIModules(
          final ReactApplicationContext reactApplicationContext,
          final JavaScriptContextHolder jsContext) {
        // The list carries a single spec, for the UIManager; no other JSI modules are registered
        // here.
        final List<JSIModuleSpec> specs = new ArrayList<>();

        specs.add(new JSIModuleSpec() {
          @Override
          public JSIModuleType getJSIModuleType() {
            return JSIModuleType.UIManager;
          }

          @Override
          public JSIModuleProvider<UIManager> getJSIModuleProvider() {
            final ComponentFactory componentFactory = new ComponentFactory();
            // Core components go into the factory first, then the app's own, all into the same
            // factory instance.
            CoreComponentsRegistry.register(componentFactory);

            // Register components of the App
            MainComponentsRegistry.register(componentFactory);

            // The view managers handed to Fabric come from this host's own React instance, so they
            // match the packages that instance was built with.
            final ReactInstanceManager reactInstanceManager = getReactInstanceManager();

            ViewManagerRegistry viewManagerRegistry = new ViewManagerRegistry(
                reactInstanceManager.getOrCreateViewManagers(reactApplicationContext));

            // A new factory and provider are built each time the framework asks for the provider;
            // DEFAULT_CONFIG supplies Fabric's default configuration values.
            return new FabricJSIModuleProvider(
                reactApplicationContext,
                componentFactory,
                ReactNativeConfig.DEFAULT_CONFIG,
                viewManagerRegistry);
          }
        });
        return specs;
      }
    };
  }
}
