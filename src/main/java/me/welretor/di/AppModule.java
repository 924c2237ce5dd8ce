/*
 * Creates the graph's three shared objects: the job manager, the service info and the React SDK,
 * each from the context kept at construction. Together with the component's scope, @Singleton
 * means each method runs at most once per component.
 */
package me.welretor.di;

import android.content.Context;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import me.welretor.api.impl.base.ServiceInfo;
import me.welretor.external.ReactSDKImpl;
import me.welretor.job.ApiJobManager;
import me.welretor.reactsdk.ReactSDK;

@Module
public class AppModule {
    private final Context mContext;

    public AppModule(Context context) {
        // Keeping the application context means an activity passed in is not held by the
        // long-lived objects built from it.
        mContext = context.getApplicationContext();
    }

    @Provides
    @Singleton
    ApiJobManager provideApiJobManager() {
        return new ApiJobManager(mContext);
    }

    @Provides
    @Singleton
    ServiceInfo provideServiceInfo() {
        return new ServiceInfo(mContext);
    }

    @Provides
    @Singleton
    ReactSDK provideReactSDK() {
        return new ReactSDKImpl(mContext);
    }
}
