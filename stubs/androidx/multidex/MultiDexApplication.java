// Stand-in for androidx.multidex.MultiDexApplication: a plain Application, since the platform
// loads every dex file itself since API 21 (see MultiDex).
package androidx.multidex;

import android.app.Application;

public class MultiDexApplication extends Application {
}
