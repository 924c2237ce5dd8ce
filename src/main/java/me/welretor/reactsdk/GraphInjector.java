package me.welretor.reactsdk;

/**
 * Implemented by the host application: fills the injected fields of the SDK's fragments.
 */
public interface GraphInjector {
    void inject(ReactPluginFragment fragment);
}
