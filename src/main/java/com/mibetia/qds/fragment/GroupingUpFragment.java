/*
 * Shows a paged feed of GroupingUpBean posts in a RecyclerView with pull-to-refresh and load-more,
 * fetching pages of five from the server into resultBeans. The refresh and load-more listeners,
 * the first load in initView and a sticky PublishReloadEvent all call getGroupUpList after setting
 * isRefresh, isLoadMore and pageNum. The response handler reads those fields to decide whether to
 * clear the list, show a toast or roll pageNum back. Adapter callbacks open an image preview,
 * fetch details and then open GroupingUpDetailActivity, or toggle a praise and patch the bean's
 * count. hasVideo is recomputed after each loaded page and decides whether onPause stops all video
 * players.
 */
package com.mibetia.qds.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.JZVideoPlayer;

import com.android.volley.Request;
import com.mibetia.qds.R;
import com.mibetia.qds.activity.GroupingUpDetailActivity;
import com.mibetia.qds.activity.GroupingUpPublishActivity;
import com.mibetia.qds.activity.ImagePreviewActivity;
import com.mibetia.qds.adapter.GroupingUpAdapter;
import com.mibetia.qds.fragment.help.BaseTitleFragment;
import com.mibetia.qds.protocol.RequestUrl;
import com.mibetia.qds.protocol.bean.GroupingUpBean;
import com.mibetia.qds.protocol.bean.GroupingUpListResp;
import com.mibetia.qds.protocol.bean.GroupingUpResp;
import com.mibetia.qds.protocol.bean.ResultBooleanResp;
import com.mibetia.qds.protocol.event.PublishReloadEvent;
import com.mibetia.qds.protocol.http.GsonRequest;
import com.mibetia.qds.util.DialogUtils;
import com.mibetia.qds.util.StringUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.wx.goodview.GoodView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 成长天地
 */
public class GroupingUpFragment extends BaseTitleFragment {

    private RecyclerView recyclerView;
    private RefreshLayout refreshLayout;
    private FloatingActionButton floatingActionButton;

    private GroupingUpAdapter adapter;
    /**
     * Each loaded page is appended here, and the list is cleared only when a refresh returns data;
     * every change is followed by an adapter notify call.
     */
    private List<GroupingUpBean> resultBeans = new ArrayList<>();

    /**
     * Set by whichever trigger starts a load and read by the response handlers. The first load in
     * initView leaves both false, so its page is appended without clearing and an empty result
     * shows no toast.
     */
    private boolean isLoadMore = false;
    private boolean isRefresh = false;
    /**
     * pageNum is zero-based and moves before the request is sent. Load-more increments it and both
     * failure paths step it back, so failed pages are asked for again rather than skipped.
     */
    private int pageSize = 5, pageNum = 0;

    /**
     * True when any loaded item has sourceType 1; onPause stops the video players only in that
     * case.
     */
    private boolean hasVideo = false;

    private GoodView goodView;

    /**
     * Last tapped item position, passed to ImagePreviewActivity as its start item.
     */
    private int itemPosition;

    @Override
    public CharSequence getTitle() {
        return "成长天地";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        goodView = new GoodView(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_grouping_up, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop; a sticky reload event posted while the
        // fragment was stopped arrives here. Keep the two calls paired.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (hasVideo)
            JZVideoPlayer.releaseAllVideos();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onPublishReloadEvent(PublishReloadEvent publishReloadEvent) {
        // Removing the sticky event first means it is handled once, even if the fragment registers
        // again later. Events with a nonzero code are still consumed but cause no reload.
        EventBus.getDefault().removeStickyEvent(publishReloadEvent);
        if (publishReloadEvent.getCode() != 0)
            return;
        isLoadMore = false;
        isRefresh = true;
        pageNum = 0;
        getGroupUpList(pageNum, pageSize);
    }

    private void initView(@NonNull View view) {
        refreshLayout = view.findViewById(R.id.refreshLayout);
        recyclerView = view.findViewById(R.id.rv_grouping_up);
        floatingActionButton = view.findViewById(R.id.floating_publish);

        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableRefresh(true);

        refreshLayout.setOnRefreshListener(refreshLayout -> {
            isLoadMore = false;
            isRefresh = true;
            // Refresh resets paging to the first page; hasVideo is rebuilt from the list when a
            // page arrives.
            pageNum = 0;
            getGroupUpList(pageNum, pageSize);
        });

        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            isLoadMore = true;
            isRefresh = false;
            // Advanced before the request so getGroupUpList receives the next page number.
            pageNum++;
            getGroupUpList(pageNum, pageSize);
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Ten units above and below every item, so adjacent items end up twenty apart.
                outRect.set(0, 10, 0, 10);
            }
        });
        adapter = new GroupingUpAdapter(getContext(), resultBeans);
        recyclerView.setAdapter(adapter);

        adapter.setPictureClickListener((itemPosition, imagePosition, url, allUrls, imageView) -> {
            this.itemPosition = itemPosition;
            Intent intent = new Intent(getContext(), ImagePreviewActivity.class);
            // The cast needs allUrls to be an ArrayList at runtime; any other List type throws
            // ClassCastException before the activity starts.
            intent.putStringArrayListExtra("imageList", (ArrayList<String>) allUrls);
            intent.putExtra("START_ITEM_POSITION", this.itemPosition);
            intent.putExtra("START_IAMGE_POSITION", imagePosition);
            startActivity(intent);
        });

        adapter.setOnItemClickListener(new GroupingUpAdapter.OnItemClickListener<GroupingUpBean>() {
            @Override
            public void onItemClick(int position, GroupingUpBean groupingUpBean) {
                getGroupingUpDetail(position, groupingUpBean.getId());
            }

            @Override
            public void onPraiseClick(View view, int position, GroupingUpBean groupingUpBean) {
                doPraise(view, position, groupingUpBean);
            }
        });

