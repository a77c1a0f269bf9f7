/*
 * Shows the children of one CustomGroup, chosen by index from an array. Each row has a head
 * dropdown, a mode dropdown and a colour dropdown. Picking a mode or colour stores the index on
 * the child and, when the child has a device, sends both current indices through
 * Commands.customSet. The child whose name matches the group's last child is drawn only as a
 * dropdown button, with the mode and colour dropdowns hidden. Call setCustomChildClickListener
 * before holders are created, because each holder receives the listener once in its constructor.
 */
package com.sydenor.ishowlight.ui.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sydenor.ishowlight.App;
import com.sydenor.ishowlight.R;
import com.sydenor.ishowlight.data.ColorData;
import com.sydenor.ishowlight.data.CustomChild;
import com.sydenor.ishowlight.data.CustomGroup;
import com.sydenor.ishowlight.data.DeviceModel;
import com.sydenor.ishowlight.ui.interfaces.CustomChildClickListener;
import com.sydenor.ishowlight.ui.widget.DropdownHead;
import com.sydenor.ishowlight.ui.widget.DropdownTail;
import com.sydenor.ishowlight.utils.Commands;
import com.sydenor.ishowlight.utils.ToastUtils;

import java.util.List;

public class groupAdapter extends RecyclerView.Adapter<groupAdapter.ChildVH> {

	/**
	 * Together with children, refers to the group selected by groupIndex; setData sets both only
	 * when the index is within the array.
	 */
	private CustomGroup groupBean;
	private final Context context;
	private List<CustomChild> children;
	private final App app;
	private int groupIndex;
	private CustomChildClickListener mListener;

	public int getGroupIndex() {
		return groupIndex;
	}

	/**
	 * children stays null unless groups is non-null and groupIndex < groups.length. getItemCount
	 * calls children.size(), so a valid group is needed before the list is shown.
	 */
	public groupAdapter(Context context, App app, CustomGroup[] groups, int groupIndex) {
		this.app = app;
		this.context = context;
		setData(groups, groupIndex);
	}

	/**
	 * Does not notify the adapter. groupIndex is stored even when it is out of range, while
	 * groupBean and children keep their earlier values.
	 */
	public void setData(CustomGroup[] groups, int groupIndex) {
		this.groupIndex = groupIndex;
		if (groups != null) {
			if (groupIndex < groups.length) {
				groupBean = groups[groupIndex];
				children = groupBean.getList();
			}
		}
	}

