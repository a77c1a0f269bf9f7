package com.sydenor.ishowlight.injector;

import javax.inject.Scope;

/**
 * 表示Activity层次的Scope
 */
@Scope
public @interface ActivityScope {

}
