/*
 * Shows labels as toggle chips whose checked state lives on each label bean itself. A tap flips
 * the bean's flag and then passes the whole list to an optional listener, so the caller can read
 * every current selection. It then redraws only that row, where onBindViewHolder picks the checked
 * or unchecked colours from the flag.
 */
package com.mibetia.qds.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetia.qds.R;
import com.mibetia.qds.protocol.bean.GroupingUpLabelResp;

import java.util.ArrayList;
import java.util.List;

public class ChooseLabelAdapter extends RecyclerView.Adapter<ChooseLabelAdapter.ViewHolder> {

    /**
     * Optional; after each toggle it receives the full list, not just the tapped bean.
     */
    private OnCheckedChangeListener<GroupingUpLabelResp.ResultBean> onCheckedChangeListener;

    private Context context;
    /**
     * The caller's own list: selection is stored by changing its beans, so the caller sees every
     * toggle without receiving a copy.
     */
    private List<GroupingUpLabelResp.ResultBean> data = new ArrayList<>();

    public ChooseLabelAdapter(Context context, List<GroupingUpLabelResp.ResultBean> data) {
        this.context = context;
        this.data = data;
    }

    public interface OnCheckedChangeListener<T> {
        /**
         * list is the adapter's whole data list, with the tapped bean already flipped.
         */
        void onCheckedChanged(int position, List<T> list);
    }

    //传入参数
    public void setOnItemCheckedClickListener(OnCheckedChangeListener<GroupingUpLabelResp.ResultBean> listener) {
        this.onCheckedChangeListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.item_label, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        final GroupingUpLabelResp.ResultBean bean = data.get(position);
        holder.tvLabelName.setText(bean.getLabel());

        // Checked labels get white text on an orange rounded background, and unchecked labels get
        // a white background with a grey text colour. Each branch sets both the background and the
        // text colour, so a redrawn row never keeps the other state's look.
        if (bean.isChecked()) {
            holder.tvLabelName.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.tvLabelName.setBackgroundResource(R.drawable.bg_orange_radius_3);
        } else {
            holder.tvLabelName.setBackgroundResource(R.color.white);
            holder.tvLabelName.setTextColor(ContextCompat.getColor(context, R.color.tv_52));
        }

        holder.tvLabelName.setOnClickListener(v -> {

            // Flips the flag: a checked label becomes unchecked and an unchecked one becomes
            // checked.
            if (bean.isChecked()) {
                bean.setChecked(false);
            } else {
                bean.setChecked(true);
            }
            // Called after the flip, so the listener sees the new state.
            if (onCheckedChangeListener != null) {
                onCheckedChangeListener.onCheckedChanged(position, data);
            }
            // Rebinds only this row so its colours follow the new flag.
            notifyItemChanged(position);
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type, so holders are not shared
        // between positions.
        return position;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvLabelName;

        public ViewHolder(View itemView) {
            super(itemView);
            tvLabelName = itemView.findViewById(R.id.item_label_name);
        }
    }
}
