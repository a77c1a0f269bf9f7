/*
 * Shows a device list where each row has an order dropdown, a group dropdown, a direction icon and
 * a location icon. Every choice or tap is sent to an OnChasingClickListener along with the row's
 * layout position. Each holder builds its option lists once, from the device count at the time it
 * is created. onBindViewHolder then puts each device's string number and group number into those
 * lists, and shows "--" when a value is zero or beyond the list. Call setOnChasingClickListener
 * before rows are first laid out, because each holder captures the listener only in its
 * constructor.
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
 * Lists devices with an order dropdown and a group dropdown on each row. The holder type is the
 * device count, so a list of another length gets holders with option lists of its own.
 */
public class chasingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Handed to each holder at creation; when it is null, holders skip every callback.
     */
    private OnChasingClickListener mOnChasingClickListener;
    /**
     * The caller's list is kept by reference, not copied. Its size sets the row count, the view
     * type and the length of each holder's option lists, and it must not be null.
     */
    private List<DeviceModel> devices;
    private final Context context;

    public void setOnChasingClickListener(OnChasingClickListener onChasingClickListener) {
        this.mOnChasingClickListener = onChasingClickListener;
    }

    /**
     * The context inflates the rows and supplies the two alternating background colours.
     */
    public chasingAdapter(Context context, List<DeviceModel> devices) {
        this.context = context;
        this.devices = devices;
    }

    /**
     * Replaces the list and rebinds every row. Holders built for an earlier device count are
     * replaced, because the count is their view type.
     */
    public void setData(List<DeviceModel> devices) {
        this.devices = devices;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_chasing, parent, false);
        // The device count and the listener are read when the holder is created. A listener set
        // later does not reach holders that already exist; a new count comes with new holders.
        return new normalViewHolder(view, devices.size(), mOnChasingClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast is safe here because onCreateViewHolder only ever creates normalViewHolder.
        normalViewHolder normalHolder = (normalViewHolder) holder;
        DeviceModel device = getItem(position);
        normalHolder.tv_products.setText(device.getDeviceName());
        // Background colours alternate by position: position 0 gets group_bg0 and position 3 gets
        // group_bg2.
        if (position % 2 == 0) {
            normalHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.group_bg0));
        } else {
            normalHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.group_bg2));
        }
        // The string number is used both as the selected index and as the label. The order list
        // has getItemCount()+1 entries with "--" at index 0. With 4 devices, op 3 shows "3", while
        // op 0 or op 5 shows "--".
        int op = device.getDeviceStringNumber();
        normalHolder.db_order.setSelectPosition(op);
        normalHolder.db_order.setSelected(true);
        if (op > getItemCount() || op == 0) {
            normalHolder.db_order.setText("--");
        } else {
            normalHolder.db_order.setText(String.valueOf(op));
        }
        // Group labels are capped at 14, matching the holder's group list of at most 15 entries.
        // With 20 devices, gp 14 shows "14" and gp 15 shows "--". With 3 devices, gp 4 already
        // shows "--".
        int gp = device.getDeviceGroupNumber();
        normalHolder.db_group.setSelectPosition(gp);
        normalHolder.db_group.setSelected(true);
        if (gp > Math.min(getItemCount(), 14) || gp == 0) {
            normalHolder.db_group.setText("--");
        } else {
            normalHolder.db_group.setText(String.valueOf(gp));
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
     * Throws IndexOutOfBoundsException for a position outside the list.
     */
    public DeviceModel getItem(int position) {
        return devices.get(position);
    }

    /**
     * Holds one row's views, its two option lists and the index last picked in each dropdown.
     * Every callback reports getLayoutPosition(), the row's position as currently laid out.
     */
    static class normalViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView tv_products;
        private final DropdownChase db_group;
        private final DropdownChase db_order;
        private final ImageView iv_location;
        private final OnChasingClickListener mOnChasingClickListener;
        private final List<String> groupItems;
        private final List<String> orderItems;
        private final View itemView;
        /**
         * Both start at 0 ("--") and change only through the dropdown callbacks; binding does not
         * update them.
         */
        private int groupSel;
        private int orderSel;

        @SuppressLint("ClickableViewAccessibility")
        normalViewHolder(@NonNull View itemView, int size, OnChasingClickListener onChasingClickListener) {
            super(itemView);

            tv_products = itemView.findViewById(R.id.tv_products);//ID号
            ImageView iv_direction = itemView.findViewById(R.id.iv_direction);//选择
            iv_location = itemView.findViewById(R.id.iv_location);//定位

            // Group entries are "--" followed by 1..min(size,14). Size 3 gives "--","1","2","3",
            // and size 30 gives 15 entries ending at "14".
            int maxGroup = Math.min(size + 1, 15);
            db_group = itemView.findViewById(R.id.db_group);//组别
            groupItems = new ArrayList<>();
            for (int o = 0; o < maxGroup; o++) {
                if (o == 0) {
                    groupItems.add("--");
                } else {
                    groupItems.add(String.valueOf(o));
                }
            }
            groupSel = 0;
            orderSel = 0;
            db_group.setData(groupSel, groupItems);
            // onGroupClick receives the picked label, not its index, so choosing entry 0 sends the
            // string "--".
            db_group.setOnDropItemSelectListener(pos -> {
                groupSel = pos;
                db_group.setSelectPosition(groupSel);
                if (onChasingClickListener != null) {
                    onChasingClickListener.onGroupClick(groupItems.get(groupSel), getLayoutPosition());
                }
            });

            db_order = itemView.findViewById(R.id.db_order);//顺序
            orderItems = new ArrayList<>();
            // Order entries are "--" followed by 1..size with no cap, so 20 devices give 21
            // entries.
            for (int i = 0; i < size + 1; i++) {
                if (i == 0) {
                    orderItems.add("--");
                } else {
                    orderItems.add(String.valueOf(i));
                }
            }
            db_order.setData(orderSel, orderItems);
            // As with the group dropdown, onOrderClick receives the label text, for example "3" or
            // "--".
            db_order.setOnDropItemSelectListener(pos -> {
                orderSel = pos;
                db_order.setSelectPosition(pos);
                if (onChasingClickListener != null) {
                    onChasingClickListener.onOrderClick(orderItems.get(orderSel), getLayoutPosition());
                }
            });

            //ImageView属于OnClickListener模式
            mOnChasingClickListener = onChasingClickListener;
            iv_direction.setOnClickListener(this);//选择
            iv_location.setOnClickListener(this);//定位

            this.itemView = itemView;
            // The listener's return value decides whether the long press is consumed; with no
            // listener the press is not consumed.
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
         * A single handler serves both icons, so it branches on the view id; any other id is
         * ignored.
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
