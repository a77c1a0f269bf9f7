// Stand-in for androidx.fragment.app.FragmentTransaction: collects replace operations and hands
// them to its FragmentManager on commit.
package androidx.fragment.app;

import java.util.ArrayList;
import java.util.List;

public class FragmentTransaction {
    private final FragmentManager mManager;
    private final List<Runnable> mOps = new ArrayList<>();

    FragmentTransaction(FragmentManager manager) {
        mManager = manager;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        mOps.add(() -> mManager.replace(containerViewId, fragment));
        return this;
    }

    // Runs the operations at once (synchronously), in the order they were added.
    public void commit() {
        for (Runnable op : mOps) {
            op.run();
        }
        mOps.clear();
    }
}
