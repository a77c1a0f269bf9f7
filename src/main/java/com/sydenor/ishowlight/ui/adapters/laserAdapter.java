/*
 * Shows a single laser tile when getNormalDevices(1, null) returns any devices, with the device
 * count as its badge. The rows only display data and have no click handling. setData rebuilds the
 * list and clears selection, so callers refresh by calling it and then notifying the RecyclerView.
 */
package com.sydenor.ishowlight.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sydenor.ishowlight.App;
import com.sydenor.ishowlight.R;
import com.sydenor.ishowlight.data.BriefData;
import com.sydenor.ishowlight.data.DeviceModel;
import com.sydenor.ishowlight.ui.widget.IconNumberView;

import java.util.ArrayList;
import java.util.List;

public class laserAdapter extends RecyclerView.Adapter<laserAdapter.ViewHolder> {
	private final App app;
	private final List<BriefData> briefs;

	public laserAdapter(App app) {
		this.app = app;
		briefs = new ArrayList<>();
		setData();
	}

	public void setData() {
		briefs.clear();
		// With no such devices the list stays empty and the RecyclerView shows no rows.
		List<DeviceModel> devices = app.getNormalDevices(1, null);
		if (devices.size() > 0) {
			briefs.add(new BriefData(R.string.str_laser, R.mipmap.la1_laser, devices.size(), 1, 0xFFFE));
		}

		// Every brief is reset to unselected, so rows bind unchecked after each refresh.
		for (BriefData brief : briefs) {
			brief.setSelected(false);
		}
	}

	public BriefData getItem(int position) {
		return briefs.get(position);
	}

	// inflates the row layout from xml when needed
	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View view = inflater.inflate(R.layout.item_home, parent, false);
		return new ViewHolder(view);
	}

	// binds the data to the view holder for each row
	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
		BriefData brief = briefs.get(position);
		holder.ctv_item.setNormalData(brief.getNameResID(), brief.getIconResID());
		// The count is passed unchanged here. It is always at least 1, since the brief is built
		// only when the device list is not empty.
		holder.ctv_item.setBadgeCount(brief.getNumber());
		// isSelected can yield null, which is treated as unchecked.
		holder.ctv_item.setChecked(brief.isSelected() != null && brief.isSelected());
	}

	// total number of rows
	@Override
	public int getItemCount() {
		return briefs.size();
	}

	// stores and recycles views as they are scrolled off screen
	static class ViewHolder extends RecyclerView.ViewHolder {
		private final IconNumberView ctv_item;

		ViewHolder(View itemView) {
			super(itemView);
			ctv_item = itemView.findViewById(R.id.ctv_item);
		}
	}
}
