/*
 * Binds paper tree nodes to the rows of a RecyclerView tree. Each row shows a label (or, for
 * menuType 10, a type badge plus label), a complete/total count, an expand arrow and a study
 * button whose text, visibility and enabled state come from the node's PaperTreeBean. Pressing the
 * button opens a PaperTreeDialog straight away, except for menuType 2, 13 and 3: those first fetch
 * chapter or point data over Volley and open the dialog from jumpQuestionDetail. The item chosen
 * in the dialog goes through jumpActivityByType, which opens a WebChildActivity answer or marking
 * page, or requests video data and starts one of the video activities. Volley requests share one
 * static queue and build their URLs from the server address and credentials in Prefs.
 */
package com.mibetia.qds.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mibetia.qds.R;
import com.mibetia.qds.activity.QuestionVideoActivity;
import com.mibetia.qds.activity.QuestionVideoRecycleViewActivity;
import com.mibetia.qds.base.App;
import com.mibetia.qds.fragment.learn.PaperTreeDialog;
import com.mibetia.qds.protocol.RequestUrl;
import com.mibetia.qds.protocol.bean.ChapterAndPointResp;
import com.mibetia.qds.protocol.bean.ExaminationType;
import com.mibetia.qds.protocol.bean.HeadMenuResp;
import com.mibetia.qds.protocol.bean.PaperTreeBean;
import com.mibetia.qds.protocol.bean.PaperTreeNode;
import com.mibetia.qds.protocol.bean.QuestionVideoResp;
import com.mibetia.qds.protocol.http.GsonRequest;
import com.mibetia.qds.protocol.http.RequestManager;
import com.mibetia.qds.util.DialogUtils;
import com.mibetia.qds.util.Prefs;
import com.mibetia.qds.util.StringUtils;
import com.mibetia.qds.web.WebChildActivity;

import java.util.Map;

import tellh.com.recyclertreeview_lib.TreeNode;
import tellh.com.recyclertreeview_lib.TreeViewBinder;

/**
 * The context is used for resources, toasts, PaperTreeDialog and starting activities, so it has to
 * be one that can show dialogs and start activities.
 */
public class PaperTreeNodeBinder extends TreeViewBinder<PaperTreeNodeBinder.ViewHolder> {
    private Context context;
    private int menuType;
    /**
     * Static, so every binder instance shares one Volley queue, taken from RequestManager with the
     * application context when the class is first loaded.
     */
    private static final RequestQueue queue = RequestManager.getInstance(App.getCtx()).getQueue();
    /**
     * Supplies the server address and the app token, user name and access token appended to every
     * Volley request URL built here.
     */
    private Prefs prefs = Prefs.getPrefs();
    /**
     * Passed unchanged into each PaperTreeDialog this binder creates; the binder itself does not
     * read it.
     */
    private Map<String, String> params;

    public PaperTreeNodeBinder(Context context, int menuType, Map<String, String> params) {
        this.context = context;
        this.menuType = menuType;
        this.params = params;
    }

