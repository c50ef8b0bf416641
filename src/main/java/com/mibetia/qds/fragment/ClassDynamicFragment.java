/*
 * Shows a class's forum posts as a paged, pull-to-refresh list and sends view and like counts for
 * single posts back to the server. The refresh layout's gestures set the paging fields and call
 * getForumList. Its Volley callbacks fill the adapter and then end the refresh or load-more
 * indicator through checkStopRefreshView. The adapter holds the same list object as resultBeens,
 * so both see every insert and clear. Tapping a row sends a view-count request and opens the
 * detail screen; tapping the praise area sends a like request; each reply patches the row's bean
 * and redraws that row.
 */
package com.mibetia.qds.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.mibetia.qds.R;
import com.mibetia.qds.activity.ClassDynamicDetailActivity;
import com.mibetia.qds.fragment.help.BaseTitleFragment;
import com.mibetia.qds.protocol.RequestUrl;
import com.mibetia.qds.protocol.bean.CheckLoginResp;
import com.mibetia.qds.protocol.bean.ForumListResp;
import com.mibetia.qds.protocol.bean.IntegerResultResp;
import com.mibetia.qds.protocol.http.GsonRequest;
import com.mibetia.qds.util.DateUtil;
import com.mibetia.qds.util.DialogUtils;
import com.mibetia.qds.util.ImageUtil;
import com.mibetia.qds.util.StringUtils;
import com.mibetia.qds.view.CircleImageView;
import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.wx.goodview.GoodView;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab content titled by getTitle; prefs, queue and toast are inherited rather than declared here.
 */
public class ClassDynamicFragment extends BaseTitleFragment {
    private static final int INIT_PAGE = 1;

