// Stand-in for androidx.fragment.app.Fragment: the callbacks the app's fragments override, called
// by FragmentManager, and the host accessors they use.
package androidx.fragment.app;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    private Bundle mArguments;
    // Set by FragmentManager while the fragment is added; a fresh child manager each time.
    FragmentActivity mHost;
    FragmentManager mChildManager;
    View mView;
    boolean mResumed;

    public void setArguments(Bundle args) {
        mArguments = args;
    }

    // Null when the fragment is not added.
    public final FragmentActivity getActivity() {
        return mHost;
    }

    public final Resources getResources() {
        return requireHost().getResources();
    }

    public final String getString(int resId) {
        return requireHost().getString(resId);
    }

    public final String getString(int resId, Object... formatArgs) {
        return requireHost().getString(resId, formatArgs);
    }

    public final FragmentManager getChildFragmentManager() {
        if (mChildManager == null) {
            throw new IllegalStateException("Fragment " + this + " has not been attached yet.");
        }
        return mChildManager;
    }

    private FragmentActivity requireHost() {
        if (mHost == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        }
        return mHost;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    // Nothing here hides or shows fragments, nor pages them: these two are only overridden.
    public void onHiddenChanged(boolean hidden) {
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
    }
}
