/*
 * Builds a dialog that lists the study actions for one paper, picking rows from the dialog's type
 * and the paper's status fields. The chained constructors inflate the shared layout. The public
 * constructor then stores type and params before setViewContentByData fills the container with a
 * title, action rows from createItemView and any matching textbook rows from checkAndAddReadFile.
 * A tapped action row reports its own row type and the paper to the registered listener. Textbook
 * rows only show a toast.
 */
package com.mibetia.qds.fragment.learn;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.mibetia.qds.R;
import com.mibetia.qds.protocol.bean.FileDataBean;
import com.mibetia.qds.protocol.bean.PaperTreeBean;
import com.mibetia.qds.util.DensityUtil;
import com.mibetia.qds.util.DocumentInstance;

import java.util.Map;

public class PaperTreeDialog extends AlertDialog {

    private Context context;
    private LinearLayout llContainer;
    private View view;
    /**
     * Mode of the dialog, one of the TYPE_ constants; it decides which rows setViewContentByData
     * adds.
     */
    private int type;

    /**
     * Filter values for textbook rows. checkAndAddReadFile reads the "version" and "gradeName"
     * keys and adds nothing when the map is empty or either key is absent.
     */
    private Map<String,String> params;

    /** 主题视频 */
    public static final int TYPE_VIDEO = 0;
    /** 单题练习 */
    public static final int TYPE_SINGLE = 1;
    /** 整卷测验 */
    public static final int TYPE_ALL = 2;
    /** 查看试卷 */
    public static final int TYPE_WATCH = 3;

    /** 课程预习视频 */
    public static final int TYPE_PREVIEW_VIDEO = 4;
    /** 主题测练时 整卷测验 */
    public static final int TYPE_TEACHER_ALL = 5;
    /** 历史成绩查看 */
    public static final int TYPE_TEACHER_WATCH = 6;

    //阅读文件
    public static final int TYPE_READ_FILE = 7;

    /**
     * Receives taps on action rows; while it is null those taps do nothing.
     */
    private OnPaperDialogItemClickListener listener;

    public void setOnPaperDialogItemClickListener(OnPaperDialogItemClickListener listener) {
        this.listener = listener;
    }

    public PaperTreeDialog(Context context, PaperTreeBean paperTreeBean, int type, Map<String,String> params) {
        this(context);
        // type and params are assigned before the content is built because setViewContentByData
        // and checkAndAddReadFile read both fields.
        this.type = type;
        this.params = params;
        setViewContentByData(paperTreeBean);
    }

    protected PaperTreeDialog(Context context) {
        this(context, 0);
    }

