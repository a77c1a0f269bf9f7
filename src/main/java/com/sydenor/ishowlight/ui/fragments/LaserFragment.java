/*
 * Laser control screen: it inflates fragment_laser and restores colour, motor speed, mode and show
 * choices from preferences stored under "laser_"-prefixed keys. After that, each user change is
 * saved and sent as a Commands call. Checkbox, toggle and radio-button events arrive through the
 * two onCheckedChanged overloads, while the three DropdownShow widgets report through their own
 * click lambdas. The fields colorIndex, speedIndex, modeIndex and showIndex hold the current state
 * these handlers share. onCreateView must run first, because it fetches App and the views that the
 * handlers and freshRecyclerView dereference.
 */
package com.sydenor.ishowlight.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sydenor.ishowlight.App;
import com.sydenor.ishowlight.R;
import com.sydenor.ishowlight.ui.activities.CenterActivity;
import com.sydenor.ishowlight.ui.adapters.laserAdapter;
import com.sydenor.ishowlight.ui.utils.TopLayoutManager;
import com.sydenor.ishowlight.ui.widget.DropdownShow;
import com.sydenor.ishowlight.utils.Commands;

public class LaserFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {
    private static final String TAG = LaserFragment.class.getSimpleName();

    private static final String ARG_SHOW_TEXT = "text";

    /**
     * Bit set of the chosen colours, one bit per checkbox: 0x01 red, 0x02 green, 0x04 blue, so red
     * plus blue is 0x05 and all three is 0x07.
     */
    private int colorIndex;
    /**
     * 0 stop, 1 slow, 2 fast, matching the buttons in rg_motor.
     */
    private int speedIndex;
    /**
     * 1 steady, 2 flash, 3 gradient, matching the buttons in rg_mode.
     */
    private int modeIndex;
    /**
     * 1 to 3 names the selected DropdownShow; 0 means none is selected.
     */
    private int showIndex;

    private View view;
    private Context mContext;
    private App app;

    private CheckBox cb_red;
    private CheckBox cb_green;
    private CheckBox cb_blue;
    private ToggleButton switchButton;

    private RadioButton rb_stop;
    private RadioButton rb_slow;
    private RadioButton rb_fast;
    private RadioButton rb_steady;
    private RadioButton rb_flash;
    private RadioButton rb_gradient;

    private RadioGroup rg_motor;
    private RadioGroup rg_mode;

    private RecyclerView rv_icons;
    private laserAdapter adapter;

    private Button alphaBtn;
    private DropdownShow ds_show1;
    private DropdownShow ds_show2;
    private DropdownShow ds_show3;

    /**
     * Stores the given text in the arguments bundle under ARG_SHOW_TEXT.
     */
    public static LaserFragment newInstance(String text) {
        LaserFragment fragment = new LaserFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_SHOW_TEXT, text);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Written by setUserVisibleHint, onHiddenChanged, onResume and onPause, so it holds whatever
     * the most recent of these callbacks reported.
     */
    private boolean isVisibleToUser;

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
        isVisibleToUser = !hidden;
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

    /**
     * Package-private so other classes in this package can check the tracked visibility.
     */
    boolean isVisibleToUser() {
        return isVisibleToUser;
    }

    /**
     * Order matters: mContext is needed by the layout manager in init, app is needed by
     * saveParameter and loadParameter, and init_view must fill the view fields before
     * init_listener and init dereference them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView");
        view = inflater.inflate(R.layout.fragment_laser, container, false);
        mContext = getActivity();
        getApp();
        init_view();
        init_listener();
        init();
        return view;
    }

    /**
     * Copies the host activity's App into the app field and leaves the field unchanged when the
     * fragment is detached; the cast throws ClassCastException if the host is not a
     * CenterActivity.
     */
    public App getApp() {
        CenterActivity activity = (CenterActivity) getActivity();
        if (activity != null) {
            app = activity.getApp();
        }
        return null;
    }

    private void init_view() {
        rb_stop = view.findViewById(R.id.rb_stop);
        rb_slow = view.findViewById(R.id.rb_slow);
        rb_fast = view.findViewById(R.id.rb_fast);

        cb_red = view.findViewById(R.id.cb_red);
        cb_green = view.findViewById(R.id.cb_green);
        cb_blue = view.findViewById(R.id.cb_blue);
        switchButton = view.findViewById(R.id.switchButton);

        rg_motor = view.findViewById(R.id.rg_motor);
        rg_mode = view.findViewById(R.id.rg_mode);

        rv_icons = view.findViewById(R.id.rv_icons);
        alphaBtn = view.findViewById(R.id.alphaBtn);
        ds_show1 = view.findViewById(R.id.ds_show1);
        ds_show2 = view.findViewById(R.id.ds_show2);
        ds_show3 = view.findViewById(R.id.ds_show3);

        rb_steady = view.findViewById(R.id.rb_steady);
        rb_flash = view.findViewById(R.id.rb_flash);
        rb_gradient = view.findViewById(R.id.rb_gradient);
    }

