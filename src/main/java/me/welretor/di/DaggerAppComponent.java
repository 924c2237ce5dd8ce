/*
 * Builds the graph by wrapping each AppModule method in a Provider, then memoizing it with
 * DoubleCheck. Each inject method asks the matching provider and writes the result into the target
 * through its static MembersInjector helper. As a result, every target filled by one component
 * receives the same ServiceInfo, ApiJobManager or ReactSDK instance.
 */
package me.welretor.di;

import dagger.internal.DoubleCheck;

import javax.inject.Provider;

import me.welretor.WebOAuthActivity;
import me.welretor.WebOAuthActivity_MembersInjector;
import me.welretor.api.impl.base.ServiceInfo;
import me.welretor.external.ReactSDKImpl;
import me.welretor.external.ReactSDKImpl_MembersInjector;
import me.welretor.job.ApiJobManager;
import me.welretor.reactsdk.ReactPluginFragment;
import me.welretor.reactsdk.ReactPluginFragment_MembersInjector;
import me.welretor.reactsdk.ReactSDK;
import me.welretor.ui.exhibitor.ExhibitorListFragment;
import me.welretor.ui.exhibitor.ExhibitorListFragment_MembersInjector;

/**
 * AppComponent written the way Dagger would generate it: every @Singleton binding of AppModule
 * is made once, on first use.
 */
public final class DaggerAppComponent implements AppComponent {
    private final Provider<ApiJobManager> provideApiJobManagerProvider;
    private final Provider<ServiceInfo> provideServiceInfoProvider;
    private final Provider<ReactSDK> provideReactSDKProvider;

    /**
     * The anonymous providers call the module on every get; only the DoubleCheck wrappers below
     * make each object once.
     */
    private DaggerAppComponent(final AppModule module) {
        Provider<ApiJobManager> apiJobManager = new Provider<ApiJobManager>() {
            @Override
            public ApiJobManager get() {
                return module.provideApiJobManager();
            }
        };
        Provider<ServiceInfo> serviceInfo = new Provider<ServiceInfo>() {
            @Override
            public ServiceInfo get() {
                return module.provideServiceInfo();
            }
        };
        Provider<ReactSDK> reactSDK = new Provider<ReactSDK>() {
            @Override
            public ReactSDK get() {
                return module.provideReactSDK();
            }
        };
        // DoubleCheck calls the wrapped provider on the first get and returns that same object
        // afterwards, and calls from several threads still receive one instance.
        provideApiJobManagerProvider = DoubleCheck.provider(apiJobManager);
        provideServiceInfoProvider = DoubleCheck.provider(serviceInfo);
        provideReactSDKProvider = DoubleCheck.provider(reactSDK);
    }

    /**
     * The constructor is private, so this is the only way to build the component. Each call makes
     * a new component with its own set of shared objects.
     */
    public static AppComponent create(AppModule module) {
        return new DaggerAppComponent(module);
    }

    @Override
    public void inject(WebOAuthActivity activity) {
        // WebOAuthActivity and ReactSDKImpl receive the same ServiceInfo from a given component,
        // because both read provideServiceInfoProvider.
        WebOAuthActivity_MembersInjector.injectServiceInfo(activity, provideServiceInfoProvider.get());
    }

    @Override
    public void inject(ExhibitorListFragment fragment) {
        ExhibitorListFragment_MembersInjector.injectMApiJobManager(fragment, provideApiJobManagerProvider.get());
    }

    @Override
    public void inject(ReactSDKImpl reactSDK) {
        ReactSDKImpl_MembersInjector.injectServiceInfo(reactSDK, provideServiceInfoProvider.get());
    }

    @Override
    public void inject(ReactPluginFragment fragment) {
        ReactPluginFragment_MembersInjector.injectReactSDK(fragment, provideReactSDKProvider.get());
    }
}
