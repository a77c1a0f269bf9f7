/*
 * Hosts three tabs (group, chasing and the older chasing screen) that swap child fragments in
 * custom_frameLayout and keep the tab highlight in step. onCreateView finds the views, attaches
 * the click handler and then builds the three children, showing the group tab first. Tab clicks
 * replace the shown child, and the question icon opens a help dialog for the current tab.
 * freshRecyclerView forwards refresh requests to whichever child says it is visible.
 */
package com.sydenor.ishowlight.ui.fragments;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sydenor.ishowlight.R;

public class CustomFragment extends  Fragment implements View.OnClickListener {
    private static final String TAG = CustomFragment.class.getSimpleName();
    private static final String ARG_SHOW_TEXT = "text";
    /**
     * Root view kept so init_view can look up the tab views after inflation.
     */
    private View view;

    private TextView  group_tab, chasing_tab,chasing_tab1;
    private ImageView iv_question;
    private View vw_group, vw_chasing,vw_chasing1;

    private GroupFragment mGroupFragment;
    private ChasingFragment mChasingFragment;
    private ChasingOldFragment mChasingOldFragment;
    /**
     * Tracks whether this fragment is shown; it is set by setUserVisibleHint, onHiddenChanged,
     * onResume and onPause, and read through isVisibleToUser().
     */
    private boolean isVisibleToUser;

    public static CustomFragment newInstance(String text) {
        CustomFragment mCustomFragment = new CustomFragment();
        Bundle mBundle = new Bundle();
        mBundle.putString(ARG_SHOW_TEXT, text);
        mCustomFragment.setArguments(mBundle);
        return mCustomFragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.e(TAG, "setUserVisibleHint isVisibleToUser = " + isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.e(TAG, "onHiddenChanged hidden = " + hidden);
        this.isVisibleToUser = !hidden;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");
        isVisibleToUser = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e(TAG, "onPause");
        isVisibleToUser = false;
    }

    public boolean isVisibleToUser() {
        return isVisibleToUser;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView");
        view = inflater.inflate(R.layout.fragment_coustom, container, false);

        // init_view must run first, because the listener and init steps use the views it finds.
        init_view();
        init_listener();
        init();

        return view;
    }

    private void init_view() {
        group_tab = view.findViewById(R.id.group_tab);
        chasing_tab = view.findViewById(R.id.chasing_tab);
        chasing_tab1 = view.findViewById(R.id.chasing_tab1);

        vw_group = view.findViewById(R.id.vw_group);
        vw_chasing = view.findViewById(R.id.vw_chasing);
        vw_chasing1 = view.findViewById(R.id.vw_chasing1);

        iv_question = view.findViewById(R.id.iv_question);
    }

    private void init_listener() {
        group_tab.setOnClickListener(this);
        chasing_tab.setOnClickListener(this);
        chasing_tab1.setOnClickListener(this);

        iv_question.setOnClickListener(this);
    }

    /**
     * Each onCreateView creates fresh child fragments and resets the selection to the group tab.
     */
    private void init() {
        mGroupFragment = GroupFragment.newInstance(getString(R.string.tab_group));
        mChasingFragment = ChasingFragment.newInstance(getString(R.string.tab_chasing));
        mChasingOldFragment = ChasingOldFragment.newInstance(getString(R.string.tab_chasing1));

        // The selected tab text and its bt_normal0 underline mark the active tab; the other tabs
        // get the grey underline.
        group_tab.setSelected(true);
        chasing_tab.setSelected(false);
        chasing_tab1.setSelected(false);

        vw_group.setBackgroundResource(R.color.bt_normal0);
        vw_chasing.setBackgroundResource(R.color.textColorGray);
        vw_chasing1.setBackgroundResource(R.color.textColorGray);

        // The child fragment manager ties the children to this fragment's lifecycle; replace
        // removes whichever child was shown before.
        getChildFragmentManager().beginTransaction().replace(R.id.custom_frameLayout, mGroupFragment).commit();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.group_tab:
                // A click on the already selected tab does nothing, so the shown child is not
                // replaced again.
                if (!group_tab.isSelected()) {
                    group_tab.setSelected(true);
                    chasing_tab.setSelected(false);
                    chasing_tab1.setSelected(false);

                    vw_group.setBackgroundResource(R.color.bt_normal0);
                    vw_chasing.setBackgroundResource(R.color.textColorGray);
                    vw_chasing1.setBackgroundResource(R.color.textColorGray);

                    getChildFragmentManager().beginTransaction().replace(R.id.custom_frameLayout, mGroupFragment).commit();
                }
                break;
            case R.id.chasing_tab:
                if (!chasing_tab.isSelected()) {
                    group_tab.setSelected(false);
                    chasing_tab.setSelected(true);
                    chasing_tab1.setSelected(false);

                    vw_group.setBackgroundResource(R.color.textColorGray);
                    vw_chasing.setBackgroundResource(R.color.bt_normal0);
                    vw_chasing1.setBackgroundResource(R.color.textColorGray);

                    getChildFragmentManager().beginTransaction().replace(R.id.custom_frameLayout, mChasingFragment).commit();
                }
                break;
            case R.id.chasing_tab1:
                if (!chasing_tab1.isSelected()) {
                    group_tab.setSelected(false);
                    chasing_tab.setSelected(false);
                    chasing_tab1.setSelected(true);

                    vw_group.setBackgroundResource(R.color.textColorGray);
                    vw_chasing.setBackgroundResource(R.color.textColorGray);
                    vw_chasing1.setBackgroundResource(R.color.bt_normal0);

                    getChildFragmentManager().beginTransaction().replace(R.id.custom_frameLayout, mChasingOldFragment).commit();
                }
                break;
            case R.id.iv_question: {
                if (getActivity() != null) {
                    // Uses the activity's platform FragmentManager, not the child manager, for the
                    // help dialog.
                    FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
                    android.app.Fragment prev = getActivity().getFragmentManager().findFragmentByTag("dialog");
                    // Any dialog already under the tag "dialog" is removed in the same transaction
                    // that shows the new one, so only one help dialog remains.
                    if (prev != null) {
                        ft.remove(prev);
                    }
                    // HelpFragment gets 2 for the group tab and 3 for either chasing tab.
                    if (group_tab.isSelected()) {
                        HelpFragment newFragment = HelpFragment.newInstance(2);
                        newFragment.show(ft, "dialog");
                    } else if (chasing_tab.isSelected() || chasing_tab1.isSelected()) {
                        HelpFragment newFragment = HelpFragment.newInstance(3);
                        newFragment.show(ft, "dialog");
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Each child is checked through its own isVisibleToUser. ChasingOldFragment clears that flag
     * in onPause, which replace triggers when another tab takes its place, so a hidden old-chasing
     * list is skipped. msg is passed only to the group child.
     */
    public void freshRecyclerView(Message msg) {
        if (mChasingOldFragment != null && mChasingOldFragment.isVisibleToUser()) {
            mChasingOldFragment.freshRecyclerView();
        }
        if (mChasingFragment != null && mChasingFragment.isVisibleToUser()) {
            mChasingFragment.freshRecyclerView();
        }

        if (mGroupFragment != null && mGroupFragment.isVisibleToUser()) {
            mGroupFragment.freshRecyclerView(msg);
        }
    }

}
