/*
 * Shows a list of strings as rows, with the checked row in white text and the others in grey. A
 * tap reports the row's layout position to the OnItemClickListener given at construction.
 * setItemChecked only stores the index and does not rebind any rows, so the caller must notify the
 * adapter before the colour change appears.
 */
package com.sydenor.ishowlight.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sydenor.ishowlight.R;
import com.sydenor.ishowlight.ui.interfaces.OnItemClickListener;

import java.util.List;

public class configAdapter extends RecyclerView.Adapter<configAdapter.ViewHolder> {
	private final Context mContext;
	private final List<String> items;
	private final OnItemClickListener mClickListener;
	/**
	 * -1 means no row is checked, so every row starts grey.
	 */
	private int mCheckedPosition = -1;

	public void setItemChecked(int position) {
		// Out-of-range positions are ignored and the earlier choice is kept; with 3 items, passing
		// 3 or -1 changes nothing.
		if (position >= 0 && position < getItemCount()) {
			this.mCheckedPosition = position;
		}
	}

	public configAdapter(Context context, List<String> items, OnItemClickListener clickListener) {
		this.items = items;
		this.mContext = context;
		this.mClickListener = clickListener;
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mode, parent, false);
		return new ViewHolder(view, mClickListener);
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
		String mode = items.get(position);
		holder.tv_name.setText(mode);
		// Both colours are set on every bind, so a recycled row never keeps the previous row's
		// colour.
		if (mCheckedPosition == position) {
			holder.tv_name.setTextColor(mContext.getResources().getColor(R.color.white));
		} else {
			holder.tv_name.setTextColor(mContext.getResources().getColor(R.color.textColorGray));
		}
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		TextView tv_name;
		private final OnItemClickListener mOnItemClickListener;

		ViewHolder(View itemView, OnItemClickListener mOnItemClickListener) {
			super(itemView);
			tv_name = itemView.findViewById(R.id.tv_name);
			itemView.setOnClickListener(this);//注册点击事件
			this.mOnItemClickListener = mOnItemClickListener;
		}

		@Override
		public void onClick(View v) {
			// With no listener, taps are ignored.
			if (mOnItemClickListener != null) {
				mOnItemClickListener.onItemClick(getLayoutPosition());
			}
		}
	}
}