    /**
     * Listeners are attached before init runs, so each setChecked call in init that actually
     * changes a button's state goes through onCheckedChanged, saving values and sending commands
     * just like a user tap.
     */
    private void init_listener() {
        cb_red.setOnCheckedChangeListener(this);
        cb_green.setOnCheckedChangeListener(this);
        cb_blue.setOnCheckedChangeListener(this);
        switchButton.setOnCheckedChangeListener(this);

        rg_motor.setOnCheckedChangeListener(this);
        rg_mode.setOnCheckedChangeListener(this);

        rb_steady.setOnCheckedChangeListener(this);
        rb_flash.setOnCheckedChangeListener(this);
        rb_gradient.setOnCheckedChangeListener(this);

        // Each show lambda makes its own dropdown the only selected one, saves showIndex and that
        // dropdown's current position under its own "showNColor" key, then sends showView with the
        // show number and that position.
        ds_show1.setOnItemClickListener(position -> {
            ds_show1.setSelected(true);
            ds_show2.setSelected(false);
            ds_show3.setSelected(false);
            showIndex = 1;
            saveParameter("showIndex", 1);
            saveParameter("show1Color", ds_show1.getSelectPosition());
            Commands.getInstance().showView(0, 0, 1, showIndex, ds_show1.getSelectPosition());
        });
        ds_show2.setOnItemClickListener(position -> {
            ds_show1.setSelected(false);
            ds_show2.setSelected(true);
            ds_show3.setSelected(false);
            showIndex = 2;
            saveParameter("showIndex", 2);
            saveParameter("show2Color", ds_show2.getSelectPosition());
            Commands.getInstance().showView(0, 0, 1, showIndex, ds_show2.getSelectPosition());
        });
        ds_show3.setOnItemClickListener(position -> {
            ds_show1.setSelected(false);
            ds_show2.setSelected(false);
            ds_show3.setSelected(true);
            showIndex = 3;
            saveParameter("showIndex", 3);
            saveParameter("show3Color", ds_show3.getSelectPosition());
            Commands.getInstance().showView(0, 0, 1, showIndex, ds_show3.getSelectPosition());
        });
    }

    /**
     * The adapter needs app, so getApp must have run before this.
     */
    private void init() {
        adapter = new laserAdapter(app);
        rv_icons.setLayoutManager(new TopLayoutManager(mContext,
                LinearLayoutManager.HORIZONTAL, false));
        rv_icons.setAdapter(adapter);

        // Turning the switch on here sends the "on" commonMode command through onCheckedChanged if
        // the switch was off.
        switchButton.setChecked(true);//the light

        // With nothing saved, the fallback 0x07 checks all three colours; each bit found in the
        // value checks its box, for example 0x03 checks red and green.
        colorIndex = loadParameter("colorIndex", 0x07);
        cb_red.setChecked(false);
        cb_green.setChecked(false);
        cb_blue.setChecked(false);
        if (colorIndex > 0) {
            if ((colorIndex & 0x01) == 0x01) {
                cb_red.setChecked(true);
            }
            if ((colorIndex & 0x02) == 0x02) {
                cb_green.setChecked(true);
            }
            if ((colorIndex & 0x04) == 0x04) {
                cb_blue.setChecked(true);
            }
        }

        // Clears all three speed buttons and then checks the one whose value matches; a stored
        // value outside 0 to 2 leaves none checked.
        speedIndex = loadParameter("speedIndex", 0);
        rb_stop.setChecked(false);
        rb_slow.setChecked(false);
        rb_fast.setChecked(false);
        if (speedIndex == 0) {
            rb_stop.setChecked(true);
        }
        if (speedIndex == 1) {
            rb_slow.setChecked(true);
        }
        if (speedIndex == 2) {
            rb_fast.setChecked(true);
        }

        // The fallback 1 selects steady; any other value outside 1 to 3 leaves every mode button
        // unchecked.
        modeIndex = loadParameter("modeIndex", 1);
        rb_steady.setChecked(false);
        rb_flash.setChecked(false);
        rb_gradient.setChecked(false);

        if (modeIndex > 0) {
            if (modeIndex == 1) {
                rb_steady.setChecked(true);
            }
            if (modeIndex == 2) {
                rb_flash.setChecked(true);
            }
            if (modeIndex == 3) {
                rb_gradient.setChecked(true);
            }
        }

        showIndex = loadParameter("showIndex", 0);
        ds_show1.setSelected(false);
        ds_show2.setSelected(false);
        ds_show3.setSelected(false);
        // A show is marked as selected again only when the stored modeIndex is 0, so with any mode
        // from 1 to 3 all three dropdowns stay unselected.
        if (modeIndex == 0 && showIndex > 0) {
            if (showIndex == 1) {
                ds_show1.setSelected(true);
            }
            if (showIndex == 2) {
                ds_show2.setSelected(true);
            }
            if (showIndex == 3) {
                ds_show3.setSelected(true);
            }
        }

        // Each dropdown gets its title string and its saved position, with -1 as the fallback.
        ds_show1.setData(R.string.tab_show1, loadParameter("show1Color", -1));
        ds_show2.setData(R.string.tab_show2, loadParameter("show2Color", -1));
        ds_show3.setData(R.string.tab_show3, loadParameter("show3Color", -1));
    }