        floatingActionButton.setOnClickListener(v -> startActivity(new Intent(getContext(), GroupingUpPublishActivity.class)));

        // First load of page 0 as soon as the view exists, which happens before onStart registers
        // the fragment for events.
        getGroupUpList(pageNum, pageSize);
    }

    private void getGroupUpList(int pageNum, int pageSize) {
        String url = prefs.getServerUrl() + RequestUrl.GROUPING_GET_LIST;
        // The access token goes in the query string, while the paging values travel in the params
        // map handed to GsonRequest.
        url = url + "?access_token="+prefs.getAccessToken();
        Map<String, String> params = new HashMap<>();
        params.put("pageNum", pageNum + "");
        params.put("pageSize", pageSize + "");
        // Shown for every page request, including refresh and load-more; the success and error
        // callbacks each dismiss it.
        DialogUtils.showProgressDialog(getContext());
        queue.add(new GsonRequest<GroupingUpListResp>(Request.Method.POST, url, GroupingUpListResp.class, params, resp -> {
            try {
                DialogUtils.dismissProgressDialog();
                // Both indicators are stopped whichever one started the request, as failed only
                // for an error code.
                refreshLayout.finishLoadMore(resp.getCode() == 0);
                refreshLayout.finishRefresh(resp.getCode() == 0);
                if (resp.getCode() == 0) {
                    // An empty page ends handling before the list is touched, so a refresh that
                    // returns nothing keeps the old items, and a load-more leaves pageNum at the
                    // page it asked for.
                    if (resp.getResult() != null && resp.getResult().size() == 0) {
                        if (isLoadMore)
                            toast("没有更多数据了~");
                        return;
                    }
                    if (resp.getResult().size() > 0) {
                        if (isRefresh)
                            resultBeans.clear();
                        resultBeans.addAll(resp.getResult());
                        adapter.notifyDataSetChanged();
                        // The whole list is scanned, not just the new page, because a refresh
                        // may have replaced the items that held a video.
                        hasVideo = false;
                        for (GroupingUpBean groupingUpBean : resultBeans) {
                            if (groupingUpBean.getSourceType() == 1) {
                                hasVideo = true;
                                break;
                            }
                        }
                    } else
                        toast("暂无动态");
                } else {
                    // A server error code on load-more rolls pageNum back the same way a network
                    // error does. The toast falls back to the numeric code when the message is
                    // empty.
                    if (isLoadMore)
                        this.pageNum--;
                    if (!StringUtils.isNullOrEmpty(resp.getMessage()))
                        toast(resp.getMessage());
                    else
                        toast(resp.getCode() + "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            DialogUtils.dismissProgressDialog();
            // A failed load-more gives its page back, so the next one asks for it again.
            if (isLoadMore)
                this.pageNum--;
            refreshLayout.finishLoadMore(false);
            refreshLayout.finishRefresh(false);
        }));
    }

    private void doPraise(View view, int position, GroupingUpBean groupingUpBean) {
        String url = prefs.getServerUrl() + RequestUrl.GROUPING_PRAISE + groupingUpBean.getId();
        url = url + "?access_token="+prefs.getAccessToken();
        queue.add(new GsonRequest<ResultBooleanResp>(Request.Method.GET, url, ResultBooleanResp.class, resp -> {
            try {
                if (resp.getCode() == 0) {
                    // resp.isResult() gives the new praise state. True adds one and plays the +1
                    // animation; false removes one, clamped at zero, so a count of 0 becomes -1
                    // and is stored as 0.
                    int praiseTimes = groupingUpBean.getPraiseTimes();
                    if (resp.isResult()) {
                        goodView.setText("+1");
                        goodView.show(view);
                        praiseTimes++;
                        groupingUpBean.setPraiseTimes(praiseTimes);
                    } else {
                        praiseTimes--;
                        groupingUpBean.setPraiseTimes(praiseTimes < 0 ? 0 : praiseTimes);
                    }
                    groupingUpBean.setPraised(resp.isResult());
                    // Passing the bean as payload makes this a partial change notification for
                    // this one row.
                    adapter.notifyItemChanged(position, groupingUpBean);
                } else {
                    if (!StringUtils.isNullOrEmpty(resp.getMessage()))
                        toast(resp.getMessage());
                    else
                        toast(resp.getCode() + "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
        }));
    }

    private void getGroupingUpDetail(int position, String id) {
        DialogUtils.showProgressDialog(getContext(), "正在获取详情，请稍后…");
        String url = prefs.getServerUrl() + RequestUrl.GROUPING_DETAIL + id;
        url = url + "?access_token="+prefs.getAccessToken();
        queue.add(new GsonRequest<GroupingUpResp>(Request.Method.GET, url, GroupingUpResp.class, resp -> {
            try {
                DialogUtils.dismissProgressDialog();
                if (resp.getCode() == 0) {
                    // The fetched bean is used only as the change payload and as the intent extra;
                    // the entry in resultBeans at position is not replaced.
                    GroupingUpBean groupingUpBean = resp.getResult();
                    adapter.notifyItemChanged(position, groupingUpBean);
                    Intent intent = new Intent(getContext(), GroupingUpDetailActivity.class);
                    intent.putExtra(GroupingUpDetailActivity.KEY_BEAN, groupingUpBean);
                    startActivity(intent);
                } else {
                    if (!StringUtils.isNullOrEmpty(resp.getMessage()))
                        toast(resp.getMessage());
                    else
                        toast(resp.getCode() + "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            // On a network failure only the dialog is closed; no message is shown and nothing
            // opens.
            DialogUtils.dismissProgressDialog();
        }));
    }
}
