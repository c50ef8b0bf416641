/*
 * Shows picked media as a grid of thumbnails. While fewer than selectMax items are held, one add
 * tile follows them. getItemCount and getItemViewType both compare against the list size, so the
 * add tile always sits at position list.size() and is bound with the add icon and the
 * constructor's callback. Media tiles pick a cut, compressed or original path and load it with
 * Glide unless the item is audio. They show a duration label for video and audio, and offer a
 * delete control that removes the item from the held list and notifies the grid.
 */
package com.mibetia.qds.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.mibetia.qds.R;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DateUtils;
import com.luck.picture.lib.tools.SdkVersionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ViewHolder> {

    private Context context;
    public static final int TYPE_CAMERA = 1;
    public static final int TYPE_PICTURE = 2;
    private LayoutInflater mInflater;  //布局加载
    /**
     * Starts empty. setList swaps in the caller's list object, so the delete control removes items
     * from that same list.
     */
    private List<LocalMedia> list = new ArrayList<>();
    /**
     * Default cap of 9. Example: with 3 items getItemCount is 4 (three tiles plus the add tile);
     * with 9 items it is 9 and no add tile appears.
     */
    private int selectMax = 9;
    private onAddPicClickListener mOnAddPicClickListener;

    /**
     * @param mContext              上下文
     * @param onAddPicClickListener 添加图片的回调
     */
    public GridImageAdapter(Context mContext, onAddPicClickListener onAddPicClickListener) {
        this.context = mContext;
        this.mInflater = LayoutInflater.from(context); //加载布局
        this.mOnAddPicClickListener = onAddPicClickListener;
    }

    /**
     * 设置选择最大值
     */
    public void setSelectMax(int selectMax) {
        this.selectMax = selectMax;
    }

    /**
     * Only the reference changes here; the grid redraws after a notify call.
     */
    public void setList(List<LocalMedia> list) {
        this.list = list;
    }

    //未选满时末尾多一个添加按钮
    @Override
    public int getItemCount() {
        if (list.size() < selectMax) {
            return list.size() + 1;
        } else {
            return list.size();
        }
    }

    //判断 item
    @Override
    public int getItemViewType(int position) {

        if (isShowAddItem(position)) {
            return TYPE_CAMERA;   //添加按钮
        } else {
            return TYPE_PICTURE;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = mInflater.inflate(R.layout.item_filter_image, viewGroup, false);
        return new ViewHolder(view);
    }

    //是否为末尾的添加按钮位置
    private boolean isShowAddItem(int position) {
        return position == list.size();
    }

    //每条条目的控件绑定或属性设置
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Uses the same position test as getItemViewType, so the add tile is bound here and never
        // reaches list.get, which would be out of range at list.size().
        if (getItemViewType(position) == TYPE_CAMERA) {

            //设置图片
            viewHolder.mImg.setImageResource(R.drawable.ic_publish_add);

            //点击添加图片
            viewHolder.mImg.setOnClickListener(v -> mOnAddPicClickListener.onAddPicClick());
            // INVISIBLE hides the add tile's delete control but keeps its layout space.
            viewHolder.llDel.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.llDel.setVisibility(View.VISIBLE);
            viewHolder.llDel.setOnClickListener(v -> {
                // Reads the position at tap time rather than the bound position, since earlier
                // deletions shift items; NO_POSITION means the holder is no longer laid out.
                // Example: deleting index 1 of 4 leaves 3 items and rebinds from index 1 onward.
                int index = viewHolder.getAdapterPosition();
                if (index != RecyclerView.NO_POSITION) {
                    list.remove(index);
                    notifyItemRemoved(index);
                    notifyItemRangeChanged(index, list.size());
                }
            });
            LocalMedia media = list.get(position);
            int mediaType = media.getChooseModel();   //媒体类型
            String pictureUrl; //压缩和未压缩的图片
            // Cut but not compressed uses the cut path, and any compressed item uses the compress
            // path. Otherwise the original is used, read from getAndroidQToPath when
            // SdkVersionUtils.isQ returns true and from getPath otherwise.
            if (media.isCut() && !media.isCompressed()) {
                //裁剪过
                pictureUrl = media.getCutPath();
            } else if (media.isCompressed() || (media.isCut() && media.isCompressed())) {
                //压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
                pictureUrl = media.getCompressPath();
            } else {
                //原图
                pictureUrl = SdkVersionUtils.isQ() ? media.getAndroidQToPath() : media.getPath();
            }
            if (media.isCompressed()) {
                // File length in bytes is divided by 1024 with integer division; for example,
                // 150000 bytes logs as 146k.
                Log.i("compress image result:", new File(media.getCompressPath()).length() / 1024 + "k");
                Log.i("\u538b\u7f29\u5730\u5740::", media.getCompressPath());
            }
            Log.i("\u539f\u56fe\u5730\u5740::", media.getPath());
            int pictureType = PictureMimeType.getMimeType(media.getMimeType());
            if (media.isCut()) {
                Log.i("\u88c1\u526a\u5730\u5740::", media.getCutPath());
            }
            long duration = media.getDuration();

            // The duration label is shown only when getMimeType returns TYPE_VIDEO; audio turns it on
            // again below.
            viewHolder.tvDuration.setVisibility(pictureType == PictureConfig.TYPE_VIDEO ? View.VISIBLE : View.GONE);

            // Audio is detected through getChooseModel, not the MIME type, and always shows the
            // duration with the audio icon. Other items get the video icon, which is visible only
            // for video.
            if (mediaType == PictureMimeType.ofAudio()) {
                // 音频
                viewHolder.tvDuration.setVisibility(View.VISIBLE);
                viewHolder.tvDuration.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.picture_audio, 0, 0, 0);
            } else {
                viewHolder.tvDuration.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.video_icon, 0, 0, 0);
            }
            // The text is set even when the label is hidden, formatted from the duration by
            // DateUtils.
            viewHolder.tvDuration.setText(DateUtils.formatDurationTime(duration));
            // Audio gets a fixed placeholder drawable instead of a Glide load. Other items are
            // center-cropped, show bg_white while loading, and are cached on disk.
            if (mediaType == PictureMimeType.ofAudio()) {
                viewHolder.mImg.setImageResource(R.drawable.audio_placeholder);
            } else {
                RequestOptions options = new RequestOptions()
                        .centerCrop()
                        .placeholder(R.color.bg_white)
                        .diskCacheStrategy(DiskCacheStrategy.ALL);   //占位图,磁盘缓存策略
                Glide.with(viewHolder.itemView.getContext())
                        .load(pictureUrl).apply(options).into(viewHolder.mImg);
            }

            // The click handler is attached only if a listener was set before this bind. It passes
            // the tap-time adapter position, not the bound one.
            if (mItemClickListener != null) {
                viewHolder.itemView.setOnClickListener(v -> {
                    int adapterPosition = viewHolder.getAdapterPosition();//获取真实位置
                    mItemClickListener.onItemClick(adapterPosition, v);
                });
            }
        }
    }

    /**
     * Holds the thumbnail, the duration label and the delete control for one grid tile.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mImg;
        TextView tvDuration; //媒体时长
        LinearLayout llDel;

        public ViewHolder(View view) {
            super(view);
            mImg = view.findViewById(R.id.fiv);
            llDel = view.findViewById(R.id.ll_del);
            tvDuration = view.findViewById(R.id.tv_duration);
        }
    }


    /**
     * Called from the add tile with no null check, so the constructor's callback must be non-null
     * whenever the add tile can show.
     */
    public interface onAddPicClickListener {
        void onAddPicClick();  //添加图片
    }


    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }

    /**
     * Optional. It is set through setOnItemClickListener and read only while binding media tiles.
     */
    protected OnItemClickListener mItemClickListener;

    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }
}
