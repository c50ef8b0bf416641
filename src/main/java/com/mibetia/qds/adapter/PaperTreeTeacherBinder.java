/*
 * Binds teacher-side paper tree nodes. Each row shows the label, a detail line with creator,
 * duration, start and end, a complete/total count, and a status button styled by the bean's
 * status. Pressing the button reads the status again: -1 opens the answer pad, 1 opens the marking
 * pad by answerRecordId, and 0 or 4 show a toast. All of bindView runs inside one try block, so an
 * exception while binding is printed and the remaining steps for that row are skipped.
 */
package com.mibetia.qds.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.mibetia.qds.R;
import com.mibetia.qds.base.App;
import com.mibetia.qds.protocol.bean.PaperTreeBean;
import com.mibetia.qds.protocol.bean.PaperTreeTeacherNode;
import com.mibetia.qds.util.Prefs;
import com.mibetia.qds.util.StringUtils;
import com.mibetia.qds.web.WebChildActivity;

import tellh.com.recyclertreeview_lib.TreeNode;
import tellh.com.recyclertreeview_lib.TreeViewBinder;

/**
 * The context is used for colors, toasts and starting WebChildActivity; menuType goes into both
 * page URLs as the type parameter.
 */
public class PaperTreeTeacherBinder extends TreeViewBinder<PaperTreeTeacherBinder.ViewHolder> {
    private Context context;
    private int menuType;

    public PaperTreeTeacherBinder(Context context, int menuType) {
        this.context = context;
        this.menuType = menuType;
    }

    @Override
    public void bindView(ViewHolder holder, int position, TreeNode treeNode) {
        try {
            // The content must be a PaperTreeTeacherNode; any exception here, including a failed
            // cast, is caught at the end of bindView and only printed.
            final PaperTreeBean paperTreeBean = ((PaperTreeTeacherNode) treeNode.getContent()).getPaperTreeBean();
            holder.titleTv.setText(paperTreeBean.getLabel());
            StringBuilder sb = new StringBuilder();
            sb.append("发布人：").append(paperTreeBean.getCreator()).append(" 时长:").append(paperTreeBean.getExamDurationTime()).append("分钟");
            sb.append(" 开始:");
            // The start and end labels are always appended, and a null or empty time just leaves
            // the label with nothing after it. Creator and duration are appended as they are, so a
            // null value shows as "null".
            if (!StringUtils.isNullOrEmpty(paperTreeBean.getStartTime())) {
                sb.append(paperTreeBean.getStartTime());
            }
            sb.append(" 截止:");
            if (!StringUtils.isNullOrEmpty(paperTreeBean.getEndTime())) {
                sb.append(paperTreeBean.getEndTime());
            }
            holder.detailTv.setText(sb.toString());
            holder.totalTv.setText(paperTreeBean.getCompleteNumber() + "/" + paperTreeBean.getTotalNumber());
            int status = paperTreeBean.getStatus();
            // Gray outline and the default text color are kept for status 0 and 4. Status -1, 1
            // and any unlisted status switch to white text on blue. An unlisted status does not
            // set the button text, so the button keeps whatever text it already had.
            int textColor = R.color.tv_85;
            int bg = R.drawable.line_gray;
            switch (status) {
                case -1:
                    holder.statusBtn.setText("测验中");
                    textColor = R.color.white;
                    bg = R.drawable.line_blue;
                    break;
                case 0:
                    holder.statusBtn.setText("未开始");
                    break;
                case 1:
                    holder.statusBtn.setText("已交卷");
                    textColor = R.color.white;
                    bg = R.drawable.line_blue;
                    break;
                case 4:
                    holder.statusBtn.setText("已结束");
                    break;
                default:
                    textColor = R.color.white;
                    bg = R.drawable.line_blue;
                    break;
            }

            holder.statusBtn.setBackgroundResource(bg);
            holder.statusBtn.setTextColor(ContextCompat.getColor(context, textColor));

            holder.statusBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, WebChildActivity.class);
                    String serverUrl = Prefs.getPrefs().getServerUrl();
                    // The status is read again at click time. Only -1 and 1 start
                    // WebChildActivity, 0 and 4 show a toast, and any other status does nothing.
                    switch (paperTreeBean.getStatus()) {
                        case -1://真实测验进行中
                            intent.putExtra(WebChildActivity.KEY_URL, serverUrl + "/mooc/paper/answerpad" + "/" + paperTreeBean.getValue() + "?type=" + menuType + "&mode=2");
                            context.startActivity(intent);
                            break;
                        case 0://未开始
                            Toast.makeText(context, "未开始", Toast.LENGTH_SHORT).show();
                            break;
                        case 1://已交卷
                            // A null or empty answerRecordId shows a toast and returns before the
                            // Intent is started.
                            if (StringUtils.isNullOrEmpty(paperTreeBean.getAnswerRecordId())) {
                                Toast.makeText(context, "未参与答题", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            intent.putExtra(WebChildActivity.KEY_URL, serverUrl + "/mooc/paper/marking_pad" + "/" + paperTreeBean.getAnswerRecordId() + "?type=" + menuType);
                            context.startActivity(intent);
                            break;
                        case 4://已结束
                            Toast.makeText(context, "已结束", Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public ViewHolder provideViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    @Override
    public int getLayoutId() {
        // The tablet and phone layouts must both contain the four ids the ViewHolder looks up.
        if (App.getCtx().isTabletDevice(context)) {
            return R.layout.item_paper_tree_teacher;
        }
        return R.layout.item_paper_tree_teacher_phone;
    }

    public static class ViewHolder extends TreeViewBinder.ViewHolder {
        private TextView titleTv;
        private TextView detailTv;
        private TextView totalTv;
        private Button statusBtn;

        public ViewHolder(View rootView) {
            super(rootView);
            this.titleTv = rootView.findViewById(R.id.item_teacher_title_tv);
            this.detailTv = rootView.findViewById(R.id.item_teacher_detail_tv);
            this.totalTv = rootView.findViewById(R.id.item_teacher_total_tv);
            this.statusBtn = rootView.findViewById(R.id.item_teacher_status_btn);
        }
    }
}
