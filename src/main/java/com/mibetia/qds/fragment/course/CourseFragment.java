/*
 * Builds the course center screen. One GET call to the course server returns the filter options,
 * from which it fills a subject spinner and creates one CourseChildFragment tab per subject that
 * has publish dates, all bound to the first classroom. A ViewPager with a scrolling tab indicator
 * shows those tabs, and checkedPosition tracks the current one. The date spinner is rebuilt from
 * the current tab's date options on each page change, and both spinners forward their selection to
 * that tab, which reloads its own list. Until getPublishList has built the tabs, spinner
 * selections reach no fragment and are ignored.
 */
package com.mibetia.qds.fragment.course;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mibetia.qds.R;
import com.mibetia.qds.adapter.SimpleSpinnerTextAdapter;
import com.mibetia.qds.adapter.SubjectSpinnerTextAdapter;
import com.mibetia.qds.base.BaseFragment;
import com.mibetia.qds.protocol.RequestUrl;
import com.mibetia.qds.protocol.bean.CoursePublishList;
import com.mibetia.qds.protocol.bean.StringResultResp;
import com.mibetia.qds.protocol.http.GsonRequest;
import com.mibetia.qds.util.DialogUtils;
import com.mibetia.qds.util.StringUtils;
import com.google.gson.Gson;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;

/***
 * 课程中心
 */
public class CourseFragment extends BaseFragment {

    /**
     * Placeholder texts: TIME_TITLE is put first in the date spinner and SUBJECT_TITLE is
     * recognized by value in the subject list; choosing either clears that filter by sending an
     * empty string.
     */
    private static final String SUBJECT_TITLE = "请选择学科";
    private static final String TIME_TITLE = "请选择日期";

    /**
     * ARGB color of the tab scroll bar; the tab text colors come from resources instead.
     */
    public static final int TV_BLUE = 0xff34bbfc;

    private ScrollIndicatorView indicator;
    private ViewPager viewPager;

    /**
     * Tab fragments in tab order; the same list object is handed to MyPageAdapter by reference.
     */
    private List<CourseChildFragment> fragments = new ArrayList<>();

    private TextView tvTime, tvSearch;
    private LinearLayout llSearch;
    private Spinner subjectSpinner, timeSpinner;
    private SubjectSpinnerTextAdapter subjectSpinnerAdapter;
    private SimpleSpinnerTextAdapter timeSpinnerAdapter;
    /**
     * Backing list of the date spinner: the placeholder at index 0, followed by the current tab's
     * sorted dates.
     */
    private List<String> timeList = new ArrayList<>();
    /**
     * Index of the selected tab, 0 until the first page change; spinner selections are routed to
     * the fragment at this index.
     */
    private int checkedPosition;
    /**
     * Subject options from the server shown by the subject spinner; each entry's key is the
     * subject id and its value the label.
     */
    private List<CoursePublishList.ResultBean.ValueBean.ListBean> subjectList = new ArrayList<>();

