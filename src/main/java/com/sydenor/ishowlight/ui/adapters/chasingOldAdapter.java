/*
 * Shows a device list where each row has one order dropdown plus direction and location icons,
 * labelled with each device's getDeviceNameExt2(). Each holder builds its order list once, from
 * the device count when it is created. Order picks, icon taps and long presses reach an
 * OnChasingClickListener along with the row's layout position. onBindViewHolder shows each
 * device's string number, or "--" when it is zero or above the count. Set the listener before rows
 * are created, because holders keep the listener they received in their constructor.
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

import com.sydenor.ishowlight.R;
import com.sydenor.ishowlight.data.DeviceModel;
import com.sydenor.ishowlight.ui.interfaces.OnChasingClickListener;
import com.sydenor.ishowlight.ui.widget.DropdownChase;

import java.util.ArrayList;
import java.util.List;

/**
 * The view type is the device count, so after the list length changes, holders built with an order
 * list of a different length are not reused.
 */
public class chasingOldAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Passed to each holder at creation; null means callbacks are skipped.
     */
    private OnChasingClickListener mOnChasingClickListener;
    /**
     * Kept by reference, not copied, and must not be null because size() is read from it.
     */
    private List<DeviceModel> devices;
    private final Context context;

    public void setOnChasingClickListener(OnChasingClickListener onChasingClickListener) {
        this.mOnChasingClickListener = onChasingClickListener;
    }

    public chasingOldAdapter(Context context, List<DeviceModel> devices) {
        this.context = context;
        this.devices = devices;
    }

    /**
     * Swaps in the new list and rebinds all rows, so rows with a new length get newly built
     * holders.
     */
    public void setData(List<DeviceModel> devices) {
        this.devices = devices;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_chasing_old, parent, false);
        // The device count and listener are read when the holder is created. A later listener
        // does not reach existing holders; a new count comes with new holders.
        return new normalViewHolder(view, devices.size(), mOnChasingClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        normalViewHolder normalHolder = (normalViewHolder) holder;
        DeviceModel device = getItem(position);
        // Even and odd rows get different backgrounds below, so position 2 matches position 0.
        normalHolder.tv_products.setText(device.getDeviceNameExt2());
        if (position % 2 == 0) {
            normalHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.group_bg0));
        } else {
            normalHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.group_bg2));
        }
        // The string number is both the dropdown index and the label. With 5 devices, op 5 shows
        // "5", while op 6 or op 0 shows "--".
        int op = device.getDeviceStringNumber();
        normalHolder.db_order.setSelectPosition(op);
        normalHolder.db_order.setSelected(true);
        if (op > getItemCount() || op == 0) {
            normalHolder.db_order.setText("--");
        } else {
            normalHolder.db_order.setText(String.valueOf(op));
        }
        normalHolder.iv_location.setSelected(true);
    }

    @Override
    public int getItemViewType(int position) {
        // The holders' option lists are built for one device count.
        return devices.size();
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    /**
     * Throws for a position outside the list.
     */
    public DeviceModel getItem(int position) {
        return devices.get(position);
    }

    static class normalViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView tv_products;
        private final DropdownChase db_order;
        private final ImageView iv_location;
        private final OnChasingClickListener mOnChasingClickListener;
        /**
         * Package-visible, unlike the other fields. It holds "--" followed by "1".."size".
         */
        List<String> datas;
        private final View itemView;
        private int orderSel;

        @SuppressLint("ClickableViewAccessibility")
        normalViewHolder(@NonNull View itemView, int size, OnChasingClickListener onChasingClickListener) {
            super(itemView);
            tv_products = itemView.findViewById(R.id.tv_products);//ID号
            ImageView iv_direction = itemView.findViewById(R.id.iv_direction);//选择
            iv_location = itemView.findViewById(R.id.iv_location);//定位

            datas = new ArrayList<>();
            // Size 0 gives just "--", and size 3 gives "--","1","2","3".
            for (int i = 0; i < size + 1; i++) {
                if (i == 0) {
                    datas.add("--");
                } else {
                    datas.add(String.valueOf(i));
                }
            }
            orderSel = 0;
            db_order = itemView.findViewById(R.id.db_order);//顺序
            db_order.setData(orderSel, datas);
            // The stored index selects the label sent to onOrderClick, so picking index 0 sends
            // "--".
            db_order.setOnDropItemSelectListener(pos -> {
                orderSel = pos;
                db_order.setSelectPosition(pos);
                if (onChasingClickListener != null) {
                    onChasingClickListener.onOrderClick(datas.get(orderSel), getLayoutPosition());
                }
            });

            //ImageView属于OnClickListener模式
            mOnChasingClickListener = onChasingClickListener;
            iv_direction.setOnClickListener(this);//选择
            iv_location.setOnClickListener(this);//定位

            this.itemView = itemView;
            // The press is consumed only if the listener returns true; with no listener it returns
            // false.
            itemView.setOnLongClickListener(
                    view -> {
                        if (onChasingClickListener != null) {
                            return onChasingClickListener.onLongClick(view, getLayoutPosition());
                        }
                        return false;
                    }
            );
        }

        /**
         * Branches on the view id because both icons share this handler.
         */
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.iv_direction) {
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
