/*
 * Dagger members injector for ExhibitorListFragment. It holds a provider of ApiJobManager, and on
 * each injectMembers call it asks the provider for an instance and writes it straight into the
 * fragment's mApiJobManager field.
 */
package me.welretor.ui.exhibitor;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.welretor.job.ApiJobManager;

public final class ExhibitorListFragment_MembersInjector
        implements MembersInjector<ExhibitorListFragment> {
    private final Provider<ApiJobManager> mApiJobManagerProvider;

    public ExhibitorListFragment_MembersInjector(Provider<ApiJobManager> mApiJobManagerProvider) {
        this.mApiJobManagerProvider = mApiJobManagerProvider;
    }

    public static MembersInjector<ExhibitorListFragment> create(Provider<ApiJobManager> mApiJobManagerProvider) {
        return new ExhibitorListFragment_MembersInjector(mApiJobManagerProvider);
    }

    @Override
    public void injectMembers(ExhibitorListFragment instance) {
        injectMApiJobManager(instance, mApiJobManagerProvider.get());
    }

    /**
     * Static, so the field can be set from an instance already obtained, with no provider
     * involved.
     */
    public static void injectMApiJobManager(ExhibitorListFragment instance, ApiJobManager mApiJobManager) {
        instance.mApiJobManager = mApiJobManager;
    }
}