    protected PaperTreeDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        // Inflated with no parent; setViewContentByData later hands it to the dialog through
        // setView.
        view = LayoutInflater.from(context).inflate(R.layout.dialog_paper_tree, null);
        llContainer = view.findViewById(R.id.dialog_container);
    }

    /** 不断向containerView中添加item */
    @SuppressLint("ResourceType")
    private void setViewContentByData(final PaperTreeBean paperTreeBean) {
        // Clears the container so a repeated build does not stack a second title and set of rows.
        llContainer.removeAllViews();
        //title
        TextView title = new TextView(getContext());
        title.setText(paperTreeBean.getLabel());
        title.setTextSize(18);
        title.setTextColor(ContextCompat.getColor(getContext(), R.color.tv_52));
        title.setGravity(Gravity.CENTER);
        title.setPadding(20,20,20,20);
        llContainer.addView(title);
        //item
        if(TYPE_TEACHER_ALL == type){
            llContainer.addView(createItemView(TYPE_VIDEO, paperTreeBean,
                    R.drawable.ic_video, "主题视频", "主题背景、概念、思想方法等介绍"));
        }

        // For TYPE_ALL and TYPE_WATCH the textbook rows come first, then a preview row.
        // checkAndAddReadFile itself adds rows only when the type is TYPE_ALL.
        if(TYPE_ALL == type || TYPE_WATCH == type){
            checkAndAddReadFile(paperTreeBean);

            llContainer.addView(createItemView(TYPE_PREVIEW_VIDEO, paperTreeBean,
                    R.drawable.ic_video, "课程预习", "华师慕课名师知识点视频"));
        }

        if(TYPE_SINGLE == type){
            // Status 0 adds no rows, and so does any status other than -1 or 1, which leaves only
            // the title.
            switch (paperTreeBean.getStatus()) {
                case 0:
                    break;
                case -1:
                    llContainer.addView(createItemView(TYPE_PREVIEW_VIDEO, paperTreeBean,
                            R.drawable.ic_video, "课程预习", "华师慕课名师知识点视频"));
                    llContainer.addView(createItemView(TYPE_TEACHER_ALL, paperTreeBean,
                            R.drawable.ic_all_test, "整卷测验", "做完整卷题目查看整卷解析"));
                    break;
                case 1:
                    llContainer.addView(createItemView(TYPE_PREVIEW_VIDEO, paperTreeBean,
                            R.drawable.ic_video, "课程预习", "华师慕课名师知识点视频"));
                    llContainer.addView(createItemView(TYPE_TEACHER_WATCH, paperTreeBean,
                            R.drawable.ic_watch, "查看试卷", "查看试卷历史答题详情"));
            }
        } else {
            // Every other mode gets either a preview row (paper type 11 or 6) or a single-practice
            // row, then one row chosen by assignment status. For example, TYPE_ALL with paper type
            // 3 and assignment status 1 shows the title, any textbook rows, preview, single
            // practice and view paper.
            if(11 == paperTreeBean.getType() || 6 == paperTreeBean.getType()) {
                llContainer.addView(createItemView(TYPE_PREVIEW_VIDEO, paperTreeBean,
                        R.drawable.ic_video, "课程预习", "华师慕课名师知识点视频"));
            } else {
                llContainer.addView(createItemView(TYPE_SINGLE, paperTreeBean,
                        R.drawable.ic_single, "单题练习", "做完一题查看一题的解析"));
            }
            // Statuses 0 and -1 offer the whole-paper test, and 1 and 3 offer viewing the paper.
            // Any other status adds no row here.
            switch (paperTreeBean.getAssignmentStatus()) {
                case 0:
                case -1:
                    llContainer.addView(createItemView(TYPE_ALL, paperTreeBean,
                            R.drawable.ic_all_test, "整卷测验", "做完整卷题目查看整卷解析"));
                    break;
                case 1:
                case 3:
                    llContainer.addView(createItemView(TYPE_WATCH, paperTreeBean,
                            R.drawable.ic_watch, "查看试卷", "查看试卷历史答题详情"));
                    break;
            }
        }
        // Attaches the filled layout as the dialog's custom view. This runs from the constructor,
        // so it comes before any show() call.
        setView(view);
    }

    private void checkAndAddReadFile(PaperTreeBean paperTreeBean) {
        if(TYPE_ALL!=type){
            return;
        }
        // Each guard returns early, so with no stored documents, an empty params map or a missing
        // key no textbook row is added.
        if(0 == DocumentInstance.getInstance().getDataBeanList().size()){
            return;
        }
        if(0 == params.size()){
            return;
        }
        if(!params.containsKey("version")){
            return;
        }
        if(!params.containsKey("gradeName")){
            return;
        }
        String version = params.get("version");
        String gradeName = params.get("gradeName");
        String subject = paperTreeBean.getSubject();

        // Adds one row for each stored document whose version, grade and subject all match, so
        // several matches give several rows. The detail joins subject name, version name and grade
        // with dashes.
        for (FileDataBean bean : DocumentInstance.getInstance().getDataBeanList()) {
            if (version.equals(bean.getVersion())
                    && gradeName.equals(bean.getGrade())
                    && subject.equals(bean.getSubject())){
                View itemView = createReadFileItemView(TYPE_READ_FILE, bean, R.drawable.read_file, "电子教科书",
                        String.format("%s-%s-%s",bean.getSubjectName(),bean.getVersionName(),bean.getGrade()));
                llContainer.addView(itemView);
            }
        }
    }

    /**
     * Inflates one action row. mType is what the listener receives, not the dialog's own mode, so
     * one dialog can offer rows that lead to different modes.
     */
    private View createItemView(final int mType, final PaperTreeBean paperTreeBean,  int icon, String title, String detail) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.dialog_paper_tree_item, null);
        LinearLayout itemViewContainer = itemView.findViewById(R.id.dialog_item);
        TextView titleView = itemView.findViewById(R.id.dialog_title);
        TextView detailView = itemView.findViewById(R.id.dialog_detail);
        //set title
        Drawable drawable= ContextCompat.getDrawable(context, icon);
        // setCompoundDrawables draws with the drawable's existing bounds, so the icon is sized
        // here to 30 dp square, converted to pixels.
        drawable.setBounds(0, 0, DensityUtil.dip2px(context, 30),
                DensityUtil.dip2px(context, 30));
        titleView.setCompoundDrawables(drawable,null,null,null);
        titleView.setText(title);
        //set detail
        detailView.setText(detail);
        itemViewContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at tap time, so a listener set after construction
                // still gets the click.
                if(listener != null) {
                    listener.onItemClick(mType, paperTreeBean);
                }
            }
        });
        return itemView;
    }

    /**
     * Builds a textbook row with the same layout and icon sizing as createItemView, but its tap
     * shows a short toast and never reaches the listener.
     */
    private View createReadFileItemView(final int mType, final FileDataBean dataBean, int icon, String title, String detail){
        View itemView = LayoutInflater.from(context).inflate(R.layout.dialog_paper_tree_item, null);
        LinearLayout itemViewContainer = itemView.findViewById(R.id.dialog_item);
        TextView titleView = itemView.findViewById(R.id.dialog_title);
        TextView detailView = itemView.findViewById(R.id.dialog_detail);
        //set title
        Drawable drawable= ContextCompat.getDrawable(context, icon);
        drawable.setBounds(0, 0, DensityUtil.dip2px(context, 30),
                DensityUtil.dip2px(context, 30));
        titleView.setCompoundDrawables(drawable,null,null,null);
        titleView.setText(title);
        //set detail
        detailView.setText(detail);
        itemViewContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getContext(), "暂不支持！", Toast.LENGTH_SHORT).show();
            }
        });
        return itemView;
    }

    /**
     * Callback for action rows. type is the row's TYPE_ constant, such as TYPE_PREVIEW_VIDEO, not
     * the dialog's mode.
     */
    public interface OnPaperDialogItemClickListener{
        void onItemClick(int type, PaperTreeBean paperTreeBean);
    }
}
