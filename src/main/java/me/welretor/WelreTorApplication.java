/*
 * Holds the process-wide application object and its dependency graph: the constructor publishes
 * the instance for the static getInstance, and onCreate builds the AppComponent from an AppModule.
 * inject hands React plugin fragments to that component, and the LinkedIn getters read string
 * resources.
 */
package me.welretor;

import android.app.Application;

import me.welretor.di.AppComponent;
import me.welretor.di.AppModule;
import me.welretor.di.DaggerAppComponent;
import me.welretor.reactsdk.GraphInjector;
import me.welretor.reactsdk.ReactPluginFragment;

public class WelreTorApplication extends Application implements GraphInjector {
    private static WelreTorApplication sInstance;
    private AppComponent mAppComponent;
    private boolean mLoggedOut;

    public WelreTorApplication() {
        // Set here, not in onCreate, as content providers are created before onCreate runs.
        sInstance = this;
    }

    public static WelreTorApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // appComponent and inject both return or use this field, which is null until onCreate has
        // run.
        mAppComponent = DaggerAppComponent.create(new AppModule(this));
    }

    public AppComponent appComponent() {
        return mAppComponent;
    }

    @Override
    public void inject(ReactPluginFragment fragment) {
        mAppComponent.inject(fragment);
    }

    public void setLoggedOut(boolean loggedOut) {
        mLoggedOut = loggedOut;
    }

    public String getLinkedInAppId() {
        return getString(R.string.linkedin_app_id);
    }

    public String getLinkedInAuthorizeUrl() {
        return getString(R.string.linkedin_authorize_url);
    }

    public String getLinkedInCallbackUrl() {
        return getString(R.string.linkedin_callback_url);
    }
}
