// Stand-in for androidx.core.content.ContextCompat: the platform call it wraps on API 21 and up.
package androidx.core.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ContextCompat {

    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }
}