    /**
     * 1-based page last requested. Load-more raises it before sending and lowers it again when the
     * request fails or the page comes back empty.
     */
    private int page = INIT_PAGE;
    /**
     * Rows per page, also used to place each returned row at (page - 1) * pageSize + i.
     */
    private int pageSize = 10;
    /**
     * Page number recorded when the server last ran out of rows, starting at 1. A pull-down
     * reloads maxPage * pageSize rows in one request; for example, maxPage 3 gives pageSize 30.
     */
    private int maxPage = 1;
    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private MyAdapter adapter;
    private List<ForumListResp.ResultBean> resultBeens = new ArrayList<>();
    /**
     * Set when a page comes back empty, so load-more ends at once without a request; a later
     * non-empty response clears it.
     */
    private boolean noMoreData = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_class_dynamic, null);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        recyclerView = view.findViewById(R.id.rv_class_dynamic);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new MyAdapter(resultBeens);
        recyclerView.setAdapter(adapter);

        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        // Pull-down resets page to 1 before the request, so the response clears the adapter and
        // inserts from position 0.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                page = INIT_PAGE;
                getForumList(true, false);
            }
        });
        // With noMoreData set, load-more ends as failed and page stays as is; otherwise page moves
        // forward before getForumList reads it.
        refreshLayout.setOnLoadMoreListener(layout -> {
            if (noMoreData) {
                layout.finishLoadMore(false);
            } else {
                page ++;
                getForumList(false, true);
            }
        });

        // One GoodView is shared by every row and shows the floating +1 over whichever praise view
        // was tapped.
        GoodView goodView = new GoodView(getContext());
        adapter.setOnItemClickListener(new OnItemClickListener<ForumListResp.ResultBean>() {
            @Override
            public void onItemClick(int pos, ForumListResp.ResultBean resultBean) {
                // 浏览量加1
                addViewCount(resultBean.getId(), pos, resultBean);
                // The detail screen opens at once, without waiting for the view-count reply, and
                // receives only the post id.
                Intent intent = new Intent();
                intent.putExtra(ClassDynamicDetailActivity.KEY_ID, resultBean.getId());
                intent.setClass(getContext(), ClassDynamicDetailActivity.class);
                startActivity(intent);
            }
            // The +1 animation and liked flag are applied locally only when the bean was not yet
            // liked. The like request is sent either way, and its reply settles isLike and the
            // count.
            @Override
            public void onPraiseClick(View view, int pos, ForumListResp.ResultBean resultBean) {
                // 点赞数+1
                if (!resultBean.isLike()) {
                    resultBean.setLike(true);
                    goodView.setText("+1");
                    goodView.show(view);
                }
                addLikeCount(resultBean.getId(), pos, resultBean);
            }
        });
        // Initial load: neither flag is set, so no gesture indicator is ended, and the current
        // page is used, which is 1 on a new fragment.
        getForumList(false, false);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Builds the list URL from stored credentials and paging values, shows the progress dialog and
     * queues a GET. pullDown and loadMore tell the callbacks which indicator to end and how to
     * adjust page.
     */
    private void getForumList(boolean pullDown, boolean loadMore){
        try {
            String url = prefs.getServerUrl() + RequestUrl.GET_FORUM_LIST;
            Gson gson = new Gson();
            // User info is stored as JSON; its classroom id selects which class's posts are
            // listed.
            CheckLoginResp.ResultBean resultBean = gson.fromJson(prefs.getUserInfo(), CheckLoginResp.ResultBean.class);
            url += "?access_token=" + prefs.getAccessToken() + "&token=" + prefs.getAppToken() + "&userName=" + Uri.encode(prefs.getUserName());

            // Locals carry the values sent, so a pull-down can widen the request without changing
            // the fields.
            int page = this.page;
            int pageSize = this.pageSize;
            if (pullDown) {
                page = INIT_PAGE;
                pageSize = maxPage * this.pageSize;
            }
            // Guards load-more a second time after noMoreData, ending it as failed before any
            // dialog or request.
            if (loadMore && noMoreData) {
                refreshLayout.finishLoadMore(false);
                return;
            }
            url += "&page="+page+"&pageSize="+pageSize + "&type=1";
            url += "&classIdList=" + resultBean.getClassroomId();

            DialogUtils.showProgressDialog(getContext());
            GsonRequest<ForumListResp> gsonRequest =
                new GsonRequest<>(Request.Method.GET, url, ForumListResp.class, new Response.Listener<ForumListResp>() {
                    @Override
                    public void onResponse(ForumListResp response) {
                        DialogUtils.dismissProgressDialog();
                        if (response == null) {
                            return;
                        } else if (response.getCode() == 0) {
                            List<ForumListResp.ResultBean> data = response.getResult();
                            if (data.size() > 0) {
                                noMoreData = false;
                                // Clearing and placement read the fields, not the locals. On a
                                // pull-down page is already 1, so the old rows go and the new ones
                                // start at position 0.
                                if (INIT_PAGE == ClassDynamicFragment.this.page) {
                                    adapter.removeAllData();
                                }
                                for (int i=0; i<data.size(); i++) {
                                    // Example: page 3 with pageSize 10 places the rows at
                                    // positions 20 through 29, after the first two pages.
                                    adapter.insertData((ClassDynamicFragment.this.page - 1) * ClassDynamicFragment.this.pageSize + i, data.get(i));
                                }
                                // A pull-down reloaded maxPage pages, so the next load-more asks for the page after them.
                                if (pullDown) ClassDynamicFragment.this.page = maxPage;
                                checkStopRefreshView(pullDown, loadMore);
                            } else {
                                // An empty page marks the end of the list.
                                noMoreData = true;
                                // Post-decrement: maxPage takes the empty page's number and page
                                // drops back by one. For example, an empty page 4 gives maxPage 4
                                // and page 3.
                                maxPage = ClassDynamicFragment.this.page--;
                                // Ends load-more as failed here, so checkStopRefreshView is passed
                                // false for loadMore and does not end it a second time.
                                refreshLayout.finishLoadMore(false);
                                checkStopRefreshView(pullDown, false);
                            }
                        } else {
                            // A failed load-more gives its page back, so the next one asks for it
                            // again instead of skipping it.
                            if (loadMore) ClassDynamicFragment.this.page--;
                            checkStopRefreshView(pullDown, loadMore);
                            if (!StringUtils.isNullOrEmpty(response.getMessage())) {
                                toast(response.getMessage());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and parse errors end the gesture indicators, and give a load-more's
                        // page back, but show no message.
                        DialogUtils.dismissProgressDialog();
                        if (loadMore) ClassDynamicFragment.this.page--;
                        checkStopRefreshView(pullDown, loadMore);
                    }
                });
            queue.add(gsonRequest);
        } catch (Exception e) {
            e.printStackTrace();
            checkStopRefreshView(pullDown, loadMore);
        }
    }

    /**
     * Ends only the indicators the caller started: the refresh header for pullDown, the load-more
     * footer for loadMore.
     */
    private void checkStopRefreshView(boolean pullDown, boolean loadMore) {
        if (pullDown) {
            refreshLayout.finishRefresh();
        }
        if (loadMore) {
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * PUTs to the post's viewCounts path. On code 0 the returned total replaces the bean's view
     * count, and only row pos is redrawn, with the bean passed as payload.
     */
    private void addViewCount(String forumId, final int pos, final ForumListResp.ResultBean resultBean) {
        String url = prefs.getServerUrl() + RequestUrl.GET_VIEW_COUNT + forumId + "/viewCounts";
        url += "?access_token=" + prefs.getAccessToken() + "&token=" + prefs.getAppToken() + "&userName=" + Uri.encode(prefs.getUserName());

        DialogUtils.showProgressDialog(getContext());
        GsonRequest<IntegerResultResp> gsonRequest =
                new GsonRequest<>(Request.Method.PUT, url, IntegerResultResp.class, new Response.Listener<IntegerResultResp>() {
                    @Override
                    public void onResponse(IntegerResultResp response) {
                        DialogUtils.dismissProgressDialog();
                        if (response == null) {
                            return;
                        } else if (response.getCode() == 0) {
                            resultBean.setViewCount(response.getResult());
                            adapter.notifyItemChanged(pos, resultBean);
                        } else {
                            if (!StringUtils.isNullOrEmpty(response.getMessage())) {
                                toast(response.getMessage());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DialogUtils.dismissProgressDialog();
                    }
                });
        queue.add(gsonRequest);
    }

    /**
     * PUTs to the post's likeCounts path. The server's returned total decides whether the post now
     * counts as liked.
     */
    private void addLikeCount(String forumId, final int pos, final ForumListResp.ResultBean resultBean) {
        String url = prefs.getServerUrl() + RequestUrl.GET_LIKE_COUNT + forumId + "/likeCounts";
        url += "?access_token=" + prefs.getAccessToken() + "&token=" + prefs.getAppToken() + "&userName=" + Uri.encode(prefs.getUserName());

        DialogUtils.showProgressDialog(getContext());
        GsonRequest<IntegerResultResp> gsonRequest =
                new GsonRequest<>(Request.Method.PUT, url, IntegerResultResp.class, new Response.Listener<IntegerResultResp>() {
                    @Override
                    public void onResponse(IntegerResultResp response) {
                        DialogUtils.dismissProgressDialog();
                        if (response == null) {
                            return;
                        } else if (response.getCode() == 0) {
                            // A drop from the stored count means the request removed the like; a
                            // rise or no change means it is liked. Example: stored 5 and returned
                            // 4 sets like to false; returned 6 sets it to true.
                            if (resultBean.getLikeCount() - response.getResult() > 0) {
                                resultBean.setLike(false);
                            } else {
                                resultBean.setLike(true);
                            }
                            // The stored count is replaced only after the comparison above, which
                            // needs the old value.
                            resultBean.setLikeCount(response.getResult());
                            adapter.notifyItemChanged(pos, resultBean);
                        } else {
                            if (!StringUtils.isNullOrEmpty(response.getMessage())) {
                                toast(response.getMessage());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DialogUtils.dismissProgressDialog();
                    }
                });
        queue.add(gsonRequest);
    }

    @Override
    public CharSequence getTitle() {
        return "动态";
    }

    /**
     * Row callbacks. pos is the adapter position at bind time, and onPraiseClick also gets the
     * tapped view so the caller can anchor an animation to it.
     */
    public interface OnItemClickListener<T> {
        void onItemClick(int pos, T data);
        void onPraiseClick(View view, int pos, T data);
    }

    /**
     * Adapter whose list is the fragment's resultBeens, handed over in the constructor, so
     * insertData and removeAllData change that list too.
     */
    private class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<ForumListResp.ResultBean> data = new ArrayList<>();
        private OnItemClickListener<ForumListResp.ResultBean> listener;

        public MyAdapter(List<ForumListResp.ResultBean> resultBeens) {
            this.data = resultBeens;
        }

        public void setOnItemClickListener(OnItemClickListener<ForumListResp.ResultBean> listener){
            this.listener = listener;
        }

        /**
         * pos must lie between 0 and the list size, as List.add requires, or an
         * IndexOutOfBoundsException is thrown.
         */
        public void insertData(int pos, ForumListResp.ResultBean resultBean) {
            data.add(pos, resultBean);
            notifyItemInserted(pos);
        }

        /**
         * Notifies a full data change, since every row is gone at once.
         */
        public void removeAllData(){
            data.clear();
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_class_dynamic, parent, false);
            return new ItemViewHolder(view);
        }

        /**
         * Any exception while binding is printed, and the row keeps whatever was set before it.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            try {
                final ForumListResp.ResultBean resultBean = data.get(position);
                ItemViewHolder itemViewHolder = (ItemViewHolder)holder;

                if (!StringUtils.isNullOrEmpty(resultBean.getCreatorHeadIcon())) {
                    Glide.with(getContext()).load(resultBean.getCreatorHeadIcon())
                            .into(itemViewHolder.head);
                } else {
                    // Clearing cancels any Glide load still pending for this recycled view, so an
                    // earlier avatar cannot land over the default head image.
                    Glide.with(getContext()).clear(itemViewHolder.head);
                    itemViewHolder.head.setImageBitmap(ImageUtil.readBitMap(getContext(), R.drawable.ic_head));
                }
                itemViewHolder.userName.setText(resultBean.getCreator());
                itemViewHolder.createdTime.setText(DateUtil.getDefaultDate(resultBean.getCreateTime()));
                itemViewHolder.title.setText(resultBean.getTitle());

                Spanned spanned;
                // The flagged fromHtml overload exists from API 24; older versions use the
                // single-argument form. Post content is HTML and shows as styled text.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    spanned = Html.fromHtml(resultBean.getContent(), Html.FROM_HTML_MODE_COMPACT);
                } else {
                    spanned = Html.fromHtml(resultBean.getContent());
                }
                itemViewHolder.content.setText(spanned);

                // Counts are wrapped in full-width parentheses; for example, 12 shows as （12）.
                itemViewHolder.watch.setText(String.format("（%s）",resultBean.getViewCount()));
                itemViewHolder.comment.setText(String.format("（%s）",resultBean.getReplyCount()));
                itemViewHolder.praise.setText(String.format("（%s）",resultBean.getLikeCount()));

                // Both branches set the icon and the colour, because a reused holder may still
                // show the previous post's liked state.
                if (resultBean.isLike()) {
                    itemViewHolder.praiseImg.setImageResource(R.drawable.ic_praised);
                    itemViewHolder.praise.setTextColor(ContextCompat.getColor(getContext(), R.color.tv_blue));
                } else {
                    itemViewHolder.praiseImg.setImageResource(R.drawable.ic_praise);
                    itemViewHolder.praise.setTextColor(ContextCompat.getColor(getContext(), R.color.tv_52));
                }

                // Listeners are set again on every bind and capture this bind's position and bean.
                itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onItemClick(position, resultBean);
                        }
                    }
                });

                itemViewHolder.llPraise.setOnClickListener(view -> {
                    if (listener != null) {
                        listener.onPraiseClick(view, position, resultBean);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        /**
         * Looks up the row's views once per holder, so binding does not search the layout again.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder {
            CircleImageView head;
            TextView userName;
            TextView createdTime;
            TextView title;
            TextView content;
            TextView watch;
            TextView comment;
            TextView praise;
            LinearLayout llPraise;
            ImageView praiseImg;

            public ItemViewHolder(View itemView) {
                super(itemView);
                head = itemView.findViewById(R.id.item_cd_sender_icon);
                userName = itemView.findViewById(R.id.item_cd_name);
                createdTime = itemView.findViewById(R.id.item_cd_time);
                title = itemView.findViewById(R.id.item_cd_title);
                content = itemView.findViewById(R.id.item_cd_content);
                watch = itemView.findViewById(R.id.item_cd_watch);
                comment = itemView.findViewById(R.id.item_cd_comment);
                praise = itemView.findViewById(R.id.item_cd_praise);
                llPraise = itemView.findViewById(R.id.item_cd_praise_ll);
                praiseImg = itemView.findViewById(R.id.item_cd_praise_icon);
            }
        }
    }
}
