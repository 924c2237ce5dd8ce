/*
 * Lists the four kinds of object the graph can fill. A caller builds the graph with
 * DaggerAppComponent.create and passes an instance to the matching inject overload, which sets its
 * injected fields from AppModule's shared objects.
 */
package me.welretor.di;

import javax.inject.Singleton;

import dagger.Component;
import me.welretor.WebOAuthActivity;
import me.welretor.external.ReactSDKImpl;
import me.welretor.reactsdk.ReactPluginFragment;
import me.welretor.ui.exhibitor.ExhibitorListFragment;

/**
 * The application's object graph. DaggerAppComponent implements it by hand.
 */
@Singleton
@Component(modules = AppModule.class)
public interface AppComponent {
    void inject(WebOAuthActivity activity);

    void inject(ExhibitorListFragment fragment);

    void inject(ReactSDKImpl reactSDK);

    void inject(ReactPluginFragment fragment);
}
