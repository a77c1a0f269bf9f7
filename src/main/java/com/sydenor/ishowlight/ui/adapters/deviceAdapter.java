/*
 * Lists devices showing a name, the tail of the device id, an add control and a location icon. A
 * device whose batch id is below Constants.BATCH_ID_NEW is drawn grey with both controls
 * deselected. Taps on the add control and on the location icon, and long presses on the row, go to
 * an OnChasingClickListener fixed at construction, each with the row's layout position. setDevices
 * replaces the list and rebinds every row.
 */
package com.sydenor.ishowlight.ui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sydenor.ishowlight.Constants;
import com.sydenor.ishowlight.R;
import com.sydenor.ishowlight.data.DeviceModel;
import com.sydenor.ishowlight.ui.interfaces.OnChasingClickListener;

import java.util.List;

public class deviceAdapter extends RecyclerView.Adapter<deviceAdapter.ViewHolder> {

	private final Context mContext;
	/**
	 * Kept by reference and read directly on each bind and count.
	 */
	private List<DeviceModel> devices;
	private final OnChasingClickListener mOnChasingClickListener;

	public void setDevices(List<DeviceModel> devices) {
		this.devices = devices;
		notifyDataSetChanged();
	}

	public deviceAdapter(Context context, List<DeviceModel> devices, OnChasingClickListener onChasingClickListener) {
		this.devices = devices;
		this.mContext = context;
		this.mOnChasingClickListener = onChasingClickListener;
	}

	/**
	 * Returns null instead of throwing for a position outside the list, for example -1 or
	 * devices.size(). onBindViewHolder does not use this method.
	 */
	public DeviceModel getItem(int position) {
		if (position >= 0 && position < devices.size()) {
			return devices.get(position);
		}
		return null;
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device, parent, false);
		return new ViewHolder(view, mOnChasingClickListener);
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
		DeviceModel device = devices.get(position);
		holder.tv_uname.setText(device.getDeviceNameExt2());
		holder.tv_code.setText(device.getDeviceSTIdTail());
		// devices with a batch id below 48 are shown greyed out
		if (device.getBatchId() < Constants.BATCH_ID_NEW) {
			// Both branches set every colour and selected state, so a recycled holder carries
			// nothing over from the device it showed before.
			holder.tv_uname.setTextColor(mContext.getResources().getColor(R.color.textColorGray));
			holder.tv_code.setTextColor(mContext.getResources().getColor(R.color.textColorGray));
			holder.tv_add.setSelected(false);
			holder.iv_location.setSelected(false);
		} else {
			holder.tv_uname.setTextColor(mContext.getResources().getColor(R.color.edit_color));
			holder.tv_code.setTextColor(mContext.getResources().getColor(R.color.edit_color));
			holder.tv_add.setSelected(true);
			holder.iv_location.setSelected(true);
		}
	}

	@Override
	public int getItemCount() {
		return devices.size();
	}

	/**
	 * Routes the add tap, the location tap and the row long press to the shared listener,
	 * reporting getLayoutPosition().
	 */
	static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		TextView tv_code;
		TextView tv_uname;
		TextView tv_add;
		ImageView iv_location;
		private final OnChasingClickListener mOnChasingClickListener;

		@SuppressLint("ClickableViewAccessibility")
		ViewHolder(View itemView, OnChasingClickListener onChasingClickListener) {
			super(itemView);
			tv_add =itemView.findViewById(R.id.tv_add);
			tv_code = itemView.findViewById(R.id.tv_code);
			tv_uname = itemView.findViewById(R.id.tv_uname);
			iv_location = itemView.findViewById(R.id.iv_location);

			tv_add.setOnClickListener(this);
			iv_location.setOnClickListener(this);
			this.mOnChasingClickListener = onChasingClickListener;
			// Whatever the listener returns is discarded, and false is always returned, so the
			// long press is reported as not consumed.
			itemView.setOnLongClickListener(
					view -> {
						if (onChasingClickListener != null) {
							onChasingClickListener.onLongClick(view, getLayoutPosition());
						}
						return false;
					}
			);
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// A tap on tv_add is reported as onDirectionClick and passes the tapped view along.
			if (id == R.id.tv_add) {
				if (mOnChasingClickListener != null) {
					mOnChasingClickListener.onDirectionClick(v, getLayoutPosition());
				}
			} else if (id == R.id.iv_location) {
				if (mOnChasingClickListener != null) {
					mOnChasingClickListener.onLocationClick(getLayoutPosition());
				}
			}
		}
	}
}
