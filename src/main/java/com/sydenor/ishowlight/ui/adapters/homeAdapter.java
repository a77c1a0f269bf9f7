/*
 * Backs a home grid of device-category tiles. setData zeroes the counts on the App's static
 * briefs, adds one to the matching brief for each device that passes the App's same-password check
 * (found through its type ID), then keeps the first brief plus every brief whose count is above
 * zero. Rows bind name, icon, badge and checked state from those briefs, and a row click reports
 * its layout position to the listener. calTypeID folds the masks of the unselected briefs into one
 * value.
 */
package com.sydenor.ishowlight.ui.adapters;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sydenor.ishowlight.App;
import com.sydenor.ishowlight.R;
import com.sydenor.ishowlight.data.BriefData;
import com.sydenor.ishowlight.data.DeviceModel;
import com.sydenor.ishowlight.ui.interfaces.OnItemClickListener;
import com.sydenor.ishowlight.ui.widget.IconNumberView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class homeAdapter extends RecyclerView.Adapter<homeAdapter.ViewHolder> {
    private final App app;
    private final List<BriefData> briefs;
    /**
     * Maps a device type ID to an index in the App's static brief list. Each key is a single bit
     * from 0x1 to 0x800, and four of them share index 0. Only exact keys match, so a type ID with
     * two bits set, such as 0x3, finds no entry and is not counted.
     */
    private final HashMap<Integer, Integer> briefIndexByType;
    /**
     * Read only when a view holder is created, so a listener set after holders exist does not
     * reach those holders.
     */
    private OnItemClickListener mClickListener;

    public homeAdapter(App app) {
        this.app = app;
        briefs = new ArrayList<>();
        briefIndexByType = new HashMap<>();
        briefIndexByType.put(1, 5);
        briefIndexByType.put(2, 3);
        briefIndexByType.put(4, 0);
        briefIndexByType.put(8, 6);
        briefIndexByType.put(0x10, 7);
        briefIndexByType.put(0x20, 1);
        briefIndexByType.put(0x40, 2);
        briefIndexByType.put(0x80, 0);
        briefIndexByType.put(0x0100, 0);
        briefIndexByType.put(0x0200, 0);
        briefIndexByType.put(0x0400, 8);
        briefIndexByType.put(0x0800, 4);
        setData();
    }

    public void setData() {
        // Counts restart from zero on each call, so repeated refreshes do not pile up.
        List<BriefData> staticBriefs = app.getStaticBriefs();
        for (BriefData b : staticBriefs) {
            b.setNumber(0);
        }
        List<DeviceModel> devicesList = app.getDevicesList();
        for (int i = 0; i < devicesList.size(); i++) {
            if (app.isValidDeviceModelForSamePsw(devicesList.get(i))) {
                Integer index = briefIndexByType.get(devicesList.get(i).getTypeId());
                // Indexes up to 8 are used, so the static list needs at least nine entries
                // whenever a type mapped to 8 appears. Example: two valid devices of type 0x20
                // raise brief 1 to a count of 2.
                if (index != null)
                    staticBriefs.get(index).increaseNumber();
            }
        }

        //add the first brief and briefs with non zero number
        briefs.clear();
        // Index 0 is kept even at a zero count, so the list is never empty while the static list
        // has entries. For example, counts [0,2,0,1] keep briefs 0, 1 and 3. The RecyclerView is
        // not notified here, so callers must notify it after a refresh.
        for (int i = 0; i < staticBriefs.size(); ++i) {
            if (i < 1 || staticBriefs.get(i).getNumber() > 0)
                briefs.add(staticBriefs.get(i));
        }
    }

    public int calTypeID() {
        // Starts with all sixteen low bits set and clears bits with each unselected brief's mask.
        // For example, one unselected brief with mask 0xFFFE gives 0xFFFE, and if every brief is
        // selected the result stays 0xFFFF.
        int typeId = 0xFFFF;
        for (BriefData briefData : briefs) {
            if (!briefData.isSelected()) {
                typeId &= briefData.getNorTypeId();
            }
        }

        Log.e("homeAdapter", String.format("calTypeID =  0x%x", typeId));
        return typeId;
    }

    public BriefData getItem(int position) {
        return briefs.get(position);
    }

    public void setClickListener(OnItemClickListener itemClickListener) {
        mClickListener = itemClickListener;
    }

    // inflates the row layout from xml when needed
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_home, parent, false);
        return new ViewHolder(view, mClickListener);
    }

    // binds the data to the view holder for each row
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BriefData brief = briefs.get(position);
        holder.ctv_item.setNormalData(brief.getNameResID(), brief.getIconResID());
        // After setData only the first brief can have a zero count, because the others are added
        // only with a positive count; it is given -1 instead of 0.
        if (brief.getNumber() > 0) {
            holder.ctv_item.setBadgeCount(brief.getNumber());
        } else {
            holder.ctv_item.setBadgeCount(-1);
        }
        holder.ctv_item.setChecked(brief.isSelected());
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return briefs.size();
    }

    // stores and recycles views as they are scrolled off screen
    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final IconNumberView ctv_item;
        private final OnItemClickListener mOnItemClickListener;

        ViewHolder(View itemView, OnItemClickListener itemClickListener) {
            super(itemView);
            ctv_item = itemView.findViewById(R.id.ctv_item);
            itemView.setOnClickListener(this);
            mOnItemClickListener = itemClickListener;
        }

        @Override
        public void onClick(View view) {
            // getLayoutPosition returns RecyclerView.NO_POSITION (-1) when the holder is not laid
            // out, and that value is passed on as is.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(getLayoutPosition());
            }
        }
    }
}
