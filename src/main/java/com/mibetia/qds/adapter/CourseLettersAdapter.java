/*
 * Renders each course entry as a card with its title, publish time, creator line and three
 * sections for resources whose property is "before", "in" or "after". onBindViewHolder merges the
 * shared source's resources with the entry's exam list. Before the exams are added, it copies exam
 * video ids from the entry's video list onto matching mp4 resources. It then splits the merged
 * list by property, groups each section by label into counted icon chips, and summarises each
 * section's times. Each section row is wired so a tap hands that section's list, the entry name
 * and the bound position to the optional listener.
 */
package com.mibetia.qds.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetia.qds.R;
import com.mibetia.qds.protocol.bean.CoursePublishPageListResp;
import com.mibetia.qds.util.DateUtil;
import com.mibetia.qds.util.StringUtils;
import com.mibetia.qds.view.ImageTextView;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseLettersAdapter extends RecyclerView.Adapter<CourseLettersAdapter.ViewHolder> {

    /**
     * Optional receiver of section taps. Each click handler checks it for null at tap time, so it
     * may be set after binding or left unset.
     */
    private OnItemCourseClickListener<CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean> listener;

    public void setListener(OnItemCourseClickListener<CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean> listener) {
        this.listener = listener;
    }

    /**
     * One callback per section. Each gets the resource list built for that section during the last
     * bind, the entry's name, and the adapter position captured when the card was bound.
     */
    public interface OnItemCourseClickListener<T> {
        void onClickBefore(List<T> lists, String title, int itemPos);

        void onClickIn(List<T> lists, String title, int itemPos);

        void onClickAfter(List<T> lists, String title, int itemPos);
    }

    /**
     * The constructor replaces this initial empty list with the caller's list object itself. That
     * list must not be null, because getItemCount calls size on it and binding reads it by
     * position.
     */
    private List<CoursePublishPageListResp.ResultBean.ListBean> classroomList = new ArrayList<>();
    /**
     * Property values that sort each resource into the before, in or after section. A resource
     * whose property matches none of them is counted and shown in no section.
     */
    private static final String PROPERTY_B = "before", PROPERTY_I = "in", PROPERTY_A = "after";

    public CourseLettersAdapter(List<CoursePublishPageListResp.ResultBean.ListBean> list) {
        this.classroomList = list;
    }

    @Override
    public CourseLettersAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated with attachToRoot false, because RecyclerView attaches the item view itself.
        View view = inflater.inflate(R.layout.item_course_lessons, parent, false);
        return new CourseLettersAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CourseLettersAdapter.ViewHolder holder, int position) {
        CoursePublishPageListResp.ResultBean.ListBean classroom = classroomList.get(position);
        if (classroom != null) {
            holder.title.setText(classroom.getName());
            // The publish line is a fixed prefix plus the entry's create time, formatted to the
            // minute by DateUtil. getCreateTime must be non-null here.
            holder.time.setText("\u53d1\u5e03\u65f6\u95f4\uff1a" + DateUtil.getDateMinute(classroom.getCreateTime().getTime()));
            // Every section split below reads only this list, so its contents and order decide
            // what each section shows.
            List<CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean> allList = new ArrayList<>();//共享和备课中的所有资源
            // Everything past the title and publish time depends on this source. When it is null,
            // the creator text, counts, times, chips and section click handlers are not touched by
            // this bind.
            CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean oneCourse = classroom.getOneCourse();//共享或备课的源头
            if (oneCourse != null) {
                // The string is built before the check, so a null part would read "null". The
                // check shows it only when both parts are non-empty and otherwise clears the text.
                String creator = oneCourse.getSubjectName() + "\u2014\u2014" + oneCourse.getCreator();
                if (!StringUtils.isNullOrEmpty(oneCourse.getSubjectName()) && !StringUtils.isNullOrEmpty(oneCourse.getCreator())) {
                    holder.creator.setText(creator);
                } else {
                    holder.creator.setText(null);
                }
                // Source resources go in first so the video loop below can stamp them. These are
                // the same bean objects held by oneCourse, so the stamping changes them there too.
                if (oneCourse.getSourceList() != null) allList.addAll(oneCourse.getSourceList());
                if (classroom.getVideoList() != null) {
                    // For each video entry, every mp4 resource in allList with the same property
                    // gets that entry's exam video id. Example: two video entries with property
                    // "in" carrying ids 7 then 9 leave every "in" mp4 holding 9, because the later
                    // entry overwrites.
                    for (CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean videoSrc : classroom.getVideoList()
                    ) {
                        // currProp is the receiver of equals below, so each video entry must carry
                        // a non-null property.
                        String currProp = videoSrc.getProperty(); //获取当前的环节

                        for (CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean src : allList
                        ) {
                            if ("mp4".equals(src.getFileType())) {  //获取视频完成标识
                                String oriProp = src.getProperty();
                                if (currProp.equals(oriProp)) {
                                    src.setExamVideoId(videoSrc.getExamVideoId());
                                }
                            }
                        }
                    }
                }
                // Exams are appended only after the video loop, so they never receive an exam
                // video id. They still join the section split by their own property.
                if (classroom.getExamList() != null) allList.addAll(classroom.getExamList());
                //备课/共享的标题
                String title = classroom.getName();
                // When allList is empty, the final else branch resets all three sections to the
                // zero-count text, hidden times and no chips.
                if (allList.size() > 0) {  //不为空
                    List<CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean> before = new ArrayList<>();//课前
                    List<CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean> in = new ArrayList<>();//课中
                    List<CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean> after = new ArrayList<>();//课后
                    // The three equals checks are independent and the property values differ, so
                    // each resource lands in at most one list. Order within a list follows
                    // allList.
                    for (CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean src : allList
                    ) {  //分离课程资源
                        if (PROPERTY_B.equals(src.getProperty())) before.add(src);
                        if (PROPERTY_I.equals(src.getProperty())) in.add(src);
                        if (PROPERTY_A.equals(src.getProperty())) after.add(src);
                    }
                    if (before.size() > 0) { //课前不为空
                        // labelGroups maps each label to its resources in this section; maxEndTime
                        // holds the latest end time, with 0 meaning none was found.
                        Map<String, List<CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean>> labelGroups = new HashMap<>();
                        long maxEndTime = 0;

                        for (CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean src : before
                        ) {
                            // A null end time counts as 0 and so never raises the maximum.
                            // Example: end times null, 10:00 and 09:30 leave maxEndTime at 10:00;
                            // if all are null it stays 0 and the deadline text is hidden.
                            long endTime = 0;
                            if (src.getEndTime() != null) {
                                endTime = src.getEndTime().getTime();
                            }
                            if (endTime > maxEndTime) { //判断最大时间
                                maxEndTime = endTime;
                            }
                            String label = src.getLabel();
                            // A resource with neither label nor file URL is filed under a fixed
                            // fallback label, the same string getResIdFromLabel maps to the exam
                            // icon. A resource with a URL but no label keeps its null or empty
                            // label as its group key, which HashMap accepts.
                            if (StringUtils.isNullOrEmpty(label) && StringUtils.isNullOrEmpty(src.getFileUrl())) {
                                label = "\u7ec3\u4e60";
                            }
                            List<CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean> lists;
                            // Fetch the existing group or start a new one. The put afterwards
                            // matters only for a new group, since an existing list is changed in
                            // place.
                            if (labelGroups.containsKey(label)) {
                                lists = labelGroups.get(label);
                            } else {
                                lists = new ArrayList<>();
                            }
                            lists.add(src);  //填充数据
                            labelGroups.put(label, lists);
                        }
                        // The count is the number of resources, not of labels. bTime is made
                        // visible first because a reused holder may have hidden it.
                        holder.bCount.setText("\u5171" + before.size() + "\u4efd\u5185\u5bb9");
                        holder.bTime.setVisibility(View.VISIBLE);

                        if (maxEndTime != 0) {
                            holder.bTime.setText(DateUtil.getDateMinute(maxEndTime) + " \u622a\u6b62");
                        } else {
                            holder.bTime.setVisibility(View.INVISIBLE);
                        }
                        // Since before has at least one item, labelGroups has at least one group
                        // here, so the chip branch is the one taken for this section.
                        if (labelGroups.size() > 0) {
                            List<LabelItem> labelItems = new ArrayList<>();
                            // Chip order follows HashMap iteration, not the order resources
                            // arrived in. Example: labels A, A and one fallback give two chips, A
                            // with count 2 and the fallback with count 1.
                            for (Map.Entry<String, List<CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean>> entry : labelGroups.entrySet() //返回此映射中包含的映射关系
                            ) {
                                String label = entry.getKey();
                                List<CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean> lists = entry.getValue();
                                labelItems.add(new LabelItem(label, lists.size(), getResIdFromLabel(label)));
                            }
                            // A new TagAdapter is set on every bind. Each chip inflates its own
                            // view showing the label followed by the group's count, with a left
                            // icon chosen by getResIdFromLabel.
                            holder.bfl.setAdapter(new TagAdapter<LabelItem>(labelItems) {
                                @Override
                                public View getView(FlowLayout parent, int position, LabelItem labelItem) {
                                    //加载布局
                                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_img_textview, parent, false);
                                    ImageTextView iiv = view.findViewById(R.id.item_img_tv);
                                    iiv.setText(labelItem.getLabel() + "\uff08" + labelItem.getCount() + "\uff09");
                                    iiv.setDrawableLeft(parent.getContext(), labelItem.getResId(), 2);
                                    return view;
                                }
                            });
                        } else {
                            holder.bfl.removeAllViews();
                        }

                    } else {
                        // Empty section: the zero-count text is fixed, and the time and chips are
                        // cleared so a reused holder shows nothing from an earlier entry.
                        holder.bCount.setText("\u51710\u4efd\u5185\u5bb9");
                        holder.bTime.setVisibility(View.INVISIBLE);
                        holder.bfl.removeAllViews();
                    }
                    // Set whether or not the section is empty, so tapping an empty section still
                    // calls onClickBefore with an empty list. title and position are the values
                    // captured at this bind.
                    holder.bLl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onClickBefore(before, title, position);
                            }
                        }
                    });
                    // Same grouping as the before section, but the time shown is a range from the
                    // earliest non-zero start to the latest end.
                    if (in.size() > 0) { //课中不为空
                        Map<String, List<CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean>> labelGroups = new HashMap<>();
                        long maxEndTime = 0;
                        long minStartTime = 0;
                        for (CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean src : in
                        ) {
                            long startTime = 0;
                            if (src.getStartTime() != null) {
                                startTime = src.getStartTime().getTime();
                            }
                            long endTime = 0;
                            if (src.getEndTime() != null) {
                                endTime = src.getEndTime().getTime();
                            }
                            // While the minimum is still 0, it takes the current start; after
                            // that, only a smaller non-zero start replaces it. Example: starts
                            // null, 09:00, 08:00 give 0, then 09:00, then 08:00.
                            if (minStartTime == 0) {
                                minStartTime = startTime;  //最小时间
                            }
                            if (startTime < minStartTime && startTime != 0) {
                                minStartTime = startTime;
                            }
                            if (endTime > maxEndTime) {
                                maxEndTime = endTime;  //最大时间
                            }
                            String label = src.getLabel();
                            if (StringUtils.isNullOrEmpty(label) && StringUtils.isNullOrEmpty(src.getFileUrl())) {
                                label = "\u7ec3\u4e60";
                            }
                            List<CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean> lists;  //标签里面是一个列表
                            if (labelGroups.containsKey(label)) {
                                lists = labelGroups.get(label);
                            } else {
                                lists = new ArrayList<>();
                            }
                            lists.add(src);
                            labelGroups.put(label, lists);
                        }

                        holder.iCount.setText("\u5171" + in.size() + "\u4efd\u5185\u5bb9");
                        holder.iTime.setVisibility(View.VISIBLE);
                        // The range is shown only when both ends are known. If every start or
                        // every end is null, the time view is hidden.
                        if (maxEndTime != 0 && minStartTime != 0) {
                            holder.iTime.setText(DateUtil.getDateMinute(minStartTime) + " \u81f3 " + DateUtil.getDateMinute(maxEndTime));
                        } else {
                            holder.iTime.setVisibility(View.INVISIBLE);
                        }
                        if (labelGroups.size() > 0) {
                            List<LabelItem> labelItems = new ArrayList<>();
                            for (Map.Entry<String, List<CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean>> entry : labelGroups.entrySet()
                            ) {
                                String label = entry.getKey();
                                List<CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean> lists = entry.getValue();
                                labelItems.add(new LabelItem(label, lists.size(), getResIdFromLabel(label)));
                            }
                            holder.ifl.setAdapter(new TagAdapter<LabelItem>(labelItems) {
                                @Override
                                public View getView(FlowLayout parent, int position, LabelItem labelItem) {
                                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_img_textview, parent, false);
                                    ImageTextView iiv = view.findViewById(R.id.item_img_tv);
                                    iiv.setText(labelItem.getLabel() + "\uff08" + labelItem.getCount() + "\uff09");
                                    iiv.setDrawableLeft(parent.getContext(), labelItem.getResId(), 2);
                                    return view;
                                }
                            });
                        } else {
                            holder.ifl.removeAllViews();
                        }
                    } else {
                        holder.iCount.setText("\u51710\u4efd\u5185\u5bb9");
                        holder.iTime.setVisibility(View.INVISIBLE);
                        holder.ifl.removeAllViews();
                    }
                    // As with the before section, in-class taps report the in list even when it is
                    // empty.
                    holder.iLl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onClickIn(in, title, position);
                            }
                        }
                    });
                    // Repeats the before-section logic for after-class resources: the latest end
                    // time becomes the deadline, and label groups become chips.
                    if (after.size() > 0) { //课后不为空
                        Map<String, List<CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean>> labelGroups = new HashMap<>();
                        long maxEndTime = 0;
                        for (CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean src : after
                        ) {
                            long endTime = 0;
                            if (src.getEndTime() != null) {
                                endTime = src.getEndTime().getTime();
                            }
                            if (endTime > maxEndTime) {
                                maxEndTime = endTime;
                            }
                            String label = src.getLabel();
                            if (StringUtils.isNullOrEmpty(label) && StringUtils.isNullOrEmpty(src.getFileUrl())) {
                                label = "\u7ec3\u4e60";
                            }
                            List<CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean> lists;
                            if (labelGroups.containsKey(label)) {
                                lists = labelGroups.get(label);
                            } else {
                                lists = new ArrayList<>();
                            }
                            lists.add(src);
                            labelGroups.put(label, lists);
                        }
                        holder.aCount.setText("\u5171" + after.size() + "\u4efd\u5185\u5bb9");
                        holder.aTime.setVisibility(View.VISIBLE);
                        if (maxEndTime != 0) {
                            holder.aTime.setText(DateUtil.getDateMinute(maxEndTime) + " \u622a\u6b62");
                        } else {
                            holder.aTime.setVisibility(View.INVISIBLE);
                        }
                        if (labelGroups.size() > 0) {
                            List<LabelItem> labelItems = new ArrayList<>();
                            for (Map.Entry<String, List<CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean>> entry : labelGroups.entrySet()
                            ) {
                                String label = entry.getKey();
                                List<CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean> lists = entry.getValue();
                                labelItems.add(new LabelItem(label, lists.size(), getResIdFromLabel(label)));
                            }

                            holder.afl.setAdapter(new TagAdapter<LabelItem>(labelItems) {

                                @Override
                                public View getView(FlowLayout parent, int position, LabelItem labelItem) {
                                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_img_textview, parent, false);
                                    ImageTextView iiv = view.findViewById(R.id.item_img_tv);
                                    iiv.setText(labelItem.getLabel() + "\uff08" + labelItem.getCount() + "\uff09");
                                    iiv.setDrawableLeft(parent.getContext(), labelItem.getResId(), 2);
                                    return view;
                                }
                            });
                        } else {
                            holder.afl.removeAllViews();
                        }
                    } else {
                        holder.aCount.setText("\u51710\u4efd\u5185\u5bb9");
                        holder.aTime.setVisibility(View.INVISIBLE);
                        holder.afl.removeAllViews();
                    }
                    // Wired even for an empty after section, passing the after list built during
                    // this bind.
                    holder.aLl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onClickAfter(after, title, position);
                            }
                        }
                    });
                } else {
                    // No resources at all: every section gets the zero-count text, a hidden time
                    // and no chips.
                    holder.bCount.setText("\u51710\u4efd\u5185\u5bb9");
                    holder.iCount.setText("\u51710\u4efd\u5185\u5bb9");
                    holder.aCount.setText("\u51710\u4efd\u5185\u5bb9");
                    holder.aTime.setVisibility(View.INVISIBLE);
                    holder.iTime.setVisibility(View.INVISIBLE);
                    holder.bTime.setVisibility(View.INVISIBLE);
                    holder.afl.removeAllViews();
                    holder.bfl.removeAllViews();
                    holder.ifl.removeAllViews();
                }
            }
        }

    }

    @Override
    public int getItemCount() {
        return classroomList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView never shares a holder between
        // different positions.
        return position;
    }

    /**
     * Maps a label to a chip icon. A null or empty label gives the file icon; recognised labels
     * get their own icon, and two of them share ic_label_kj_1 through resId. One named case falls
     * through to the default file icon, as does every unrecognised label.
     */
    private int getResIdFromLabel(String label) {
        int resId = R.drawable.ic_label_kj_1;
        if (StringUtils.isNullOrEmpty(label)) return R.drawable.ic_label_file_1;
        switch (label) {
            case "\u5fae\u8bfe":
                return R.drawable.ic_label_wk_1;
            case "\u89c6\u9891":
                return R.drawable.ic_label_sp_1;
            case "\u6559\u6848":
                return R.drawable.ic_label_jc_1;
            case "\u5b66\u6848/\u5bfc\u5b66\u6848":
                return R.drawable.ic_label_jcal_1;
            case "\u8bfe\u4ef6":
                return resId;
            case "\u8bfe\u7a0b":
                return resId;
            case "\u7ec3\u4e60":
                return R.drawable.ic_label_exam_1;
            case "\u7efc\u5408":
                return R.drawable.ic_label_course_1;
            case "\u7d20\u6750":
            default:
                return R.drawable.ic_label_file_1;
        }
    }

    /**
     * Holds the views of one card. Fields prefixed b, i and a belong to the before, in and after
     * sections, as the binding code shows; each section has a count text, a time text, a tappable
     * row and a chip layout.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView title, time, creator, bCount, iCount, aCount, bTime, iTime, aTime;
        private LinearLayout bLl, iLl, aLl;
        private TagFlowLayout afl, ifl, bfl;

        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.item_course_title);
            time = itemView.findViewById(R.id.item_course_time);
            creator = itemView.findViewById(R.id.item_course_creator);
            bCount = itemView.findViewById(R.id.item_course_b_count);
            bTime = itemView.findViewById(R.id.item_course_b_time);
            iCount = itemView.findViewById(R.id.item_course_i_count);
            iTime = itemView.findViewById(R.id.item_course_i_time);
            aCount = itemView.findViewById(R.id.item_course_a_count);
            aTime = itemView.findViewById(R.id.item_course_a_time);
            bLl = itemView.findViewById(R.id.item_course_b_ll);
            iLl = itemView.findViewById(R.id.item_course_i_ll);
            aLl = itemView.findViewById(R.id.item_course_a_ll);
            afl = itemView.findViewById(R.id.item_course_a_fl);
            ifl = itemView.findViewById(R.id.item_course_i_fl);
            bfl = itemView.findViewById(R.id.item_course_b_fl);
        }
    }

    /**
     * One chip's data: the group label, the number of resources in that group, and the drawable id
     * for its icon.
     */
    private class LabelItem {
        private int resId;
        private String label;
        private int count;

        public LabelItem(String label, int count, int resId) {
            this.label = label;
            this.count = count;
            this.resId = resId;
        }

        public int getResId() {
            return resId;
        }

        public void setResId(int resId) {
            this.resId = resId;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }
}
