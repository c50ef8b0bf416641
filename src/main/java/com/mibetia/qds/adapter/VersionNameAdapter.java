/*
 * Shows a subject's versions as selectable chips in a horizontal RecyclerView. Each bind sets the
 * chip's name and styles it from the version's selected flag, and a click makes the clicked
 * version the only selected one, redraws all rows, then reports the position, the subject id given
 * to the constructor and the whole list to the listener. Selection lives in the version beans
 * themselves, so it stays in the caller's list.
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
import com.mibetia.qds.protocol.bean.SubjectVersionResp;
import com.mibetia.qds.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class VersionNameAdapter extends RecyclerView.Adapter<VersionNameAdapter.MyViewHolder> {

    private Context context;
    private List<SubjectVersionResp.SubjectBean.VersionBean> data = new ArrayList<>();
    private String subjectId;
    private OnItemClickListener listener;

    public VersionNameAdapter(Context context, String subjectId, List<SubjectVersionResp.SubjectBean.VersionBean> data) {
        this.context = context;
        this.subjectId = subjectId;
        this.data = data;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_sv_name, null));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        final SubjectVersionResp.SubjectBean.VersionBean versionBean = data.get(position);
        // A null entry is skipped entirely, so its reused row keeps the text, colours and click
        // handler from its last bind.
        if(versionBean != null){

            if(!StringUtils.isNullOrEmpty(versionBean.getName())){

                holder.name.setText(versionBean.getName());
            }else {

                holder.name.setText(null);
            }

            //是否选中
            if(versionBean.isSelected()){

                holder.name.setBackgroundResource(R.drawable.bg_dialog_selected);
                holder.name.setTextColor(ContextCompat.getColor(context, R.color.tv_blue));
            }else {

                holder.name.setTextColor(ContextCompat.getColor(context, R.color.tv_52));
                holder.name.setBackgroundResource(R.drawable.bg_dialog_normal);
            }

            // The handler captures position and versionBean at bind time; notifyDataSetChanged
            // rebinds every row, so those captured values are renewed after each change.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //是否选中
                    if(!versionBean.isSelected()){

                        for(int i = 0; i < data.size(); i ++){

                            SubjectVersionResp.SubjectBean.VersionBean bean = data.get(i);
                            if(i == position){

                                bean.setSelected(true);
                            }else {

                                bean.setSelected(false);
                            }
                        }

                        notifyDataSetChanged();
                    }

                    if(listener != null){

                        listener.onSelectChanged(position, subjectId, data);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {

        listener = onItemClickListener;
    }

    public interface OnItemClickListener {

        void onSelectChanged(int position, String subjectId, List<SubjectVersionResp.SubjectBean.VersionBean> dataList);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView name;

        public MyViewHolder(View view) {
            super(view);

            name = view.findViewById(R.id.item_sv_name);
        }
    }
}
