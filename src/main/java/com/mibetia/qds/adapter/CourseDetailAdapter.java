/*
 * Shows a course's resources as numbered rows that are either timed exercises or files, and routes
 * taps to three listener callbacks. onBindViewHolder treats a bean with no file type as an
 * exercise. For an exercise, its status picks the action text and the course type set through
 * setCourseType picks how the time is printed. Any other bean is a file whose type picks an icon
 * and the action text. That same action text then decides whether the report button shows and
 * which callback a tap on the action reaches, so displayed wording and dispatch must stay in step.
 */
package com.mibetia.qds.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetia.qds.R;
import com.mibetia.qds.activity.CourseDetailActivity;
import com.mibetia.qds.base.App;
import com.mibetia.qds.protocol.bean.CoursePublishPageListResp;
import com.mibetia.qds.util.DateUtil;
import com.mibetia.qds.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CourseDetailAdapter extends RecyclerView.Adapter<CourseDetailAdapter.ViewHolder> {

    /**
     * Compared with the CourseDetailActivity type constants when an exercise row prints its time;
     * it is 0 until setCourseType is called, so it should be set before rows are bound.
     */
    private int courseType;
    private Context context;
    /**
     * Rows indexed by adapter position; this is the caller's list object, not a copy.
     */
    private List<CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean> sourceListBeen = new ArrayList<>();
    /**
     * May be null, in which case taps on both the action text and the report button do nothing.
     */
    private OnItemCourseDetailClickListener<CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean> listener;

    public CourseDetailAdapter(Context context, List<CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean> sourceListBeen) {
        this.sourceListBeen = sourceListBeen;
        this.context = context;
    }

    public void setCourseType(int courseType) {
        this.courseType = courseType;
    }

    /**
     * onClickDownload gets files whose action stays the local-download text. onClickOnline gets
     * image and video previews and every exercise state. onClickReport gets taps on the report
     * button, which is visible only for submitted exercises.
     */
    public interface OnItemCourseDetailClickListener<T> {
        void onClickDownload(T t, int position);

        void onClickOnline(T t, int position);

        void onClickReport(T t, int position);
    }

    public void setOnItemCourseDetailClickListener(OnItemCourseDetailClickListener<CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean> listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_course_detail, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        final CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean sourceBean = sourceListBeen.get(position);

        if (sourceBean != null) {

            // Rows are numbered from 1: position 0 with title "Unit test" shows "1、Unit test".
            String title = (position + 1) + "、" + sourceBean.getTitle();

            // Default action text is local download, kept only by file types that don't override
            // it. For example, a "pdf" row keeps it and dispatches to onClickDownload.
            String description = "本地下载";
            int imgId;
            int textColorId;
            int textBackgroundId;
            // A null or empty file type marks an exercise rather than a file.
            if (StringUtils.isNullOrEmpty(sourceBean.getFileType())) {

                int status = sourceBean.getStatus();
                // Any status other than 0, 1 or 4, including -1, keeps this enter-practice text.
                description = "进入练习";
                switch (status) {
                    case -1:
                        break;
                    case 0:
                        description = "未开始";
                        break;
                    case 1:
                        // Status 1 yields the submitted text. That text later shows the report
                        // button, while taps on the action still go to onClickOnline.
                        description = "已交卷";
                        break;
                    case 4:
                        description = "已结束";
                        break;
                }

                String time;
                switch (courseType) {
                    case CourseDetailActivity.TYPE_B:
                        time = DateUtil.getDateMinute(sourceBean.getEndTime().getTime());
                        holder.time.setText(String.format("%s截止", time));
                        break;
                    case CourseDetailActivity.TYPE_I:
                        String startTime = DateUtil.getDateMinute(sourceBean.getStartTime().getTime());
                        String endTime = DateUtil.getDateMinute(sourceBean.getEndTime().getTime());
                        holder.time.setText(startTime + "至" + endTime);
                        break;
                    case CourseDetailActivity.TYPE_A:
                        time = DateUtil.getDateMinute(sourceBean.getEndTime().getTime());
                        holder.time.setText(String.format("%s截止", time));
                        break;
                }

                // Every exercise row shares one icon and the red-orange outline style, whatever
                // its status.
                imgId = R.drawable.ic_exam;
                textBackgroundId = R.drawable.bg_line_red_orange_oval;
                textColorId = R.color.btn_logout_pressed;
            } else {

                //资料
                holder.time.setText("");//资料不显示时间

                //相关类型文件
                switch (sourceBean.getFileType()) {
                    // Matching is exact and case-sensitive on the type string: "PDF" in capitals
                    // falls to the default case.
                    case "word":
                        imgId = R.drawable.ic_word;
                        break;
                    case "pdf":
                        imgId = R.drawable.ic_pdf;
                        break;
                    case "ppt":
                        imgId = R.drawable.ic_ppt;
                        break;
                    case "excel":
                        imgId = R.drawable.ic_excel;
                        break;
                    case "txt":
                        imgId = R.drawable.ic_txt;
                        break;
                    // Image and video types switch the action to online preview, so their taps
                    // reach onClickOnline instead of onClickDownload.
                    case "jpeg":
                    case "jpg":
                    case "png":
                        imgId = R.drawable.ic_file_img;
                        description = "在线预览";
                        break;
                    case "mp4":
                    case "avi":
                    case "rmvb":
                        imgId = R.drawable.ic_file_video;
                        description = "在线预览";

                        break;
                    case "zip":
                        imgId = R.drawable.ic_zip;
                        // An empty action text matches no dispatch case below, so tapping a zip
                        // row shows the unsupported-format toast.
                        description = "";

                        break;
                    // Unknown types reuse the exercise icon with a not-supported text, which also
                    // ends in the toast on tap.
                    default:
                        imgId = R.drawable.ic_exam;
                        description = "暂不支持";
                        break;
                }
                // All file rows share the blue outline style, whatever their type.
                textBackgroundId = R.drawable.bg_line_blue_oval;
                textColorId = R.color.tv_blue_soft;
            }

            holder.imageView.setImageResource(imgId);
            holder.title.setText(title);

            // Copied into a local so the click handler below captures the text chosen for this
            // bind.
            String finalDes = description;
            // The report button shows only when the action text is the submitted text, which
            // happens only for exercises with status 1.
            if (description.equals("已交卷")) {
                holder.report.setVisibility(View.VISIBLE);
            } else {
                holder.report.setVisibility(View.GONE);
            }
            holder.description.setText(description);
            // textColorId is a colour resource id, resolved to a colour through the adapter's
            // context.
            holder.description.setTextColor(ContextCompat.getColor(context, textColorId));
            holder.description.setBackgroundResource(textBackgroundId);
            holder.description.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Dispatch compares the action text chosen above, so changing any
                        // displayed string also changes where its taps go.
                        switch (finalDes) {
                            case "本地下载":
                                listener.onClickDownload(sourceBean, position);
                                break;
                            case "在线预览":
                            case "进入练习":
                            case "未开始":
                            case "已交卷":
                            case "已结束":
                                listener.onClickOnline(sourceBean, position);
                                break;
                            // Reached for the empty zip text and the not-supported text.
                            default:
                                // Uses the application context from App rather than the adapter's
                                // stored context.
                                Toast.makeText(App.getCtx(), "对不起，手机暂时不支持该格式，敬请期待!", Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                }
            });
            holder.report.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Reports the bean and position from this bind.
                        listener.onClickReport(sourceBean, position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return sourceListBeen.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView title;
        TextView time;
        TextView description;
        TextView report;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.item_course_detail_img);
            title = itemView.findViewById(R.id.item_course_detail_title);
            time = itemView.findViewById(R.id.item_course_detail_time);
            report = itemView.findViewById(R.id.item_course_detail_report);
            description = itemView.findViewById(R.id.item_course_detail_description);
        }
    }

    private int getResIdFromLabel(String label) {

        int resId;
        if (!StringUtils.isNullOrEmpty(label)) {
            switch (label) {
                case "综合":
                    resId = R.drawable.ic_label_course;
                    break;
                case "素材":
                    resId = R.drawable.ic_label_file;
                    break;
                case "教案":
                    resId = R.drawable.ic_label_jc;
                    break;
                case "学案/导学案":
                    resId = R.drawable.ic_label_jcal;
                    break;
                case "课件":
                    resId = R.drawable.ic_label_kj;
                    break;
                case "微课":
                    resId = R.drawable.ic_label_wk;
                    break;
                case "课程":
                    resId = R.drawable.ic_label_kj;
                    break;
                case "视频":
                    resId = R.drawable.ic_label_sp;
                    break;
                default:
                    resId = R.drawable.ic_label_file;
                    break;
            }
        } else {
            resId = R.drawable.ic_label_file;
        }

        return resId;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type, so holders are only reused for
        // the same position.
        return position;
    }
}
