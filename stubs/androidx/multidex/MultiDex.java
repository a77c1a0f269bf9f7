// Stand-in for androidx.multidex.MultiDex.
package androidx.multidex;

import android.content.Context;

public class MultiDex {

    // Nothing to do: since API 21 the platform's runtime loads every dex file of the app itself.
    public static void install(Context context) {
    }
}
