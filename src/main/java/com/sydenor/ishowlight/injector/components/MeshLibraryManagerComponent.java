/*
 * Dagger component depending on AppComponent that fills the injected members of a
 * MeshLibraryManager and returns it.
 */
package com.sydenor.ishowlight.injector.components;

import com.sydenor.ishowlight.api.MeshLibraryManager;

import dagger.Component;

@Component(dependencies = AppComponent.class)
public interface MeshLibraryManagerComponent {

    MeshLibraryManager inject(MeshLibraryManager meshLibraryManager);

}
