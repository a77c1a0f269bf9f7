/*
 * Implements MeshLibraryManagerComponent on top of a required AppComponent. The Builder must
 * receive an AppComponent before build(). The constructor then wires a DBManager provider that
 * delegates to that AppComponent, plus a members injector that uses the provider. inject() runs
 * that injector on a MeshLibraryManager supplied by the caller.
 */
package com.sydenor.ishowlight.injector.components;

import com.sydenor.ishowlight.api.MeshLibraryManager;
import com.sydenor.ishowlight.api.MeshLibraryManager_MembersInjector;
import com.sydenor.ishowlight.data.database.DBManager;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class DaggerMeshLibraryManagerComponent implements MeshLibraryManagerComponent {
    private Provider<DBManager> getDBManagerProvider;

    private MembersInjector<MeshLibraryManager> meshLibraryManagerMembersInjector;

    private DaggerMeshLibraryManagerComponent(Builder builder) {
        initialize(builder);
    }

    /**
     * builder
     *
     * @return Builder
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * initialize
     *
     * @param builder builder
     */
    private void initialize(
            final Builder builder) {
        // Asks the AppComponent on every get() rather than caching, so any scoping is whatever
        // AppComponent applies; a null result is rejected with NullPointerException.
        this.getDBManagerProvider =
                new Factory<DBManager>() {
                    @Override
                    public DBManager get() {
                        DBManager instance = builder.appComponent.getDBManager();
                        if (instance == null) {
                            throw new NullPointerException(
                                    "Cannot return null from a non-@Nullable component method");
                        }
                        return instance;
                    }
                };

        // Passes a no-op Thread injector, so the DBManager provider is the only source of injected
        // members.
        this.meshLibraryManagerMembersInjector =
                MeshLibraryManager_MembersInjector.create(
                        MembersInjectors.<Thread>noOp(), getDBManagerProvider);
    }

    @Override
    public MeshLibraryManager inject(MeshLibraryManager meshLibraryManager) {
        // Injects in place and returns the same object, so callers can chain the call.
        meshLibraryManagerMembersInjector.injectMembers(meshLibraryManager);
        return meshLibraryManager;
    }

    /**
     * Builder class
     */
    public static final class Builder {
        private AppComponent appComponent;

        private Builder() {
        }

        /**
         * Fails fast with IllegalStateException when appComponent() was never called.
         */
        public MeshLibraryManagerComponent build() {
            if (appComponent == null) {
                throw new IllegalStateException("appComponent must be set");
            }
            return new DaggerMeshLibraryManagerComponent(this);
        }

        /**
         * Rejects null immediately; calling it again replaces the earlier AppComponent.
         */
        public Builder appComponent(AppComponent appComponent) {
            if (appComponent == null) {
                throw new NullPointerException("appComponent");
            }
            this.appComponent = appComponent;
            return this;
        }
    }
}
