/*
 * Binds feed posts into a RecyclerView: author head, name, time, text, labels, either a video
 * player or a grid of pictures, and a praise count. A full bind rebuilds every part of the
 * recycled holder. A bind with payloads redraws only the praise part, using the bean carried in
 * the payload. Clicks on an item, its praise area or a picture go to listeners set from outside,
 * and each gets the position at click time.
 */
package com.mibetia.qds.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.bumptech.glide.Glide;
import com.mibetia.qds.R;
import com.mibetia.qds.protocol.bean.GroupingUpBean;
import com.mibetia.qds.util.DateUtil;
import com.mibetia.qds.util.DensityUtil;
import com.mibetia.qds.util.StringUtils;
import com.mibetia.qds.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 成长天地的动态：文字、标签、图片或一个视频（sourceType 1）、点赞。
 */
public class GroupingUpAdapter extends RecyclerView.Adapter<GroupingUpAdapter.ViewHolder> {

    private final Context context;
    private final List<GroupingUpBean> data;
    /**
     * Both listeners are optional; a click is ignored while the matching one is null.
     */
    private OnItemClickListener<GroupingUpBean> onItemClickListener;
    private OnPictureClickListener pictureClickListener;

    public GroupingUpAdapter(Context context, List<GroupingUpBean> data) {
        this.context = context;
        this.data = data;
    }

    /**
     * Item callbacks: a plain item click and a click on the praise area, which also receives the
     * clicked view.
     */
    public interface OnItemClickListener<T> {
        void onItemClick(int position, T bean);

        void onPraiseClick(View view, int position, T bean);
    }

    /**
     * Receives the post position, the index of the tapped picture, its URL, a copy of all the
     * post's URLs and the ImageView.
     */
    public interface OnPictureClickListener {
        void onPictureClick(int itemPosition, int imagePosition, String url, List<String> urls, ImageView imageView);
    }

    public void setOnItemClickListener(OnItemClickListener<GroupingUpBean> listener) {
        this.onItemClickListener = listener;
    }

    public void setPictureClickListener(OnPictureClickListener listener) {
        this.pictureClickListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_grouping_up, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // A payload carries the changed bean: only the praise part is redrawn, a playing video keeps on.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // With several payloads queued, only the last bean is used, as it is the most recent.
            bindPraise(holder, (GroupingUpBean) payloads.get(payloads.size() - 1));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        GroupingUpBean bean = data.get(position);
        // An empty head URL falls back to the default head image, which also replaces an image
        // left in a recycled holder.
        if (!StringUtils.isNullOrEmpty(bean.getCreatorHeadIcon())) {
            Glide.with(context).load(bean.getCreatorHeadIcon()).into(holder.head);
        } else {
            holder.head.setImageResource(R.drawable.ic_head);
        }
        holder.name.setText(bean.getCreator());
        holder.time.setText(DateUtil.getCustomStr(bean.getCreateTime()));
        holder.content.setText(bean.getContent());

        // Labels and pictures are added views, so they are removed first; otherwise a recycled
        // holder would also show the previous post's ones.
        holder.labels.removeAllViews();
        if (bean.getLabels() != null) {
            for (String label : bean.getLabels()) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_label, holder.labels, false);
                TextView tv = view.findViewById(R.id.item_label_name);
                tv.setText(label);
                tv.setTextColor(ContextCompat.getColor(context, R.color.tv_blue));
                holder.labels.addView(view);
            }
        }

        List<String> urls = bean.getSourceList() == null ? new ArrayList<>() : bean.getSourceList();
        holder.pictures.removeAllViews();
        // A post is a video only with sourceType 1 and at least one URL, and only the first URL is
        // played; for example, sourceType 1 with no URLs shows neither video nor pictures, since
        // the picture loop has nothing to add.
        boolean video = bean.getSourceType() == 1 && !urls.isEmpty();
        holder.video.setVisibility(video ? View.VISIBLE : View.GONE);
        if (video) {
            holder.video.setUp(urls.get(0), JZVideoPlayer.SCREEN_WINDOW_LIST, "");
        } else {
            // Pictures are 96dp squares, converted to pixels once for the whole grid.
            int size = DensityUtil.dip2px(context, 96);
            for (int i = 0; i < urls.size(); i++) {
                ImageView imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setPadding(3, 3, 3, 3);
                GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                params.width = size;
                params.height = size;
                holder.pictures.addView(imageView, params);
                Glide.with(context).load(urls.get(i)).into(imageView);
                // The index is copied into a local so each click handler keeps its own picture
                // index.
                int imagePosition = i;
                imageView.setOnClickListener(v -> {
                    if (pictureClickListener != null) {
                        // getAdapterPosition is read at click time so the position stays right
                        // after items move; the URL list is copied before it is handed out.
                        pictureClickListener.onPictureClick(holder.getAdapterPosition(), imagePosition, urls.get(imagePosition), new ArrayList<>(urls), imageView);
                    }
                });
            }
        }

        bindPraise(holder, bean);
        // Item and praise clicks pass the bean bound here together with the holder's current
        // position.
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(holder.getAdapterPosition(), bean);
            }
        });
        holder.llPraise.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onPraiseClick(v, holder.getAdapterPosition(), bean);
            }
        });
    }

    /**
     * Shared by full and payload binds: sets the count text and chooses the icon and text colour
     * from isPraised.
     */
    private void bindPraise(ViewHolder holder, GroupingUpBean bean) {
        holder.praise.setText(String.valueOf(bean.getPraiseTimes()));
        holder.praiseIcon.setImageResource(bean.isPraised() ? R.drawable.ic_praised : R.drawable.ic_praise);
        holder.praise.setTextColor(ContextCompat.getColor(context, bean.isPraised() ? R.color.tv_blue : R.color.tv_52));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView head;
        TextView name;
        TextView time;
        TextView content;
        LinearLayout labels;
        GridLayout pictures;
        JZVideoPlayerStandard video;
        LinearLayout llPraise;
        ImageView praiseIcon;
        TextView praise;

        /**
         * Looks up each child view once per holder, so binds only set content.
         */
        ViewHolder(View itemView) {
            super(itemView);
            head = itemView.findViewById(R.id.item_gu_head);
            name = itemView.findViewById(R.id.item_gu_name);
            time = itemView.findViewById(R.id.item_gu_time);
            content = itemView.findViewById(R.id.item_gu_content);
            labels = itemView.findViewById(R.id.item_gu_labels);
            pictures = itemView.findViewById(R.id.item_gu_pictures);
            video = itemView.findViewById(R.id.item_gu_video);
            llPraise = itemView.findViewById(R.id.item_gu_praise_ll);
            praiseIcon = itemView.findViewById(R.id.item_gu_praise_icon);
            praise = itemView.findViewById(R.id.item_gu_praise);
        }
    }
}
