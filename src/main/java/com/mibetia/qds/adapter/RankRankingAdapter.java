/*
 * Binds ranking entries into RecyclerView rows built from item_ranking: places 1 to 3 show a medal
 * image instead of a number, and each row shows the user's avatar and name plus level, tier icon,
 * tier name, a row of stars and a skill count from the aptitude info. Holders are reused across
 * binds, so each bind sets visibility both ways and empties the star row before adding stars. The
 * user and aptitude sections are each skipped when their object is null.
 */
package com.mibetia.qds.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mibetia.qds.R;
import com.mibetia.qds.protocol.bean.AptitudeInfoBean;
import com.mibetia.qds.protocol.bean.AptitudeRankingResp;
import com.mibetia.qds.protocol.bean.UserBean;
import com.mibetia.qds.util.DensityUtil;
import com.mibetia.qds.util.StringUtils;
import com.mibetia.qds.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class RankRankingAdapter extends RecyclerView.Adapter<RankRankingAdapter.ViewHolder> {

    private Context context;
    /**
     * Starts as an empty list but the constructor replaces it with the caller's list, so counts
     * and binds read that list directly.
     */
    private List<AptitudeRankingResp.DataBean.ResultBean.RankingBean> data = new ArrayList<>();

    public RankRankingAdapter(Context context, List<AptitudeRankingResp.DataBean.ResultBean.RankingBean> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public RankRankingAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ranking, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        AptitudeRankingResp.DataBean.ResultBean.RankingBean bean = data.get(position);
        UserBean user = bean.getUser();
        AptitudeInfoBean aptitudeInfo = bean.getAptitudeInfo();

        // The ranking is cast to int, dropping any fraction; any value of 3 or less takes the
        // medal branch.
        int ranking = (int) bean.getRanking();
        if(ranking <= 3){

            holder.rankPosition.setVisibility(View.GONE);
            holder.rankPositionImg.setVisibility(View.VISIBLE);

            // Defaults to the first-place medal, so a ranking of 3 or less that is not 1, 2 or 3,
            // such as 0, also shows that image.
            int resId = R.drawable.ic_rank_no_1;
            switch (ranking){

                case 1:

                    resId = R.drawable.ic_rank_no_1;
                    break;
                case 2:

                    resId = R.drawable.ic_rank_no_2;
                    break;
                case 3:

                    resId = R.drawable.ic_rank_no_3;
                    break;
            }

            holder.rankPositionImg.setImageResource(resId);
        }else {

            holder.rankPosition.setVisibility(View.VISIBLE);
            holder.rankPositionImg.setVisibility(View.GONE);
            // Formats the int as plain decimal text, e.g. 12 becomes "12".
            holder.rankPosition.setText(String.format("%s", ranking));
        }

        // With a null user the avatar and name are not touched, so they keep whatever this holder
        // showed last.
        if(user != null){

            // An empty or missing avatar URL shows the default head image instead of leaving the
            // view as an earlier bind set it.
            if(!StringUtils.isNullOrEmpty(user.getHeadIcon())){

                Glide.with(context).load(user.getHeadIcon()).into(holder.photo);
            }else{

                holder.photo.setImageResource(R.drawable.ic_head);
            }

            holder.userName.setText(user.getUserName());
        }

        if(aptitudeInfo != null){

            int lv = aptitudeInfo.getGrade();
            holder.level.setText(String.format("LV.%s", lv));

            int rankId = aptitudeInfo.getRankId();
            // The tier starts at the rank-1 icon and name; rankId 2 to 6 pick the other five, and
            // any other value, including 1, keeps the default.
            int resId = R.drawable.ic_rank_qt;
            String rankName = "青铜";
            switch (rankId){

                case 2:

                    resId = R.drawable.ic_rank_by;
                    rankName = "白银";
                    break;
                case 3:

                    resId = R.drawable.ic_rank_hj;
                    rankName = "黄金";
                    break;
                case 4:

                    resId = R.drawable.ic_rank_bj;
                    rankName = "铂金";
                    break;
                case 5:

                    resId = R.drawable.ic_rank_zs;
                    rankName = "钻石";
                    break;
                case 6:

                    resId = R.drawable.ic_rank_xb;
                    rankName = "学霸";
                    break;
            }

            holder.rankType.setImageResource(resId);

            int stars = aptitudeInfo.getRankStars();
            // Emptied first because the holder is reused; without it stars from earlier rows would
            // pile up. Each star is an 18dp square converted to pixels, so rankStars 3 adds three
            // icons and zero or less adds none.
            holder.llStar.removeAllViews();

            for(int i = 0; i < stars; i ++){

                ImageView imageView = new ImageView(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        DensityUtil.dip2px(context, 18),
                        DensityUtil.dip2px(context, 18)
                );
                imageView.setLayoutParams(params);

                imageView.setImageResource(R.drawable.ic_rank_star);
                holder.llStar.addView(imageView);
            }

            holder.rankName.setText(String.format("%s用户", rankName));

            holder.skillCount.setText(String.format("%s", aptitudeInfo.getSkillCount()));
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up every child view once in the constructor so binding only sets values.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        // 用户级别：1青铜，2白银，3黄金，4铂金，5钻石，6学霸
        TextView rankPosition, userName, level, skillCount, rankName;
        ImageView rankPositionImg, rankType;
        CircleImageView photo;
        LinearLayout llStar;
        public ViewHolder(View itemView) {
            super(itemView);

            rankPositionImg = itemView.findViewById(R.id.item_rank_position_img);
            rankPosition = itemView.findViewById(R.id.item_rank_position);
            photo = itemView.findViewById(R.id.item_rank_user_photo);
            userName = itemView.findViewById(R.id.item_rank_user_name);
            level = itemView.findViewById(R.id.item_rank_user_lv);
            rankName = itemView.findViewById(R.id.item_rank_ranking_name);
            rankType = itemView.findViewById(R.id.item_rank_ranking_type);
            llStar = itemView.findViewById(R.id.item_rank_ranking_stars_ll);
            skillCount = itemView.findViewById(R.id.item_rank_user_skill_count);
        }
    }
}