    /**
     * Reloads the adapter's data and redraws the whole list; adapter is created in init, so this
     * works only after onCreateView.
     */
    void freshRecyclerView() {
        adapter.setData();
        adapter.notifyDataSetChanged();
    }

    /**
     * Handles the colour checkboxes, the mode radio buttons and the power toggle; the rg_mode and
     * rg_motor groups are handled by the RadioGroup overload below.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_blue:
                if (isChecked) {
                    colorIndex = colorIndex | 0x04;
                } else {
                    // Masks clear a single bit within the low byte, e.g. unchecking blue on 0x07
                    // gives 0x07 & 0xFB = 0x03.
                    colorIndex = colorIndex & 0xFB;
                }
                disableJudge();
                break;
            case R.id.cb_green:
                if (isChecked) {
                    colorIndex = colorIndex | 0x02;
                } else {
                    colorIndex = colorIndex & 0xFD;
                }
                disableJudge();
                break;
            case R.id.cb_red:
                if (isChecked) {
                    colorIndex = colorIndex | 0x01;
                } else {
                    colorIndex = colorIndex & 0xFE;
                }
                disableJudge();
                break;
            // Picking any mode cancels the show selection; the new modeIndex itself is set and
            // sent by the RadioGroup handler.
            case R.id.rb_flash:
            case R.id.rb_gradient:
            case R.id.rb_steady:
                if (isChecked) {
                    showIndex = 0;
                    saveParameter("showIndex", 0);
                    ds_show1.setSelected(false);
                    ds_show2.setSelected(false);
                    ds_show3.setSelected(false);
                }
                break;
            // On hides alphaBtn and sends commonMode with 255 in the fourth argument; off shows
            // alphaBtn and sends 0 there.
            case R.id.switchButton:
                if (isChecked) {
                    alphaBtn.setVisibility(View.GONE);
                    Commands.getInstance().commonMode(0, 0, 1, 255, 0, 0x04);
                } else {
                    alphaBtn.setVisibility(View.VISIBLE);
                    Commands.getInstance().commonMode(0, 0, 1, 0, 0, 0x04);
                }
                break;
        }
    }

    /**
     * Runs after every colour change. It clears the show selection, re-enables all boxes, then
     * disables the box of a colour that is the only one left, so the last colour cannot be
     * unchecked; for example 0x02 leaves only green disabled. Finally it saves colorIndex and
     * sends the current mode with the new colour set.
     */
    private void disableJudge() {
        showIndex = 0;
        saveParameter("showIndex", 0);
        ds_show1.setSelected(false);
        ds_show2.setSelected(false);
        ds_show3.setSelected(false);

        cb_red.setEnabled(true);
        cb_green.setEnabled(true);
        cb_blue.setEnabled(true);

        if (colorIndex == 0x01) {
            cb_red.setEnabled(false);
        }
        if (colorIndex == 0x02) {
            cb_green.setEnabled(false);
        }
        if (colorIndex == 0x04) {
            cb_blue.setEnabled(false);
        }

        saveParameter("colorIndex", colorIndex);
        Commands.getInstance().commonMode(0, 0, 1, modeIndex, colorIndex, 0x04);
    }

    /**
     * Maps the checked button to modeIndex or speedIndex; if the checked id matches none of the
     * cases, the previous index is kept but is still saved and sent.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (group.getId()) {
            case R.id.rg_mode:
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.rb_steady:
                        modeIndex = 1;
                        break;
                    case R.id.rb_flash:
                        modeIndex = 2;
                        break;
                    case R.id.rb_gradient:
                        modeIndex = 3;
                        break;
                }
                saveParameter("modeIndex", modeIndex);
                Commands.getInstance().commonMode(0, 0, 1, modeIndex, colorIndex, 0x04);
                break;
            case R.id.rg_motor:
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.rb_stop:
                        speedIndex = 0;
                        break;
                    case R.id.rb_slow:
                        speedIndex = 1;
                        break;
                    case R.id.rb_fast:
                        speedIndex = 2;
                        break;
                }
                saveParameter("speedIndex", speedIndex);
                // speedIndex is at most 2, so the byte cast keeps the value unchanged.
                Commands.getInstance().setMotor(0, 0, 1, (byte) speedIndex);
                break;
        }
    }

    /**
     * Every key gets the "laser_" prefix, so load and save must both pass the bare name such as
     * "colorIndex".
     */
    private void saveParameter(String name, int val) {
        Log.e("Parameter", "save laser_" + name + " = " + val);
        app.getSPUtils().put("laser_" + name, val, true);
    }

    /**
     * Reads the prefixed key with def as the fallback and logs the value read.
     */
    private int loadParameter(String name, int def) {
        int val = app.getSPUtils().getInt("laser_" + name, def);
        Log.e("Parameter", "load laser_" + name + " = " + val);
        return val;
    }
}
