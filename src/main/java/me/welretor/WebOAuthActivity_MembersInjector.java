/*
 * Sets the activity's serviceInfo field on a given WebOAuthActivity. create and the constructor
 * keep a provider, and injectMembers asks that provider for a ServiceInfo on each call. It hands
 * that value to the static injectServiceInfo, which callers can also use directly with a value
 * they already have.
 */
package me.welretor;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.welretor.api.impl.base.ServiceInfo;

/**
 * Writes the activity's package-private serviceInfo field.
 */
public final class WebOAuthActivity_MembersInjector implements MembersInjector<WebOAuthActivity> {
    private final Provider<ServiceInfo> serviceInfoProvider;

    public WebOAuthActivity_MembersInjector(Provider<ServiceInfo> serviceInfoProvider) {
        this.serviceInfoProvider = serviceInfoProvider;
    }

    public static MembersInjector<WebOAuthActivity> create(Provider<ServiceInfo> serviceInfoProvider) {
        return new WebOAuthActivity_MembersInjector(serviceInfoProvider);
    }

    @Override
    public void injectMembers(WebOAuthActivity instance) {
        injectServiceInfo(instance, serviceInfoProvider.get());
    }

    public static void injectServiceInfo(WebOAuthActivity instance, ServiceInfo serviceInfo) {
        instance.serviceInfo = serviceInfo;
    }
}
