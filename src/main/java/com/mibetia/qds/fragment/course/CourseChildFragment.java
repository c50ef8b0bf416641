/*
 * Shows one tab's published courses in a pull-to-refresh list and reloads them from the course
 * server when the parent changes the date or subject filter, when the tab becomes visible, or when
 * the user refreshes or loads more. Every path ends in getPublishPageList, which posts the
 * classroom, a cumulative item count and optional filters, then replaces the shared coursePageList
 * that backs the adapter. Filter state lives in the date and subject fields, and the parent sets
 * the classroom id and date options through initChildData and setSubject before the tab is used.
 * Tapping a course's before, in or after section opens its detail screen with that section's
 * sources.
 */
package com.mibetia.qds.fragment.course;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mibetia.qds.R;
import com.mibetia.qds.activity.CourseDetailActivity;
import com.mibetia.qds.adapter.CourseLettersAdapter;
import com.mibetia.qds.protocol.RequestUrl;
import com.mibetia.qds.protocol.bean.CoursePublishList;
import com.mibetia.qds.protocol.bean.CoursePublishPageListResp;
import com.mibetia.qds.protocol.http.GsonRequest;
import com.mibetia.qds.util.DateUtil;
import com.mibetia.qds.util.StringUtils;
import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseChildFragment extends BaseCourseFragment {

    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private CourseLettersAdapter adapter;

    /**
     * Date options for this tab, stored by reference from initChildData; the parent reads the same
     * list back through getTimeList to fill its date spinner.
     */
    private List<CoursePublishList.ResultBean.ValueBean.ListBean> timeList = new ArrayList<>();
    /**
     * date holds the chosen date text, which DateUtil turns into a millis string on every fetch;
     * subject holds the subject id, and a null or empty subject means no subject filter is sent.
     */
    private String title, subject, date, classRoomId;

    /**
     * page counts load-more steps and is never sent as the page number; requests always ask for
     * page "0" with a size of (page + 1) * pageSize, so each load fetches everything from the
     * start: 10 items at first, 20 after one load-more, 30 after two.
     */
    private int page = 0, pageSize = 10;
    /**
     * Backing list shared with the adapter; responses clear and refill it in place so the adapter
     * keeps seeing the same object.
     */
    private List<CoursePublishPageListResp.ResultBean.ListBean> coursePageList = new ArrayList<>();

    public CourseChildFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the container's layout params are not applied to the root
        // view.
        View view = inflater.inflate(R.layout.fragment_child_course, null);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Refresh keeps the current page count, so it reloads as many items as are already
                // shown instead of falling back to the first 10.
                String strPageSize = "" + (page * pageSize + pageSize);
                String strCreateTime = "" + DateUtil.getMillisFromDate(date);
                String strSubjectId = subject;
                getPublishPageList("0", strPageSize, strCreateTime, strSubjectId, false);
                // Ends the spinner after a fixed 1 s delay as a fallback; the response handler
                // also finishes it as soon as a reply arrives.
                refreshlayout.finishRefresh(1000);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Advancing page first grows the requested size, for example from 10 to 20;
                // nothing ever decrements it, even when the request fails or returns no more
                // items.
                page++;
                String strPageSize = "" + (page * pageSize + pageSize);
                String strCreateTime = "" + DateUtil.getMillisFromDate(date);
                String strSubjectId = subject;
                // isLoadMore is true only here, so only this path can show the end-of-data toast.
                getPublishPageList("0", strPageSize, strCreateTime, strSubjectId, true);
                refreshlayout.finishLoadMore(2000);
            }
        });

        adapter = new CourseLettersAdapter(coursePageList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adds 10 px above and below every row, so neighbouring rows end up 20 px apart.
                outRect.set(0, 10, 0, 10);
            }
        });
        // The three callbacks differ only in the TYPE extra passed to CourseDetailActivity, TYPE_B
        // for before, TYPE_I for in and TYPE_A for after; a null or empty source list shows a
        // toast and opens nothing.
        adapter.setListener(new CourseLettersAdapter.OnItemCourseClickListener<CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean>() {
            @Override
            public void onClickBefore(List<CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean> list, String title, int position) {
                if (list == null || list.size() == 0) {
                    toast("没有课程内容！");
                    return;
                }
                Intent intent = new Intent(getContext(), CourseDetailActivity.class);
                // The cast needs the runtime list to implement Serializable, otherwise it throws
                // ClassCastException before the activity is started.
                intent.putExtra(CourseDetailActivity.LIST, (Serializable) list);
                intent.putExtra(CourseDetailActivity.TITLE, title);
                intent.putExtra(CourseDetailActivity.TYPE, CourseDetailActivity.TYPE_B);
                startActivity(intent);
            }

            @Override
            public void onClickIn(List<CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean> list, String title, int position) {
                if (list == null || list.size() == 0) {
                    toast("没有课程内容！");
                    return;
                }
                Intent intent = new Intent(getContext(), CourseDetailActivity.class);
                intent.putExtra(CourseDetailActivity.TITLE, title);
                intent.putExtra(CourseDetailActivity.LIST, (Serializable) list);
                intent.putExtra(CourseDetailActivity.TYPE, CourseDetailActivity.TYPE_I);
                startActivity(intent);
            }

            @Override
            public void onClickAfter(List<CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean> list, String title, int position) {
                if (list == null || list.size() == 0) {
                    toast("没有课程内容！");
                    return;
                }
                Intent intent = new Intent(getContext(), CourseDetailActivity.class);
                intent.putExtra(CourseDetailActivity.LIST, (Serializable) list);
                intent.putExtra(CourseDetailActivity.TITLE, title);
                intent.putExtra(CourseDetailActivity.TYPE, CourseDetailActivity.TYPE_A);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads only when the tab becomes visible and has date options, so with an empty timeList
        // nothing is requested. If no date was chosen yet, the first option's value becomes the
        // default, so the first visible load is already filtered by that date.
        if (isVisibleToUser) {
            String strPageSize = "" + (page * pageSize + pageSize);
            if (timeList.size() > 0) {
                if (StringUtils.isNullOrEmpty(date)) {
                    date = timeList.get(0).getValue();
                }
                String strCreateTime = "" + DateUtil.getMillisFromDate(date);
                String strSubjectId = subject;
                getPublishPageList("0", strPageSize, strCreateTime, strSubjectId, false);
            }
        }
    }

    @Override
    public CharSequence getTitle() {
        return title;
    }

    /**
     * classRoomId is sent with every request and timeList decides whether the visibility load
     * runs, so this must be called before the tab is shown.
     */
    public void initChildData(String title, String classRoomId, List<CoursePublishList.ResultBean.ValueBean.ListBean> timeList) {
        this.timeList = timeList;
        this.title = title;
        this.classRoomId = classRoomId;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public List<CoursePublishList.ResultBean.ValueBean.ListBean> getTimeList() {
        return timeList;
    }

    /**
     * Called by the parent when its date spinner changes; an empty time means no date, and
     * createTime is then omitted only if DateUtil yields an empty string or "0". The page count is
     * kept, so the reload asks for as many items as are already loaded.
     */
    @Override
    public void onDatePickerDialogSetChangeListener(String time) {
        String strPageSize = "" + (page * pageSize + pageSize);
        this.date = time;
        String strCreateTime = "" + DateUtil.getMillisFromDate(time);
        String strSubjectId = subject;
        getPublishPageList("0", strPageSize, strCreateTime, strSubjectId, false);
    }

    @Override
    public void onSubjectPickerDialogSetChangeListener(String subjectId) {
        String strPageSize = "" + (page * pageSize + pageSize);
        // Storing the id keeps this subject filter for later refreshes and date changes; an empty
        // id drops subjectId from the request.
        this.subject = subjectId;
        String strCreateTime = "" + DateUtil.getMillisFromDate(date);
        String strSubjectId = subjectId;
        getPublishPageList("0", strPageSize, strCreateTime, strSubjectId, false);
    }

    /**
     * isLoadMore marks a load-more call. Every call sends the classroom id. createTime and
     * subjectId are left out when empty, and createTime also when it is "0", so no filter is
     * applied for them.
     */
    private void getPublishPageList(final String page, final String pageSize, final String createTime, final String subjectId, final boolean isLoadMore) {
        // The access token goes in the query string, while the filters travel in the JSON body
        // built by getBody below.
        String uri = prefs.getCourseUrl() + RequestUrl.COURSE_PUBLISH_PAGE_LIST;
        uri += "?access_token=" + prefs.getAccessToken();
        final Map<String, String> params = new HashMap<>();
        params.put("classroomId", classRoomId); // 班级教室id
        params.put("page", page); // 分页
        params.put("pageSize", pageSize); // 每页显示数
        if (!StringUtils.isNullOrEmpty(createTime) && !"0".equals(createTime)) {
            params.put("createTime", createTime); // 课程发布时间，利用时间筛选。String毫秒值
        }
        if (!StringUtils.isNullOrEmpty(subjectId))
            params.put("subjectId", subjectId); //学科分类id，从参数分类中获取，下拉筛选使用
        GsonRequest<CoursePublishPageListResp> request = new GsonRequest<CoursePublishPageListResp>(
                Request.Method.POST, uri, CoursePublishPageListResp.class,
                new Response.Listener<CoursePublishPageListResp>() {
                    @Override
                    public void onResponse(CoursePublishPageListResp resp) {
                        try {
                            // Both indicators are finished whichever one started the call; the
                            // null check covers a reply arriving before onCreateView has set the
                            // field.
                            if (refreshLayout != null) {
                                refreshLayout.finishLoadMore(true);
                                refreshLayout.finishRefresh(true);
                            }
                            if (resp.getCode() == 200) {
                                // A 200 reply without a result changes nothing on screen.
                                if (resp.getResult() == null) return;
                                // pageSize here is the cumulative size that was requested, so
                                // after one load-more the threshold is 20 and a count of 15 shows
                                // the end-of-data toast; the list is still updated below.
                                if (isLoadMore && resp.getResult().getCount() < Integer.valueOf(pageSize)) {
                                    toast("没有更多数据了~");
                                }
                                // A zero count leaves the courses already shown in place;
                                // otherwise the whole list is replaced rather than appended, which
                                // matches the cumulative request size.
                                if (resp.getResult().getCount() > 0) {
                                    List<CoursePublishPageListResp.ResultBean.ListBean> list = resp.getResult().getList();
                                    coursePageList.clear();
                                    coursePageList.addAll(list);
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                if (!StringUtils.isNullOrEmpty(resp.getMessage())) {
                                    toast(resp.getMessage());
                                } else {
                                    toast(resp.getCode() + "");
                                }
                            }
                        } catch (Exception e) {
                            // Any exception thrown while handling the reply is only printed; the
                            // indicators were already finished above.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Marks both indicators as failed without showing any message.
                refreshLayout.finishLoadMore(false);
                refreshLayout.finishRefresh(false);
            }
        }) {
            @Override
            public String getBodyContentType() {
                // Replaces Volley's form encoding: the body is the params map serialized as one
                // JSON object, using the request's parameter encoding as the charset.
                return "application/json;charset=" + getParamsEncoding();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // getBytes() without a charset uses the platform default encoding, which is UTF-8
                // on Android.
                return new Gson().toJson(params).getBytes();
            }
        };

        // queue and prefs come from the base class; the request runs asynchronously and Volley
        // delivers the listeners on the main thread.
        queue.add(request);
    }
}
