/*
 * Shows a searchable list of a classroom's members and reports row taps to an optional listener.
 * Each row shows a head icon and a user name. Both the full list and the displayed list start as
 * the same caller-supplied list. A filter from getFilter matches on user name alone, and its
 * result becomes the displayed list that binding and the item count read. A row's icon is loaded
 * with Glide from the member's head-icon address when one is present; otherwise a bundled default
 * drawable is set.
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

import com.bumptech.glide.Glide;
import com.mibetia.qds.R;
import com.mibetia.qds.protocol.bean.ClassroomUserResp;
import com.mibetia.qds.util.StringUtils;
import com.mibetia.qds.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class AddedClassDetailAdapter extends RecyclerView.Adapter<AddedClassDetailAdapter.ViewHolder> implements Filterable {

    private Context context;
    /**
     * Full member list that searches run against; it is the caller's own list object, not a copy.
     */
    private List<ClassroomUserResp.ResultBean.UserListBean> data = new ArrayList<>();
    /**
     * Members currently shown, replaced by each published filter result.
     */
    private List<ClassroomUserResp.ResultBean.UserListBean> mFilterList = new ArrayList<>();

    /**
     * May stay null, in which case taps on rows are ignored.
     */
    private OnItemClickListener<ClassroomUserResp.ResultBean.UserListBean> itemClickListener;

    public AddedClassDetailAdapter(Context context, List<ClassroomUserResp.ResultBean.UserListBean> data) {
        this.context = context;
        this.data = data;
        this.mFilterList = data;
    }

    public interface OnItemClickListener<T> {
        void onItemClick(int position, T t);
    }

    public void setOnClassItemClickListener(OnItemClickListener<ClassroomUserResp.ResultBean.UserListBean> listener) {
        this.itemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.item_class_student, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        // Indexes the filtered list, so the position reported on a tap is a position within the
        // current search results.
        final ClassroomUserResp.ResultBean.UserListBean user = mFilterList.get(position);
        if (user != null) {
            String name = user.getUserName();
            // Users whose type is 3 get a suffix after the name. The suffix is only displayed, so
            // the search below still matches against the bare user name.
            if (user.getUserType() == 3) {
                name += "（老师）";
            }
            // Both branches set the image, so the view never keeps a picture from an earlier bind.
            if (!StringUtils.isNullOrEmpty(user.getHeadIcon())) {
                // Glide loads the address asynchronously into the circular image view, using the
                // adapter's stored context.
                Glide.with(context).load(user.getHeadIcon()).into(viewHolder.userIcon);
            } else {
                viewHolder.userIcon.setImageResource(R.drawable.ic_head);
            }
            viewHolder.userName.setText(name);
            // Captures this bind's position and user, so the listener receives exactly the member
            // shown in the row.
            viewHolder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position, user);
                    }
                }
            });
        }
    }


    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type, so holders are only reused for
        // the same position.
        return position;
    }

    @Override
    public int getItemCount() {
        return mFilterList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout linearLayout;
        CircleImageView userIcon;
        TextView userName;

        public ViewHolder(View itemView) {
            super(itemView);
            linearLayout = itemView.findViewById(R.id.ll_added_class_detail);
            userIcon = itemView.findViewById(R.id.item_acs_headicon);
            userName = itemView.findViewById(R.id.item_acs_name);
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
                List<ClassroomUserResp.ResultBean.UserListBean> filtered;
                // An empty query shows everyone again by returning data itself, not a copy.
                if (charString.isEmpty()) {
                    filtered = data;
                } else {
                    List<ClassroomUserResp.ResultBean.UserListBean> filteredList = new ArrayList<>();
                    for (ClassroomUserResp.ResultBean.UserListBean bean : data) {
                        // Only the user name is searched, not the suffix added for type-3 users. A
                        // query containing that suffix therefore matches only names that
                        // themselves contain it.
                        String name = bean.getUserName();
                        // Case-sensitive substring match: a query of one character matches every
                        // name containing that character anywhere.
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
                // Runs on the main thread; replaces the shown list and redraws all rows, since
                // membership and count can both change.
                mFilterList = (List<ClassroomUserResp.ResultBean.UserListBean>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

}
