/*
 * Lists devices sorted by name and then by ID tail, showing the name, the tail and a lock icon in
 * each row. The lock icon has four variants, chosen from the global Commands password mode and the
 * device's lock flag. Each row sends lock taps, location taps and long presses to one
 * OnChasingClickListener with the layout position, so the caller can look up the device through
 * getItem.
 */
package com.sydenor.ishowlight.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sydenor.ishowlight.R;
import com.sydenor.ishowlight.data.DeviceModel;
import com.sydenor.ishowlight.ui.interfaces.OnChasingClickListener;
import com.sydenor.ishowlight.utils.Commands;

import java.util.Collections;
import java.util.List;

public class passwordAdapter extends RecyclerView.Adapter<passwordAdapter.ViewHolder> {
    private final OnChasingClickListener mOnChasingClickListener;
    private List<DeviceModel> devices;

    public passwordAdapter(List<DeviceModel> deviceList, OnChasingClickListener clickListener) {
        devices = deviceList;
        // Sorts the caller's list in place, so the caller also sees the new order. Names and tails
        // must not be null, since compareTo is called on them. Example: names A, B, A with tails
        // 2, 1, 1 sort to A/1, A/2, B/1.
        Collections.sort(devices, (m1, m2) -> {
            int r = m1.getDeviceName().compareTo(m2.getDeviceName());
            return r == 0 ? m1.getDeviceSTIdTail().compareTo(m2.getDeviceSTIdTail()) : r;
        });
        mOnChasingClickListener = clickListener;
    }

    public void setData(List<DeviceModel> deviceList) {
        // Takes the new list and sorts it in place the same way. The RecyclerView is not notified,
        // so the caller must notify it after calling this.
        devices = deviceList;
        Collections.sort(devices, (m1, m2) -> {
            int r = m1.getDeviceName().compareTo(m2.getDeviceName());
            return r == 0 ? m1.getDeviceSTIdTail().compareTo(m2.getDeviceSTIdTail()) : r;
        });
    }

    public DeviceModel getItem(int position) {
        // Returns null instead of throwing for an out-of-range position, such as
        // RecyclerView.NO_POSITION (-1) from a holder that is not laid out.
        return position >= 0 && position < devices.size() ? devices.get(position) : null;
    }

    // inflates the row layout from xml when needed
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_password, parent, false);
        return new ViewHolder(view, mOnChasingClickListener);
    }

    // binds the data to the view holder for each row
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final DeviceModel dev = devices.get(position);
        holder.tv_uname.setText(dev.getDeviceName());
        holder.tv_code.setText(dev.getDeviceSTIdTail());
        // The location icon is always shown in its selected state, whatever the device.
        holder.iv_location.setSelected(true);

        // When isNonePassword is false the lock_selector and lock_normal pair is used, otherwise
        // the lock_selector1 and lock_normal1 pair, with isLock choosing within the pair.
        if (!Commands.getInstance().isNonePassword()) {
            if (dev.isLock()) {
                holder.iv_lock.setBackgroundResource(R.mipmap.lock_selector);
            } else {
                holder.iv_lock.setBackgroundResource(R.mipmap.lock_normal);
            }
        } else {
            if (dev.isLock()) {
                holder.iv_lock.setBackgroundResource(R.mipmap.lock_selector1);
            } else {
                holder.iv_lock.setBackgroundResource(R.mipmap.lock_normal1);
            }
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return devices.size();
    }

    // stores and recycles views as they are scrolled off screen
    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView tv_uname;
        private final TextView tv_code;
        private final ImageView iv_lock;
        private final ImageView iv_location;
        private final OnChasingClickListener mOnChasingClickListener;

        ViewHolder(View itemView, OnChasingClickListener clickListener) {
            super(itemView);
            tv_uname = itemView.findViewById(R.id.tv_uname);
            tv_code = itemView.findViewById(R.id.tv_code);
            iv_lock = itemView.findViewById(R.id.iv_lock);
            iv_location = itemView.findViewById(R.id.iv_location);
            // Only the lock and location icons take taps; the row itself takes only long presses.
            iv_lock.setOnClickListener(this);
            iv_location.setOnClickListener(this);
            mOnChasingClickListener = clickListener;

            itemView.setOnLongClickListener(view -> {
                if (null != mOnChasingClickListener) {
                    mOnChasingClickListener.onLongClick(view, getLayoutPosition());
                }
                // Returning false leaves the long press unconsumed.
                return false;
            });
        }

        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.iv_lock:
                    if (null != mOnChasingClickListener) {
                        // A lock tap goes to onDirectionClick, passing the tapped view along with
                        // the position.
                        mOnChasingClickListener.onDirectionClick(view, getLayoutPosition());
                    }
                    break;
                case R.id.iv_location:
                    if (null != mOnChasingClickListener) {
                        mOnChasingClickListener.onLocationClick(getLayoutPosition());
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
