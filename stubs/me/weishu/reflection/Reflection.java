// Stand-in for FreeReflection's Reflection, written only from how this project calls it.
package me.weishu.reflection;

import android.content.Context;

public class Reflection {

    /**
     * On a phone this lifts the platform's hidden-API limits. The host here has no such limits,
     * so there is nothing to do; 0 means success.
     */
    public static int unseal(Context context) {
        return 0;
    }
}
