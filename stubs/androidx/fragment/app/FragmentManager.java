// Stand-in for androidx.fragment.app.FragmentManager: shows one fragment per container view and
// runs the lifecycle of the fragments it adds and removes. The activity's manager finds its
// containers in the activity; a fragment's child manager finds them in that fragment's view.
package androidx.fragment.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FragmentManager {
    private final FragmentActivity mActivity;
    private final Fragment mParent;
    private final Map<Integer, Fragment> mShown = new LinkedHashMap<>();
    // Child transactions committed before the parent's view exists wait here.
    private final List<Runnable> mPending = new ArrayList<>();
    private boolean mResumed;

    FragmentManager(FragmentActivity activity, Fragment parent) {
        mActivity = activity;
        mParent = parent;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    void replace(int containerId, Fragment fragment) {
        if (mParent != null && mParent.mView == null) {
            mPending.add(() -> replace(containerId, fragment));
            return;
        }
        ViewGroup container = mParent != null
                ? mParent.mView.findViewById(containerId) : mActivity.findViewById(containerId);
        if (container == null) {
            throw new IllegalArgumentException("No view found for id 0x" + Integer.toHexString(containerId));
        }
        Fragment old = mShown.get(containerId);
        if (old == fragment) {
            return;
        }
        if (old != null) {
            remove(old);
        }
        mShown.put(containerId, fragment);
        add(fragment, container);
    }

    // Attaches the fragment and creates its view; an instance shown before starts over.
    private void add(Fragment fragment, ViewGroup container) {
        fragment.mHost = mActivity;
        fragment.mChildManager = new FragmentManager(mActivity, fragment);
        fragment.onCreate(null);
        fragment.mView = fragment.onCreateView(LayoutInflater.from(mActivity), container, null);
        if (fragment.mView != null) {
            container.addView(fragment.mView);
        }
        fragment.mChildManager.runPending();
        if (mResumed) {
            resume(fragment);
        }
    }

    /**
     * On removal the library also calls onStop, onDestroyView and onDetach; this stub runs only
     * onPause and onDestroy.
     */
    private void remove(Fragment fragment) {
        pause(fragment);
        fragment.mChildManager.dispatchDestroy();
        View view = fragment.mView;
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        fragment.mView = null;
        fragment.onDestroy();
        fragment.mHost = null;
    }

    private void runPending() {
        List<Runnable> ops = new ArrayList<>(mPending);
        mPending.clear();
        for (Runnable op : ops) {
            op.run();
        }
    }

    private void resume(Fragment fragment) {
        if (!fragment.mResumed) {
            fragment.mResumed = true;
            fragment.onResume();
            fragment.mChildManager.dispatchResume();
        }
    }

    private void pause(Fragment fragment) {
        if (fragment.mResumed) {
            fragment.mChildManager.dispatchPause();
            fragment.onPause();
            fragment.mResumed = false;
        }
    }

    // The lists are copied because a fragment's callback may replace fragments.
    void dispatchResume() {
        mResumed = true;
        for (Fragment fragment : new ArrayList<>(mShown.values())) {
            resume(fragment);
        }
    }

    void dispatchPause() {
        mResumed = false;
        for (Fragment fragment : new ArrayList<>(mShown.values())) {
            pause(fragment);
        }
    }

    void dispatchDestroy() {
        mResumed = false;
        mPending.clear();
        List<Fragment> shown = new ArrayList<>(mShown.values());
        mShown.clear();
        for (Fragment fragment : shown) {
            remove(fragment);
        }
    }
}