	@NonNull
	@Override
	public ChildVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new ChildVH(LayoutInflater.from(context).inflate(R.layout.item_child, parent, false), app, mListener);
	}

	@Override
	public void onBindViewHolder(@NonNull ChildVH holder, int i) {
		Object object = getItem(i);
		if (object instanceof CustomChild) {
			CustomChild child = (CustomChild) object;
			// The last child is found by comparing names with the group's last child, not by
			// position. A child with a null name always gets the full row.
			String name = child.getChildName();
			// the last child of the group acts as the dropdown button
			if (name != null && name.equals(groupBean.getChildAt(groupBean.getChildCount() - 1).getChildName())) {
				holder.db_mode.setVisibility(View.INVISIBLE);
				holder.db_color.setVisibility(View.INVISIBLE);
				holder.db_head.setAsDropdownButton(true, groupBean, child);
			} else {
				// Visibility is reset in both branches because one holder can be recycled between
				// the button row and a normal row.
				holder.db_mode.setVisibility(View.VISIBLE);
				holder.db_color.setVisibility(View.VISIBLE);
				holder.db_head.setAsDropdownButton(false, groupBean, child);
				// Seeds the two dropdowns with the mode and colour indices stored on the child.
				holder.db_mode.setOuterData(child, child.getModeIndex());
				holder.db_color.setOuterData(child, child.getColorIndex());
			}
		}
		if (i % 2 == 0) {
			holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.group_bg0));
		} else {
			holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.group_bg2));
		}
		// Each bind replaces the long-click listener. When pressed, it looks up children.get(i)
		// using the position captured at bind time.
		holder.db_head.setOnLongClickListener(v -> {
			// The device id is shown only when the ENABLE_LONG_PREESS setting is on. False is
			// returned so the press is not consumed.
			boolean enable = app.getSetting("ENABLE_LONG_PREESS");
			if (enable) {
				CustomChild customChild = children.get(i);
				DeviceModel device = customChild.getDevice();
				if (device != null) {
					ToastUtils.showLong(context.getString(R.string.hint_device_id, device.getDeviceSTId()));
				}
			}
			return false;
		});
	}

	@Override
	public int getItemCount() {
		return children.size();
	}

	/**
	 * Returns null for a negative or too-large position; onBindViewHolder then skips the child
	 * setup but still sets the background.
	 */
	private Object getItem(int position) {
		if (position < 0) {
			return null;
		}
		if (position < children.size()) {
			return children.get(position);
		}
		return null;
	}

	public void setCustomChildClickListener(CustomChildClickListener customChildClickListener) {
		this.mListener = customChildClickListener;
	}

	/**
	 * Each pick in the mode or colour dropdown reads the other dropdown's current index, so every
	 * command carries both values.
	 */
	static class ChildVH extends RecyclerView.ViewHolder {

		private final DropdownHead db_head;
		private final DropdownTail db_mode;
		private final DropdownTail db_color;

		ChildVH(@NonNull View itemView, App app, CustomChildClickListener listener) {
			super(itemView);
			db_head = itemView.findViewById(R.id.db_head);
			db_mode = itemView.findViewById(R.id.db_mode);
			db_color = itemView.findViewById(R.id.db_color);
			// The mode list starts at index 0, and its label is replaced with the picked text in
			// the callback.
			db_mode.setData(0, ColorData.getCustomArrayModeText());
			db_mode.setOnDropItemSelectListener((child, pos) -> {
				db_mode.setText(ColorData.getCustomArrayModeText().get(pos));
				DeviceModel device = child.getDevice();
				int groupIndex = child.getGroupIndex();
				int modeIndex = pos;
				// The colour comes from the colour dropdown's current selection, not from the
				// child's stored colour index.
				int colorIndex = db_color.getSelectPosition();
				child.setModeIndex(modeIndex);
				Log.d("ChildVH", "db_mode:" + "groupIndex = " + groupIndex + ", modeIndex = " + modeIndex + ", colorIndex = " + colorIndex);
				// The group index is offset by 5 before the byte cast, so group 0 is sent as 5 and
				// group 2 as 7. The byte casts keep only the low 8 bits. A child with no device
				// only keeps the index.
				if (device != null) {
					Commands.getInstance().customSet(device.getDeviceId(), device.getBatchId(), device.getTypeId(), (byte) (groupIndex + 5), (byte) modeIndex, (byte) colorIndex);
				}
			});
			db_color.setData(0, ColorData.getSTs());
			db_color.setOnDropItemSelectListener((child, pos) -> {
				db_color.setText(ColorData.getSTs().get(pos));
				DeviceModel device = child.getDevice();
				int groupIndex = child.getGroupIndex();
				// Likewise, the mode is read from the mode dropdown's current selection.
				int modeIndex = db_mode.getSelectPosition();
				int colorIndex = pos;
				child.setColorIndex(colorIndex);
				Log.d("ChildVH", "db_mode:" + "groupIndex = " + groupIndex + ", modeIndex = " + modeIndex + ", colorIndex = " + colorIndex);
				if (device != null) {
					Commands.getInstance().customSet(device.getDeviceId(), device.getBatchId(), device.getTypeId(), (byte) (groupIndex + 5), (byte) modeIndex, (byte) colorIndex);
				}
			});
			// The online device list is fetched once, here in the constructor, not on each bind.
			db_head.setData(app, 0, app.getAllOnlineDevice(true));
			db_head.setCustomChildClickListener(listener);
		}
	}
}
