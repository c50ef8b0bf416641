/*
 * Shows a searchable list of joined classrooms and reports row taps to an optional listener. Each
 * row shows the school, grade and class name plus a member count. The constructor points both the
 * full list and the displayed list at the same caller-supplied list, so until a filter runs the
 * rows read the caller's list directly. getFilter builds a new filter whose published result
 * replaces the displayed list. getItemCount and onBindViewHolder read only that displayed list, so
 * the row count follows the latest search.
 */
package com.mibetia.qds.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetia.qds.R;
import com.mibetia.qds.protocol.bean.AddedClassroomListResp;
import com.mibetia.qds.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class AddedClassAdapter extends RecyclerView.Adapter<AddedClassAdapter.ViewHolder> implements Filterable {

    private Context context;
    /**
     * Full, unfiltered list that every search runs against; it is the caller's own list object, so
     * later changes the caller makes to it show up in later searches.
     */
    private List<AddedClassroomListResp.ResultBean> data = new ArrayList<>();
    /**
     * Rows currently shown: replaced as a whole by publishResults and read by position in
     * onBindViewHolder.
     */
    private List<AddedClassroomListResp.ResultBean> mFilterList = new ArrayList<>();

    /**
     * Optional; while it is null, taps on rows do nothing.
     */
    private OnItemClickListener<AddedClassroomListResp.ResultBean> itemClickListener;

    public AddedClassAdapter(Context context, List<AddedClassroomListResp.ResultBean> data) {
        this.context = context;
        this.data = data;
        this.mFilterList = data;
    }

    public interface OnItemClickListener<T> {
        void onItemClick(int position, T t);
    }

    public void setOnClassItemClickListener(OnItemClickListener<AddedClassroomListResp.ResultBean> listener) {
        this.itemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.item_added_class, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        // The position indexes the filtered list, not data, so the same position can refer to
        // different beans before and after a search.
        final AddedClassroomListResp.ResultBean resultBean = mFilterList.get(position);
        if (resultBean != null) {
            // The three parts are joined with no separator, and the filter builds the same string,
            // so what is searched is exactly the title shown.
            String name = resultBean.getSchoolName() + resultBean.getGradeName() + resultBean.getName();
            viewHolder.classTitle.setText(name);
            // Shows a class-size label, then getAllCount, then a person unit.
            viewHolder.classMsg.setText("班级人数：" + resultBean.getAllCount() + "人");
            // The click handler captures the position and bean from this bind, so a tap reports
            // the bean that was bound here.
            viewHolder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position, resultBean);
                    }
                }
            });
        }
    }


    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type, so a holder is only reused for
        // the same position.
        return position;
    }

    @Override
    public int getItemCount() {
        return mFilterList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout linearLayout;
        CircleImageView classIcon;
        TextView classTitle;
        TextView classMsg;

        public ViewHolder(View itemView) {
            super(itemView);
            linearLayout = itemView.findViewById(R.id.ll_added_class);
            classIcon = itemView.findViewById(R.id.added_class_icon);
            classTitle = itemView.findViewById(R.id.added_class_title);
            classMsg = itemView.findViewById(R.id.added_class_msg);
        }
    }

    //搜索过滤
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // Runs off the main thread: only publishResults swaps the list the rows read.
                List<AddedClassroomListResp.ResultBean> filtered;
                // An empty query restores the full list by handing back data itself rather than a
                // copy.
                if (charString.isEmpty()) {
                    filtered = data;
                } else {
                    List<AddedClassroomListResp.ResultBean> filteredList = new ArrayList<>();
                    for (AddedClassroomListResp.ResultBean bean : data) {
                        String name = bean.getSchoolName() + bean.getGradeName() + bean.getName();
                        // contains is a case-sensitive substring match on the joined title. For
                        // example, a query equal to a grade name matches every class in that
                        // grade, whatever its school.
                        if (name.contains(charString)) {
                            filteredList.add(bean);
                        }
                    }
                    filtered = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filtered;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Swaps in the new list on the main thread and redraws every row, because the set
                // and order of rows can change completely.
                mFilterList = (List<AddedClassroomListResp.ResultBean>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

}
