/*
 * Drives the home tab of a light controller: a horizontal list of device types, a colour picker
 * strip with a matching colour dropdown, brightness and timer dropdowns, a mode button, three show
 * presets and an on/off switch. Each user change sends a command through the Commands singleton,
 * but only when adapter.calTypeID() reports a selected type (above 0). Each change is also stored
 * under a "home_" key, which init reads back on creation. Picking a colour, brightness or mode
 * leaves any active show (showIndex back to 0), while picking a show sets it. Tapping the type
 * with id 1 swaps the laser page into the centre frame instead.
 */
package com.sydenor.ishowlight.ui.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sydenor.ishowlight.App;
import com.sydenor.ishowlight.R;
import com.sydenor.ishowlight.data.BriefData;
import com.sydenor.ishowlight.data.ColorData;
import com.sydenor.ishowlight.ui.activities.CenterActivity;
import com.sydenor.ishowlight.ui.adapters.homeAdapter;
import com.sydenor.ishowlight.ui.utils.TopLayoutManager;
import com.sydenor.ishowlight.ui.widget.BitmapScrollPicker;
import com.sydenor.ishowlight.ui.widget.DropdownButton;
import com.sydenor.ishowlight.ui.widget.DropdownShow;
import com.sydenor.ishowlight.utils.Commands;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment {
    private static final String ARG_SHOW_TEXT = "text";

    private static final String TAG = HomeFragment.class.getSimpleName();
    private View view;
    private RecyclerView rv_icons;
    private homeAdapter adapter;
    private Context mContext;
    private DropdownButton db_bright_name, db_color_name, db_timer_name;

    private DropdownShow ds_show1,ds_show2,ds_show3;

    private BitmapScrollPicker hsv_colors;
    private Button alphaBtn;
    private ToggleButton switchButton;
    private ImageButton ib_mode;
    private ImageView iv_mode;
    private App app;

    /**
     * Set by setUserVisibleHint, onHiddenChanged, onResume and onPause, so the most recent of
     * these callbacks decides the value.
     */
    private boolean isVisibleToUser;

    /**
     * ib_mode cycles this through 1..10. A value of 0 can only come from storage, and it blocks
     * sendColorCmd.
     */
    private int modeIndex = 0;

    /**
     * Holds 0 when no show is active, or 1 to 3 for the selected ds_show widget. It is persisted
     * as home_showIndex.
     */
    private int showIndex = 0;

    /**
     * Created once in init and reused each time the laser item is tapped.
     */
    private LaserFragment mLaserFragment;

    /**
     * The text is stored in the arguments under ARG_SHOW_TEXT.
     */
    public static HomeFragment newInstance(String text) {
        HomeFragment f = new HomeFragment();
        Bundle b = new Bundle();
        b.putString(ARG_SHOW_TEXT, text);
        f.setArguments(b);
        return f;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d(TAG, "setUserVisibleHint isVisibleToUser = " + isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d(TAG, "onHiddenChanged hidden = " + hidden);
        this.isVisibleToUser = !hidden;
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.i(TAG,"onResume");
        isVisibleToUser = true;
    }

    @Override
    public void onPause() {
        super.onPause();

        Log.i(TAG,"onPause");
        isVisibleToUser = false;
    }

    public boolean isVisibleToUser(){
        // The laser page takes this tab's place; freshAdapter then refreshes the laser list.
        return isVisibleToUser || isLaserFragmentShow();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home, container, false);
        Log.d(TAG, "onCreateView");
        mContext = getActivity();
        // Fills the app field; this must happen before init, whose adapter and loadParameter both
        // use app.
        getApp();

        // Views are bound first, then init restores saved state, and only then are listeners
        // attached, so the restore runs before any listener exists.
        init_view();
        init();
        init_listener();

        return view;
    }

    /**
     * Reads App from the host, which must be a CenterActivity or the cast throws. Callers rely on
     * the app field this sets.
     */
    public App getApp() {
        CenterActivity activity = (CenterActivity) getActivity();
        if(activity != null)
            app = activity.getApp();
        return null;
    }

    private void init_view() {
        db_color_name = view.findViewById(R.id.db_color_name);
        db_timer_name = view.findViewById(R.id.db_timer_name);
        db_bright_name = view.findViewById(R.id.db_bright_name);
        ds_show1 = view.findViewById(R.id.ds_show1);
        ds_show2 = view.findViewById(R.id.ds_show2);
        ds_show3 = view.findViewById(R.id.ds_show3);
        rv_icons = view.findViewById(R.id.rv_icons);
        iv_mode = view.findViewById(R.id.iv_mode);
        hsv_colors = view.findViewById(R.id.hsv_colors);
        // 透明度按钮
        alphaBtn = view.findViewById(R.id.alphaBtn);
        switchButton = view.findViewById(R.id.switchButton);
        //模式
        ib_mode = view.findViewById(R.id.ib_mode);
    }

    private void init() {
        adapter = new homeAdapter(app);
        rv_icons.setLayoutManager(new TopLayoutManager(mContext, LinearLayoutManager.HORIZONTAL,false));
        rv_icons.setAdapter(adapter);

        mLaserFragment = LaserFragment.newInstance(getString(R.string.tab_laser));
        // Checked here before its listener is attached, so start-up sends no on/off command.
        switchButton.setChecked(true);

        // Each show keeps its own stored colour position, with -1 when nothing has been saved.
        ds_show1.setData(R.string.tab_show1,loadParameter("show1Color",-1));
        ds_show2.setData(R.string.tab_show2,loadParameter("show2Color",-1));
        ds_show3.setData(R.string.tab_show3,loadParameter("show3Color",-1));
        // The stored mode also picks the mode icon's drawable level. A fresh install starts at
        // mode 1.
        modeIndex = loadParameter("modeIndex", 1);
        iv_mode.setImageLevel(modeIndex);

        showIndex = loadParameter("showIndex", 0);
        // All three are cleared and then the stored one is selected. A value outside 1 to 3 leaves
        // none selected.
        ds_show1.setSelected(false);
        ds_show2.setSelected(false);
        ds_show3.setSelected(false);
        if(showIndex == 1) ds_show1.setSelected(true);
        if(showIndex == 2) ds_show2.setSelected(true);
        if(showIndex == 3) ds_show3.setSelected(true);

        List<Bitmap> bitmapList = new ArrayList<>();
        // One bitmap is decoded per colour resource, in list order, so a picker position and a
        // colour dropdown index refer to the same colour.
        for (int i = 0; i < ColorData.getSTsResID().size(); i++) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), ColorData.getSTsResID().get(i));
            bitmapList.add(bitmap);
        }
        hsv_colors.setData(bitmapList, loadParameter("colorIndex", 0));

        // Reads the same home_colorIndex key as the picker, so both start on the same colour.
        db_color_name.setData(loadParameter("colorIndex", 0), ColorData.getSTs(), R.drawable.txt_color_name_selector);
        db_bright_name.setData(loadParameter("brightIndex", 2), ColorData.getBrightText(), R.drawable.txt_color_home_selector);
        db_timer_name.setData(loadParameter("timer", 0), ColorData.getTimerTextOld(), R.drawable.txt_color_home_selector);

        setColorInfoShow();
    }
    /**
     * Modes 0, 9 and 10 lock the colour picker and dropdown unless the ENABLE_COLOR_ALTER_MODE
     * setting is on; in that case their state is left as it was. Other modes unlock them. For
     * example, stepping from 10 to 1 re-enables both.
     */
    private void setColorInfoShow() {
        if(modeIndex == 0 || modeIndex == 9 || modeIndex == 10) {
            if(!app.getSetting("ENABLE_COLOR_ALTER_MODE")) {
                hsv_colors.setEnabled(false);
                db_color_name.setEnabled(false);
            }
        }
        else {
            hsv_colors.setEnabled(true);
            db_color_name.setEnabled(true);
        }
    }
    /**
     * Sends mode, colour position and brightness position together, so any one change resends the
     * full colour state.
     */
    private void sendColorCmd() {
        int typeID = adapter.calTypeID();
        if (typeID > 0 && modeIndex > 0) {
            Commands.getInstance().commonMode(0, 0, typeID, modeIndex, db_color_name.getSelectPosition(), db_bright_name.getSelectPosition());        }

    }

    private void init_listener(){
        // Types other than 1 toggle their selection, and the whole list is redrawn so calTypeID
        // sees the new set. Type 1 opens the laser page instead.
        adapter.setClickListener(position -> {
            BriefData briefData = adapter.getItem(position);
            if (briefData.getTypeId() != 1) {
                briefData.setSelected(!briefData.isSelected());
                adapter.notifyDataSetChanged();
            }
            else {
                if(getActivity() != null)
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.center_frameLayout, mLaserFragment).commit();
            }
        });

        // Keeps the dropdown on the same colour as the picker, then sends and saves.
        hsv_colors.setOnSelectedListener((selectPicker, position) -> {
            Log.d(TAG, "hsv_colors selection position  = " + position);
            db_color_name.setSelectPosition(position);

            // A manual colour choice ends any show. Storing 0 stops a restart from reselecting the
            // old show.
            if(showIndex > 0)
            {
                showIndex = 0;
                ds_show1.setSelected(false);
                ds_show2.setSelected(false);
                ds_show3.setSelected(false);
                saveParameter("showIndex",showIndex);
            }

            sendColorCmd();

            //保存数据
            saveParameter("colorIndex",position);
        });

        // Sends commonMode with 255 (on) or 0 (off) in the argument that sendColorCmd fills with
        // modeIndex. The switch state is not stored and does not depend on modeIndex. alphaBtn is
        // visible only while the switch is off.
        switchButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            int typeID = adapter.calTypeID();
            if (typeID > 0)
            {
                if (isChecked) {
                    alphaBtn.setVisibility(View.GONE);
                    Commands.getInstance().commonMode(0, 0, typeID, 255, 0, 4);
                }
                else {
                    alphaBtn.setVisibility(View.VISIBLE);
                    Commands.getInstance().commonMode(0, 0, typeID, 0, 0, 4);
                }

            }
        });

        // Follows the same pattern as a colour change: clear any show, resend the colour state,
        // then store the brightness position.
        db_bright_name.setOnItemClickListener(index -> {
            if(showIndex > 0)
            {
                showIndex = 0;
                ds_show1.setSelected(false);
                ds_show2.setSelected(false);
                ds_show3.setSelected(false);
                saveParameter("showIndex",showIndex);
            }

            sendColorCmd();

            saveParameter("brightIndex",index);
        });

        // Moves the picker to the chosen colour so the two stay in step before the command is
        // sent.
        db_color_name.setOnItemClickListener(index -> {
            hsv_colors.setSelectedPosition(index);

            if(showIndex > 0)
            {
                showIndex = 0;
                ds_show1.setSelected(false);
                ds_show2.setSelected(false);
                ds_show3.setSelected(false);
                saveParameter("showIndex",showIndex);
            }

            sendColorCmd();
            //保存数据
            saveParameter("colorIndex",index);
        });

        // Selecting a show deselects the previously active one and makes this one current. It then
        // sends showView with the show number and this widget's own selected position rather than
        // the callback's index, and stores both values.
        ds_show1.setOnItemClickListener(index -> {
            if(showIndex == 2)
                ds_show2.setSelected(false);
            if(showIndex == 3)
                ds_show3.setSelected(false);

            ds_show1.setSelected(true);
            showIndex = 1;
            setColorInfoShow();
            int typeID = adapter.calTypeID();
            if (typeID > 0) {
                Commands.getInstance().showView(0, 0, typeID, showIndex, ds_show1.getSelectPosition());
            }
            //保存数据
            saveParameter("show1Color",ds_show1.getSelectPosition());
            saveParameter("showIndex",showIndex);
        });
        // Same steps as ds_show1, for show 2.
        ds_show2.setOnItemClickListener(index -> {
            if(showIndex == 1)
                ds_show1.setSelected(false);
            if(showIndex == 3)
                ds_show3.setSelected(false);

            ds_show2.setSelected(true);
            showIndex = 2;
            setColorInfoShow();
            int typeID = adapter.calTypeID();
            if (typeID > 0) {
                Commands.getInstance().showView(0, 0, typeID, showIndex, ds_show2.getSelectPosition());
            }
            //保存数据
            saveParameter("show2Color",ds_show2.getSelectPosition());
            saveParameter("showIndex",showIndex);
        });
        // Same steps as ds_show1, for show 3.
        ds_show3.setOnItemClickListener(index -> {
            if(showIndex == 1)
                ds_show1.setSelected(false);
            if(showIndex == 2)
                ds_show2.setSelected(false);
            ds_show3.setSelected(true);
            showIndex = 3;
            setColorInfoShow();
            int typeID = adapter.calTypeID();
            if (typeID > 0) {
                Commands.getInstance().showView(0, 0, typeID, showIndex, ds_show3.getSelectPosition());
            }
            //保存数据
            saveParameter("show3Color",ds_show3.getSelectPosition());
            saveParameter("showIndex",showIndex);
        });

        ib_mode.setOnClickListener((View v) -> {
            if(showIndex > 0)
            {
                showIndex = 0;
                ds_show1.setSelected(false);
                ds_show2.setSelected(false);
                ds_show3.setSelected(false);
                saveParameter("showIndex",showIndex);
            }

            // Steps the mode through 1 to 10 and wraps, so 10 becomes 11 and then 1. A stored 0
            // becomes 1 here.
            modeIndex++;
            if (modeIndex == 11)
                modeIndex = 1;
            iv_mode.setImageLevel(modeIndex);
            setColorInfoShow();

            sendColorCmd();
            //保存数据
            saveParameter("modeIndex",modeIndex);
        });

        db_timer_name.setOnItemClickListener(index -> {
            int typeID = adapter.calTypeID();
            if (typeID > 0) {
                // The timer value sent is twice the dropdown index; for example, index 3 sends 6.
                Commands.getInstance().setTimer(0, 0, typeID, (byte) (index * 2));
            }
            //保存数据
            saveParameter("timer",index);
        });

        // Runs once after iv_mode is first laid out and removes itself at the start, so later
        // layouts leave ib_mode alone. It sizes ib_mode as a centred square bounded by both
        // dimensions of iv_mode. For example, a 2362×1305 view gives min(871, 867) = 867 px and a
        // top margin of 95. The multiplications come before the integer divisions, so precision is
        // kept until the end. The cast requires ib_mode's layout params to be
        // FrameLayout.LayoutParams.
        iv_mode.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                iv_mode.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                Log.d(TAG, "iv_mode height  = " + iv_mode.getHeight());
                Log.d(TAG, "iv_mode width  = " + iv_mode.getWidth());

                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ib_mode.getLayoutParams();
                int wh = Math.min((iv_mode.getHeight() * 871 / 1305), (iv_mode.getWidth() * 867 / 2362));
                params.width = params.height = wh;
                params.gravity = Gravity.CENTER;
                params.topMargin = (int) (iv_mode.getHeight() * 95.9 / 1305);
                ib_mode.setLayoutParams(params);
            }
        });
    }

    /**
     * mLaserFragment is set only in init, so this needs onCreateView to have run first.
     */
    public boolean isLaserFragmentShow() {
        return mLaserFragment.isVisibleToUser();
    }

    /**
     * Refreshes whichever list is on screen. When the home list is shown, the activity first gets
     * the chance to start a scan, and then the adapter reloads its data and redraws.
     */
    public void freshAdapter() {
        if (mLaserFragment.isVisibleToUser()) {
            mLaserFragment.freshRecyclerView();
        } else {
            CenterActivity activity = (CenterActivity) getActivity();
            if (activity != null) {
                activity.checkForScan();
            }
            adapter.setData();
            adapter.notifyDataSetChanged();
        }
    }

    private void saveParameter(String key,int value){
        Log.e("Parameter","save " + "home_" + key + " = " + value);
        // Prefixing every key with "home_" keeps this tab's values apart in the shared store.
        app.getSPUtils().put("home_" + key,   value, true);
    }

    private int loadParameter(String key,int defaultvalue){
        // A key that was never saved returns the given default.
        int value = app.getSPUtils().getInt("home_" + key, defaultvalue);
        Log.e("Parameter","load " + "home_" + key + " = " + value);
        return value;
    }
}