    public CourseFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course, null);
        indicator = view.findViewById(R.id.tab_indicator);
        viewPager = view.findViewById(R.id.viewpager);
        tvTime = view.findViewById(R.id.course_search_time);
        tvSearch = view.findViewById(R.id.course_search_tv);
        llSearch = view.findViewById(R.id.course_search_ll);
        subjectSpinner = view.findViewById(R.id.course_subject_sp);
        timeSpinner = view.findViewById(R.id.course_time_sp);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Draws the scroll bar under the selected tab in TV_BLUE with a size of 5.
        indicator.setScrollBar(new ColorBar(getContext(), TV_BLUE, 5));
        //设置滚动监听
        int selectColor = ContextCompat.getColor(getContext(), R.color.tv_blue);
        int unSelectColor = ContextCompat.getColor(getContext(), R.color.tv_85);
        // The selected tab text uses tv_blue and the others tv_85, both at size 14, so only the
        // color changes while swiping.
        indicator.setOnTransitionListener(new OnTransitionTextListener().setColor(selectColor, unSelectColor).setSize(14, 14));
        llSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Switching tabs resets the date label and rebuilds the date options from the new
                // tab's own list, then preselects index 1, the first date after the placeholder.
                tvTime.setText("选择查询日期");
                checkedPosition = position;
                // Skips the update when the page index is beyond the known fragments.
                if (fragments.size() > checkedPosition) {
                    CourseChildFragment fragment = fragments.get(checkedPosition);
                    timeList.clear();
                    timeList.add(TIME_TITLE);
                    timeList.addAll(getTimeSpinnerList(fragment.getTimeList()));
                    timeSpinner.setSelection(1);
                    timeSpinnerAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        timeSpinnerAdapter = new SimpleSpinnerTextAdapter(getContext(), timeList);
        timeSpinner.setAdapter(timeSpinnerAdapter);
        timeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String time = (String) parent.getAdapter().getItem(position);
                // The placeholder maps to an empty date, so the child drops its date filter.
                if (TIME_TITLE.equals(time)) time = "";
                // Only the current tab receives the date; the other tabs keep their own until they
                // are selected.
                if (fragments.size() > checkedPosition) {
                    CourseChildFragment fragment = fragments.get(checkedPosition);
                    fragment.onDatePickerDialogSetChangeListener(time);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        subjectSpinnerAdapter = new SubjectSpinnerTextAdapter(getContext(), subjectList);
        subjectSpinner.setAdapter(subjectSpinnerAdapter);
        subjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                CoursePublishList.ResultBean.ValueBean.ListBean item = (CoursePublishList.ResultBean.ValueBean.ListBean) parent.getAdapter().getItem(position);
                // Null items are ignored; an entry whose value equals SUBJECT_TITLE sends an empty
                // id, which makes the child leave out subjectId.
                if (item == null) return;
                String subjectId = item.getKey();
                if (SUBJECT_TITLE.equals(item.getValue())) subjectId = "";
                if (fragments.size() > checkedPosition) {
                    CourseChildFragment fragment = fragments.get(checkedPosition);
                    fragment.onSubjectPickerDialogSetChangeListener(subjectId);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Runs after both spinner adapters exist, because the response fills the subject and date
        // lists.
        getPublishList();
    }

    private void getPublishList() {
        // The access token is sent as a query parameter; the result field is a JSON array held in
        // a string and parsed by hand below.
        String uri = prefs.getCourseUrl() + RequestUrl.COURSE_PUBLISH_LIST;
        uri += "?access_token=" + prefs.getAccessToken();
        GsonRequest<StringResultResp> request = new GsonRequest<StringResultResp>(
                Request.Method.GET, uri, StringResultResp.class,
                new Response.Listener<StringResultResp>() {
                    @Override
                    public void onResponse(StringResultResp resp) {
                        // The progress dialog opened before queueing is closed in both listeners;
                        // a non-200 code shows nothing further.
                        DialogUtils.dismissProgressDialog();
                        if (resp.getCode() == 200) {
                            // Old tabs are dropped before parsing, so an empty or failed reply
                            // leaves fragments empty and spinner selections do nothing.
                            fragments.clear();
                            if (StringUtils.isNullOrEmpty(resp.getResult())) {
                                if (!StringUtils.isNullOrEmpty(resp.getMessage())) {
                                    toast(resp.getMessage());
                                } else {
                                    toast(resp.getCode() + "");
                                }
                                return;
                            }
                            List<CoursePublishList.ResultBean> listResult = new ArrayList<>();
                            try {
                                // Each element is serialized again and read by Gson into a
                                // ResultBean; a JSONException stops parsing and keeps only the
                                // elements read before it, so an unparseable array string ends in
                                // the no-courses toast.
                                JSONArray jsonArray = new JSONArray(resp.getResult());
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    CoursePublishList.ResultBean rb = new Gson().fromJson(jsonArray.get(i).toString(), CoursePublishList.ResultBean.class);
                                    listResult.add(rb);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (listResult.size() > 0) {
                                Map<String, List<CoursePublishList.ResultBean.ValueBean.ListBean>> mapTime = new HashMap<>();
                                CoursePublishList.ResultBean classRoom = null, subjectBean = null;
                                // Beans are picked by key, and a repeated key keeps the last one.
                                // createTime beans are indexed by their value's label, which is
                                // matched against the subject ids below.
                                for (CoursePublishList.ResultBean bean : listResult) {
                                    if ("classroomId".equals(bean.getKey())) {
                                        classRoom = bean;
                                    }
                                    if ("subjectId".equals(bean.getKey())) {
                                        subjectBean = bean;
                                    }
                                    if ("createTime".equals(bean.getKey()) && bean.getValue() != null) {
                                        mapTime.put(bean.getValue().getLabel(), bean.getValue().getList());
                                    }
                                }
                                // Both the classroom bean and the subject bean are required;
                                // missing either shows a toast and builds no tabs.
                                if (classRoom == null || classRoom.getValue() == null) {
                                    toast("暂无班级列表！");
                                    return;
                                }
                                if (subjectBean == null || subjectBean.getValue() == null) {
                                    toast("暂无学科分类列表！");
                                    return;
                                }
                                List<CoursePublishList.ResultBean.ValueBean.ListBean> subject = subjectBean.getValue().getList();
                                subjectList.clear();
                                subjectList.addAll(subject);
                                subjectSpinnerAdapter.notifyDataSetChanged();
                                List<CoursePublishList.ResultBean.ValueBean.ListBean> classRoomList = classRoom.getValue().getList();
                                // Only the first classroom is used, and its key becomes the
                                // classroom id of every tab.
                                if (classRoomList.size() > 0) {
                                    CoursePublishList.ResultBean.ValueBean.ListBean listBean = classRoomList.get(0);
                                    // Tabs follow subject order but exist only for subjects with a
                                    // createTime entry: with subjects s1 "Math" and s2 "Art" and a
                                    // createTime label only for s1, one tab titled Math is created
                                    // with subject s1 and s1's dates.
                                    for (CoursePublishList.ResultBean.ValueBean.ListBean bean : subject) {
                                        String title = bean.getValue();
                                        String subjectId = bean.getKey();
                                        if (mapTime.containsKey(subjectId)) {
                                            List<CoursePublishList.ResultBean.ValueBean.ListBean> listTime = mapTime.get(subjectId);
                                            CourseChildFragment childFragment = new CourseChildFragment();
                                            childFragment.initChildData(title, listBean.getKey(), listTime);
                                            // Presetting the subject makes the tab's first load
                                            // already filtered by its own subject.
                                            childFragment.setSubject(subjectId);
                                            fragments.add(childFragment);
                                        }
                                    }
                                }
                                if (fragments.size() > 0) {
                                    // A new IndicatorViewPager and adapter bind the tab strip and
                                    // pager to the rebuilt fragments on each successful load.
                                    IndicatorViewPager indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
                                    indicatorViewPager.setAdapter(new MyPageAdapter(getChildFragmentManager(), getContext(), fragments));
                                    timeList.clear();
                                    timeList.add(TIME_TITLE);
                                    // The date spinner starts with the first tab's dates because a
                                    // freshly set pager shows its first page.
                                    timeList.addAll(getTimeSpinnerList(fragments.get(0).getTimeList()));
                                    timeSpinnerAdapter.notifyDataSetChanged();
                                    // Index 1 is the first date after the placeholder; selecting
                                    // it lets the spinner listener pass that date to the current
                                    // tab.
                                    timeSpinner.setSelection(1);
                                } else {
                                    toast("暂无班级发布课程！");
                                }
                            } else {
                                toast("暂无课程！");
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtils.dismissProgressDialog();
                // Any Volley error shows this same toast, and no tabs are built.
                toast("请求超时！");
            }
        });

        // The dialog is shown before queueing, so it exists before either listener can dismiss it.
        DialogUtils.showProgressDialog(getContext());
        queue.add(request);
    }

    private List<String> getTimeSpinnerList(List<CoursePublishList.ResultBean.ValueBean.ListBean> list) {
        // The TreeSet uses ListBean's natural ordering, so the dates come out sorted by its
        // compareTo and entries that compare equal appear once; the source list itself is not
        // reordered.
        Set<CoursePublishList.ResultBean.ValueBean.ListBean> timeSet = new TreeSet<>(list);
        List<String> strings = new ArrayList<>();
        for (CoursePublishList.ResultBean.ValueBean.ListBean bean : timeSet) {
            strings.add(bean.getValue());
        }
        return strings;
    }

    /**
     * Tab adapter that reads the shared fragments list for the page count, the tab labels and the
     * pages.
     */
    private class MyPageAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        private List<CourseChildFragment> fragmentList = new ArrayList<>();
        private Context context;

        public MyPageAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * Keeps the list by reference, so getCount reflects any later change to it.
         */
        public MyPageAdapter(FragmentManager fragmentManager, Context context, List<CourseChildFragment> fragmentList) {
            super(fragmentManager);
            this.context = context;
            this.fragmentList = fragmentList;
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // Tab views are inflated once and then reused; the root of item_msg_tab must be a
            // TextView for the cast below.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_msg_tab, container, false);
            }
            TextView textView = (TextView) convertView;
            // The label is the child's getTitle, which is the subject name passed in through
            // initChildData.
            textView.setText(getFragmentForPage(position).getTitle());
            return textView;
        }

        @Override
        public CourseChildFragment getFragmentForPage(int position) {
            return fragmentList.get(position);
        }

    }
}
