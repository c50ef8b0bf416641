/*
 * Shows question videos in a RecyclerView, one video player per row. Binding passes each entry's
 * URL and name to the player in list-window mode, loads its poster into the player's thumbnail
 * when one is given, and then hands URL, name and subject to the player's initVideoData. The data
 * list is the caller's own reference, and a null entry leaves its row unchanged.
 */
package com.mibetia.qds.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mibetia.qds.R;
import com.mibetia.qds.protocol.bean.QuestionVideoResp;
import com.mibetia.qds.util.StringUtils;
import com.mibetia.qds.view.CustomJZVideoPlayerStandard;

import java.util.ArrayList;
import java.util.List;

import cn.jzvd.JZVideoPlayer;

public class RecyclerViewVideoAdapter extends RecyclerView.Adapter<RecyclerViewVideoAdapter.MyViewHolder> {

    private List<QuestionVideoResp.ResultBean> data= new ArrayList<>();

    private Context context;

    public RecyclerViewVideoAdapter(Context context, List<QuestionVideoResp.ResultBean> data) {
        this.context=context;
        this.data=data;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated with a null parent, so the root's layout_* attributes from the XML are not
        // applied against the RecyclerView.
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_videoview,null));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        QuestionVideoResp.ResultBean bean = data.get(position);
        if(bean != null){

            holder.jzVideoPlayer.setUp(bean.getVideoUrl()
                    , JZVideoPlayer.SCREEN_WINDOW_LIST, bean.getVideoName());

            // The poster is loaded only when a URL is present; otherwise the thumbnail keeps what
            // the player or an earlier bind gave it. CENTER_CROP fills the thumbnail area and
            // crops the poster's overflow.
            if(!StringUtils.isNullOrEmpty(bean.getPosterUrl())){

                Glide.with(holder.jzVideoPlayer.getContext())
                        .load(bean.getPosterUrl())
                        .into(holder.jzVideoPlayer.thumbImageView);
                holder.jzVideoPlayer.thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            holder.jzVideoPlayer.initVideoData(bean.getVideoUrl(),
                    bean.getVideoName(), bean.getSubject(), null);
        }
    }


    @Override
    public int getItemCount() {
        return data.size();
    }
    class MyViewHolder extends RecyclerView.ViewHolder {

        CustomJZVideoPlayerStandard jzVideoPlayer;

        public MyViewHolder(View view) {
            super(view);

            jzVideoPlayer=view.findViewById(R.id.item_videoplayer);
        }
    }

}
