/*
 * Fills a MeshLibraryManager's injected fields using Dagger. It first lets the Thread-level
 * injector handle inherited members, then sets mDBManager from its provider. The static create
 * method is the factory for this injector.
 */
package com.sydenor.ishowlight.api;

import com.sydenor.ishowlight.data.database.DBManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MeshLibraryManager_MembersInjector
implements MembersInjector<MeshLibraryManager> {
    private final MembersInjector<Thread> supertypeInjector;
    private final Provider<DBManager> mDBManagerProvider;

    public MeshLibraryManager_MembersInjector(MembersInjector<Thread> supertypeInjector, Provider<DBManager> mDBManagerProvider) {
        this.supertypeInjector = supertypeInjector;
        this.mDBManagerProvider = mDBManagerProvider;
    }

    @Override
    public void injectMembers(MeshLibraryManager instance) {
        // A null instance is rejected before any provider is touched.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Superclass members are injected before the subclass field, so Thread-level injection
        // finishes first.
        this.supertypeInjector.injectMembers(instance);
        // A new value is taken from the provider on each injection; whether it is shared depends
        // on how the provider is scoped.
        instance.mDBManager = this.mDBManagerProvider.get();
    }

    public static MembersInjector<MeshLibraryManager> create(MembersInjector<Thread> supertypeInjector, Provider<DBManager> mDBManagerProvider) {
        return new MeshLibraryManager_MembersInjector(supertypeInjector, mDBManagerProvider);
    }
}