    @Override
    public void bindView(final ViewHolder holder, final int position, TreeNode treeNode) {
        // Rotation is reset and the arrow image set again before the expanded state is applied,
        // because a recycled holder may still carry the rotation of another node.
        holder.expandImg.setRotation(0);
        holder.expandImg.setImageResource(R.drawable.ic_keyboard_arrow_right_black_18dp);
        int rotation = treeNode.isExpand() ? 90 : 0;
        // 展开时将箭头顺时针旋转90°，收起时保持原位
        holder.expandImg.setRotation(rotation);
        // The node content is cast to PaperTreeNode, so any other content class throws
        // ClassCastException here.
        final PaperTreeBean paperTreeBean = ((PaperTreeNode) treeNode.getContent()).getPaperTreeBean();
        // For menuType 10 the type badge is only filled when ExaminationType knows a name for the
        // type; otherwise it is cleared. The label is shown either way.
        if (menuType == 10) {//练习记录
            holder.titleTv.setVisibility(View.GONE);
            holder.llRecord.setVisibility(View.VISIBLE);
            String nameByType = ExaminationType.getNameByType(paperTreeBean.getType());
            if(!StringUtils.isNullOrEmpty(nameByType)){
                holder.recordType.setText(nameByType);
                setTextBackgroundByType(holder.recordType,paperTreeBean.getType());
            } else {
                holder.recordType.setText(null);
                holder.recordType.setBackground(null);
            }
            holder.recordTitle.setText(paperTreeBean.getLabel());
        } else {
            holder.titleTv.setVisibility(View.VISIBLE);
            holder.llRecord.setVisibility(View.GONE);
            holder.titleTv.setText(paperTreeBean.getLabel());
        }
        // Shows progress as complete/total, e.g. 3 done of 10 gives "3/10"; a null count is
        // printed as "null" by string concatenation.
        holder.totalTv.setText(paperTreeBean.getCompleteNumber() + "/" + paperTreeBean.getTotalNumber());

        // A null or zero count selects the start label, and a count from 1 up to the total selects
        // the continue label; a non-empty stepStatus below replaces either text.
        if (paperTreeBean.getCompleteNumber() == null || paperTreeBean.getCompleteNumber() == 0) {//未参与
            holder.studyBtn.setText("开始学习");
        } else if (paperTreeBean.getCompleteNumber() > 0 && paperTreeBean.getCompleteNumber() <= paperTreeBean.getTotalNumber()) {//参与中
            holder.studyBtn.setText("继续学习");
        }

        // The button is hidden when answerShow is null, empty or "0", and shown for any other
        // value.
        if (StringUtils.isNullOrEmpty(paperTreeBean.getAnswerShow()) || "0".equals(paperTreeBean.getAnswerShow())) {
            holder.studyBtn.setVisibility(View.GONE);
        } else {
            holder.studyBtn.setVisibility(View.VISIBLE);
        }

        // Blue and enabled are set again here so a recycled holder does not keep the gray,
        // disabled button when stepStatus is empty.
        holder.studyBtn.setBackgroundResource(R.drawable.login_blue);
        holder.studyBtn.setEnabled(true);
        // A present stepStatus decides both state and text: "0" disables and grays the button, any
        // other value enables it, and the text becomes HeadMenuResp's title for that stepStatus
        // value.
        if (!StringUtils.isNullOrEmpty(paperTreeBean.getStepStatus())) {//如果stepStatus不为null就去items中找
            String stepStatus = paperTreeBean.getStepStatus();
            if ("0".equals(stepStatus)) {
                holder.studyBtn.setEnabled(false);
                holder.studyBtn.setBackgroundResource(R.drawable.uenable_gray);
            } else {
                holder.studyBtn.setEnabled(true);
                holder.studyBtn.setBackgroundResource(R.drawable.login_blue);
            }
            holder.studyBtn.setText(HeadMenuResp.getTitleByTypeAndValue("stepStatus", stepStatus));
        }

        // Leaves use INVISIBLE rather than GONE, so the arrow still takes up its space in the row.
        if (treeNode.isLeaf()) {
            holder.expandImg.setVisibility(View.INVISIBLE);
        } else {
            holder.expandImg.setVisibility(View.VISIBLE);
        }

        // The listener is set again on each bind so that it captures this row's bean. menuType 2
        // and 13 fetch chapter data and 3 fetches point data before any dialog; all other types
        // open the dialog at once.
        holder.studyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuType == 2 || menuType == 13) {//进入章节页面的对话框
                    requestChapter(paperTreeBean);
                } else if (3 == menuType) {//进入知识点页面的对话框
                    requestPoint(paperTreeBean);
                } else {
                    // On this direct path the dialog gets the bean as listed, and the chosen item
                    // is opened with the bean's own value as its id.
                    final PaperTreeDialog dialog = new PaperTreeDialog(context, paperTreeBean, menuType,params);
                    dialog.setOnPaperDialogItemClickListener(new PaperTreeDialog.OnPaperDialogItemClickListener() {
                        @Override
                        public void onItemClick(int type, final PaperTreeBean bean) {
                            jumpActivityByType(type, bean, bean.getValue());
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }
            }
        });
    }

    /**
     * Picks a text color and badge background for a record type; unlisted types, such as 1, keep
     * the tv_type_4 / tv_bg_type4 defaults. Colors and drawables are paired per case, not by type
     * number: type 2 uses set 1, and type 5 uses color 4 with background 6.
     */
    private void setTextBackgroundByType(TextView tv,int type){
        int color = R.color.tv_type_4;
        int bg = R.drawable.tv_bg_type4;
        switch (type){
            case 2:
                color = R.color.tv_type_1;
                bg = R.drawable.tv_bg_type1;
                break;
            case 3:
                color = R.color.tv_type_2;
                bg = R.drawable.tv_bg_type2;
                break;
            case 4:
                color = R.color.tv_type_3;
                bg = R.drawable.tv_bg_type3;
                break;
            case 5:
                color = R.color.tv_type_4;
                bg = R.drawable.tv_bg_type6;
                break;
            case 6:
                color = R.color.tv_type_5;
                bg = R.drawable.tv_bg_type4;
                break;
            case 7:
                color = R.color.tv_type_6;
                bg = R.drawable.tv_bg_type5;
                break;
            case 8:
                color = R.color.tv_type_8;
                bg = R.drawable.tv_bg_type8;
                break;
            case 9:
                color = R.color.tv_type_9;
                bg = R.drawable.tv_bg_type9;
                break;
            case 10:
                color = R.color.tv_type_10;
                bg = R.drawable.tv_bg_type10;
                break;
            case 11:
                color = R.color.tv_type_11;
                bg = R.drawable.tv_bg_type11;
                break;
            case 12:
                color = R.color.tv_type_12;
                bg = R.drawable.tv_bg_type12;
                break;
            case 13:
                color = R.color.tv_type_13;
                bg = R.drawable.tv_bg_type13;
                break;
            case 14:
                color = R.color.tv_type_14;
                bg = R.drawable.tv_bg_type14;
                break;
        }
        // Both values are resource ids up to here; ContextCompat resolves the color id to a color
        // int for setTextColor.
        tv.setTextColor(ContextCompat.getColor(context, color));
        tv.setBackground(context.getResources().getDrawable(bg));
    }

    /**
     * Fetches point data for the bean and opens the dialog from the reply. The bean's value is
     * appended right after RequestUrl.WEB_POINT, followed by token, userName and access_token. The
     * progress dialog is dismissed in both listeners, so it closes on success, on a server error
     * code and on a network failure.
     */
    private void requestPoint(final PaperTreeBean paperTreeBean) {
        String serverUrl = prefs.getServerUrl() + RequestUrl.WEB_POINT +
                paperTreeBean.getValue() + "&token=" + prefs.getAppToken() + "&userName=" + prefs.getUserName();
        String requestUrl = serverUrl + "&access_token=" + prefs.getAccessToken();
        DialogUtils.showProgressDialog(context, "请稍后...");
        queue.add(new GsonRequest<>(Request.Method.GET
                , requestUrl
                , ChapterAndPointResp.class, new Response.Listener<ChapterAndPointResp>() {
            @Override
            public void onResponse(ChapterAndPointResp resp) {
                DialogUtils.dismissProgressDialog();
                // A null reply ends here with nothing shown. Code 0 with a result goes on to
                // jumpQuestionDetail, and any other code toasts the server message if there is
                // one.
                if (resp == null) return;
                if (resp.getCode() == 0) {
                    if (resp.getResult() != null)
                        jumpQuestionDetail(resp.getResult(), paperTreeBean);
                } else {
                    if (!StringUtils.isNullOrEmpty(resp.getMessage()))
                        Toast.makeText(context, resp.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                DialogUtils.dismissProgressDialog();
            }
        }));
    }

    /**
     * Same flow as requestPoint, but against RequestUrl.WEB_CHAPTER; used for menuType 2 and 13.
     */
    private void requestChapter(final PaperTreeBean paperTreeBean) {
        String serverUrl = prefs.getServerUrl() + RequestUrl.WEB_CHAPTER +
                paperTreeBean.getValue() + "&token=" + prefs.getAppToken() + "&userName=" + prefs.getUserName();
        String requestUrl = serverUrl + "&access_token=" + prefs.getAccessToken();
        DialogUtils.showProgressDialog(context, "请稍后...");
        queue.add(new GsonRequest<>(Request.Method.GET
                , requestUrl
                , ChapterAndPointResp.class, new Response.Listener<ChapterAndPointResp>() {
            @Override
            public void onResponse(ChapterAndPointResp resp) {
                DialogUtils.dismissProgressDialog();
                if (resp == null) return;
                if (resp.getCode() == 0) {
                    if (resp.getResult() != null)
                        jumpQuestionDetail(resp.getResult(), paperTreeBean);
                } else {
                    if (!StringUtils.isNullOrEmpty(resp.getMessage()))
                        Toast.makeText(context, resp.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                DialogUtils.dismissProgressDialog();
            }
        }));
    }

    /**
     * Opens the dialog for a chapter or point reply. assignmentStatus is parsed and stored on the
     * bean before the dialog is built, so the dialog sees it. A null or non-numeric value throws
     * NumberFormatException, which the catch below prints, and then no dialog appears.
     */
    private void jumpQuestionDetail(final ChapterAndPointResp.ResultBean resultBean, PaperTreeBean bean) {
        try {
            bean.setAssignmentStatus(Integer.parseInt(resultBean.getAssignmentStatus()));//设置考试状态
            final PaperTreeDialog dialog = new PaperTreeDialog(context, bean, menuType,params);
            dialog.setOnPaperDialogItemClickListener(new PaperTreeDialog.OnPaperDialogItemClickListener() {
                @Override
                public void onItemClick(int type, final PaperTreeBean bean) {
                    // On this path the id passed on is the server's examinationId, not the bean's
                    // value as on the direct path from bindView.
                    String value = resultBean.getExaminationId();
                    // Type 3 opens the marking pad, which reads answerRecordId from the bean,
                    // so it is copied over first.
                    if (PaperTreeDialog.TYPE_WATCH == type) {
                        bean.setAnswerRecordId(resultBean.getAnswerRecordId());
                    }
                    jumpActivityByType(type, bean, value);
                    dialog.dismiss();
                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a dialog type to an action. 0 is the question video, 1 the answer pad in mode 2, 2
     * the answer pad in mode 1, 3 the marking pad by answerRecordId, and 4 or 7 the preview video
     * list. Any other type does nothing.
     */
    private void jumpActivityByType(int type, PaperTreeBean bean, String id) {
        switch (type) {
            case PaperTreeDialog.TYPE_VIDEO://不可跳站视频
                getQuestionVideoUrl(id);
                break;
            case PaperTreeDialog.TYPE_SINGLE://模式，我要测验
                Intent intentQuiz = new Intent(context, WebChildActivity.class);
                // Example: id 42 with menuType 5 gives
                // <server>/mooc/paper/answerpad/42?type=5&mode=2. The standard branch below
                // differs only by mode=1.
                intentQuiz.putExtra(WebChildActivity.KEY_URL, Prefs.getPrefs().getServerUrl() + "/mooc/paper/answerpad" + "/" + id + "?type=" + menuType + "&mode=2");
                context.startActivity(intentQuiz);
                break;
            case PaperTreeDialog.TYPE_ALL://模式，标准模式
                Intent intentStandard = new Intent(context, WebChildActivity.class);
                intentStandard.putExtra(WebChildActivity.KEY_URL, Prefs.getPrefs().getServerUrl() + "/mooc/paper/answerpad" + "/" + id + "?type=" + menuType + "&mode=1");
                context.startActivity(intentStandard);
                break;
            case PaperTreeDialog.TYPE_WATCH://模式，我的记录
                Intent intentMyRecord = new Intent(context, WebChildActivity.class);
                // The marking pad ignores id and uses the bean's answerRecordId. On the direct
                // path that is the bean's own value; jumpQuestionDetail copies it from the server
                // reply first.
                intentMyRecord.putExtra(WebChildActivity.KEY_URL, Prefs.getPrefs().getServerUrl() + "/mooc/paper/marking_pad" + "/" + bean.getAnswerRecordId() + "?type=" + menuType);
                context.startActivity(intentMyRecord);
                break;
            case PaperTreeDialog.TYPE_PREVIEW_VIDEO://可跳站视频
            case PaperTreeDialog.TYPE_READ_FILE:
                getPreviewVideoUrl(bean.getLabel(), id);
                break;
        }
    }

    /**
     * Requests preview video data for id. On code 0 it starts QuestionVideoRecycleViewActivity
     * with the response as KEY_VIDEO_BEAN and the bean label as KEY_TITLE. Unlike the chapter and
     * point requests, the id is followed by "?token=", and no progress dialog is shown. Putting
     * the response in an Intent extra requires QuestionVideoResp to be Serializable or Parcelable.
     */
    private void getPreviewVideoUrl(final String title, String id) {
        String token = prefs.getAppToken();
        String userName = prefs.getUserName();
        String serverUrl = prefs.getServerUrl() + RequestUrl.GET_PREVIEW_VIDEO + id + "?token=" + token + "&userName=" + userName;
        String requestUrl = serverUrl + "&access_token=" + prefs.getAccessToken();

        queue.add(new GsonRequest<>(Request.Method.GET
                , requestUrl
                , QuestionVideoResp.class, new Response.Listener<QuestionVideoResp>() {
            @Override
            public void onResponse(QuestionVideoResp resp) {
                if (resp == null) return;
                if (resp.getCode() == 0) {
                    Intent intent = new Intent(context, QuestionVideoRecycleViewActivity.class);
                    intent.putExtra("KEY_VIDEO_BEAN", resp);
                    intent.putExtra("KEY_TITLE", title);
                    context.startActivity(intent);
                } else {
                    if (!StringUtils.isNullOrEmpty(resp.getMessage()))
                        Toast.makeText(context, resp.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
            }
        }));
    }


    @Override
    public int getLayoutId() {
        // Tablets get item_paper_tree and phones item_paper_tree_phone. Both are bound through the
        // same ViewHolder, so each layout needs the same view ids.
        if (App.getCtx().isTabletDevice(context)){
            return R.layout.item_paper_tree;
        }
        return R.layout.item_paper_tree_phone;
    }

    /**
     * 获取检查题目视频
     */
    private void getQuestionVideoUrl(String examinationId) {
        // Builds the same style of URL as getPreviewVideoUrl, but from RequestUrl.GET_VIDEO. A
        // code 0 reply goes to showVideoDialog, and any other code toasts the server message if
        // present.
        String token = prefs.getAppToken();
        String userName = prefs.getUserName();
        String serverUrl = prefs.getServerUrl() + RequestUrl.GET_VIDEO + examinationId + "?token=" + token + "&userName=" + userName;
        String requestUrl = serverUrl + "&access_token=" + prefs.getAccessToken();

        queue.add(new GsonRequest<>(Request.Method.GET
                , requestUrl
                , QuestionVideoResp.class, new Response.Listener<QuestionVideoResp>() {
            @Override
            public void onResponse(QuestionVideoResp resp) {
                if (resp == null) return;
                if (resp.getCode() == 0) {
                    showVideoDialog(resp);
                } else {
                    if (!StringUtils.isNullOrEmpty(resp.getMessage()))
                        Toast.makeText(context, resp.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
            }
        }));
    }

    private void showVideoDialog(QuestionVideoResp resp) {
        // Starts QuestionVideoActivity with the whole response as the KEY_VIDEO_BEAN extra; no
        // Dialog object is created.
        Intent intent = new Intent(context,QuestionVideoActivity.class);
        intent.putExtra("KEY_VIDEO_BEAN",resp);
        context.startActivity(intent);
    }

    @Override
    public ViewHolder provideViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    /**
     * Looks up each row view once, when the holder is created. llRecord is shown only for menuType
     * 10 and titleTv otherwise; recordTitle and recordType are written only in the menuType 10
     * branch.
     */
    public static class ViewHolder extends TreeViewBinder.ViewHolder {
        private ImageView expandImg;
        private TextView titleTv;
        private TextView totalTv;
        private Button studyBtn;
        private LinearLayout llRecord;
        private TextView recordTitle;
        private TextView recordType;

        public ViewHolder(View rootView) {
            super(rootView);
            this.expandImg = rootView.findViewById(R.id.item_expand_img);
            this.titleTv = rootView.findViewById(R.id.item_title_tv);
            this.totalTv = rootView.findViewById(R.id.item_total_tv);
            this.studyBtn = rootView.findViewById(R.id.item_study_btn);
            this.llRecord = rootView.findViewById(R.id.ll_item_record);
            this.recordTitle = rootView.findViewById(R.id.record_title);
            this.recordType = rootView.findViewById(R.id.record_type);
        }

        public ImageView getExpandImg() {
            return expandImg;
        }

        public TextView getTitleTv() {
            return titleTv;
        }

        public TextView getTotalTv() {
            return totalTv;
        }

        public Button getStudyBtn() {
            return studyBtn;
        }

    }

}
