/*
 * Shows a plain dialog with a fixed title followed by one embedded video player per result entry.
 * The public constructor inflates the shared container layout through the chained constructors,
 * then setViewContentByData adds the rows and sets the content view.
 */
package com.mibetia.qds.fragment.learn;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.jzvd.JZVideoPlayerStandard;

import com.mibetia.qds.R;
import com.mibetia.qds.protocol.bean.QuestionVideoResp;
import com.mibetia.qds.util.ImageUtil;
import com.mibetia.qds.util.Prefs;

import java.util.List;

public class QuestionVideoDialog extends Dialog {

    private Context context;
    private LinearLayout llContainer;
    private View view;

    public QuestionVideoDialog(Context context, List<QuestionVideoResp.ResultBean> resultBeen) {
        this(context);
        setViewContentByData(resultBeen);
    }

    protected QuestionVideoDialog(Context context) {
        this(context, 0);
    }

    /**
     * Reuses the paper dialog layout only for its dialog_container list.
     */
    protected QuestionVideoDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.dialog_paper_tree, null);
        llContainer = view.findViewById(R.id.dialog_container);
    }

    /** 不断向containerView中添加item */
    @SuppressLint("ResourceType")
    private void setViewContentByData(final List<QuestionVideoResp.ResultBean> resultBeen) {
        llContainer.removeAllViews();
        //title
        TextView title = new TextView(getContext());
        title.setText("智能诊断系统");
        title.setTextSize(18);
        title.setTextColor(ContextCompat.getColor(getContext(), R.color.tv_52));
        title.setGravity(Gravity.CENTER);
        title.setPadding(20,20,20,20);
        llContainer.addView(title);
        //item
        for (QuestionVideoResp.ResultBean resultBean : resultBeen) {
            llContainer.addView(createItemView(resultBean));
        }
        setContentView(view);
    }


    private View createItemView(QuestionVideoResp.ResultBean resultBean) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.dialog_question_video_item, null);
        JZVideoPlayerStandard player = itemView.findViewById(R.id.item_videoplayer);
        // The full address is the base video URL from Prefs, a slash, then the entry's relative
        // path. The video name becomes the player's title.
        player.setUp(Prefs.getPrefs().getVideoUrl() + "/" + resultBean.getVideoUrl(), JZVideoPlayerStandard.SCREEN_WINDOW_NORMAL, resultBean.getVideoName());
        // Every player shows the same study-guide image as its thumbnail.
        player.thumbImageView.setImageBitmap(ImageUtil.readBitMap(getContext(), R.drawable.study_guide));
        return itemView;
    }

}
