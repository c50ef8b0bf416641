/*
 * Shows one class-circle post with its replies, and lets the user post a reply and like the post
 * or any reply. The post id comes from the fragment arguments. onViewCreated wires the adapter and
 * click listeners, then calls getForumDetail. A successful detail response fills the header and
 * chains getForumResponseList. Posting a reply reloads the whole detail. A like response is
 * compared with the last known count to choose the liked or unliked look. The fragment and
 * MyAdapter share one reply list, and every request goes through the inherited queue and prefs.
 */
package com.mibetia.qds.fragment;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.mibetia.qds.R;
import com.mibetia.qds.activity.ClassDynamicDetailActivity;
import com.mibetia.qds.base.BaseFragment;
import com.mibetia.qds.protocol.RequestUrl;
import com.mibetia.qds.protocol.bean.ForumDetailReplayListResp;
import com.mibetia.qds.protocol.bean.ForumDetailReplayResp;
import com.mibetia.qds.protocol.bean.ForumPostDetailResp;
import com.mibetia.qds.protocol.bean.IntegerResultResp;
import com.mibetia.qds.protocol.http.GsonRequest;
import com.mibetia.qds.util.DateUtil;
import com.mibetia.qds.util.DialogUtils;
import com.mibetia.qds.util.ImageUtil;
import com.mibetia.qds.util.SoftKeyboardUtil;
import com.mibetia.qds.util.StringUtils;
import com.mibetia.qds.view.CircleImageView;
import com.wx.goodview.GoodView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 班级圈帖子详情
 */
public class ClassDynamicDetailFragment extends BaseFragment {
    /**
     * First page number. When page equals it, existing replies are cleared before the new ones are
     * inserted.
     */
    private static final int INIT_PAGE = 1;
    /**
     * Post id read in onCreate. It stays null when no arguments were set, and is used as the
     * detail path segment, the reply's mainPostId and the post's like target.
     */
    private String id;
    private int page = INIT_PAGE;
    /**
     * Sent as the page size and also used to compute insertion offsets, so changing it moves where
     * later pages land in the list.
     */
    private int pageSize = 100;
    /**
     * Set only by the reply-list response: true when the server returned an empty page, false
     * otherwise.
     */
    private boolean noMoreData = false;
    private TextView title;
    private TextView content;
    private TextView createdTime;
    private TextView userName;
    private CircleImageView head;
    private TextView watch;
    private TextView praise;
    private ImageView praiseImg;
    private TextView commentCount;
    private RecyclerView recyclerView;
    private EditText replayContent;
    private Button replayBtn;
    private MyAdapter adapter;
    /**
     * The same list instance is handed to MyAdapter, so the adapter's insertData and removeAllData
     * change this list directly.
     */
    private List<ForumDetailReplayListResp.ResultBean> replayDatas = new ArrayList<>();
    /**
     * Last known like count of the post, seeded by refreshDetailResp and replaced after each like
     * response; a drop below it is shown as unliked.
     */
    private int likeCount = 0;
    /**
     * Shows the floating "+1" above the clicked view when a like is registered.
     */
    private GoodView goodView;
    private LinearLayout llPraise;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            id = getArguments().getString(ClassDynamicDetailActivity.KEY_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout_* attributes from XML are not applied
        // against the container.
        View v = inflater.inflate(R.layout.fragment_class_dynamic_detail, null);
        head = v.findViewById(R.id.detail_cd_sender_icon);
        userName = v.findViewById(R.id.detail_cd_name);
        createdTime = v.findViewById(R.id.detail_cd_time);
        title = v.findViewById(R.id.detail_cd_title);
        content = v.findViewById(R.id.detail_cd_content);
        watch = v.findViewById(R.id.detail_cd_watch);
        praise = v.findViewById(R.id.detail_cd_praise);
        llPraise = v.findViewById(R.id.detail_cd_praise_ll);
        praiseImg = v.findViewById(R.id.detail_cd_praise_icon);
        commentCount = v.findViewById(R.id.detail_cd_comment_count);
        recyclerView = v.findViewById(R.id.class_dynamic_comment_detail_rv);
        replayContent = v.findViewById(R.id.detail_cd_replay_content);
        replayBtn = v.findViewById(R.id.detail_cd_replay_commit);
        goodView = new GoodView(getContext());
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Built over replayDatas so responses can fill the list through the adapter.
        adapter = new MyAdapter(replayDatas);
        recyclerView.setAdapter(adapter);
        // A reply's like passes its own id, row position and bean, so the response updates that
        // row instead of the header.
        adapter.setOnItemClickListener(new OnItemClickListener<ForumDetailReplayListResp.ResultBean>() {
            @Override
            public void onPraiseClick(View v, int position, ForumDetailReplayListResp.ResultBean bean) {
                addLikeCount(v, bean.getId(), position, bean);
            }
        });
        // The post's like passes the fragment's id with a null bean; the null bean tells
        // addLikeCount to update the header views.
        llPraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addLikeCount(v, id, 0, null);
            }
        });
        replayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed first, so input of only spaces counts as empty and shows the warning
                // dialog instead of being sent.
                String replay = replayContent.getText().toString().trim();
                if (StringUtils.isNullOrEmpty(replay)) {
                    AlertDialog dialog = DialogUtils.createAlertDialog(getContext(), "提示", "回复内容不能为空！", R.drawable.ic_warning);
                    dialog.setButton(AlertDialog.BUTTON_POSITIVE, getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    return;
                } else {
                    commitUserReplay(replay);
                }
            }
        });
        // Started last because the response callbacks touch the header views and the adapter set
        // up above.
        getForumDetail();
    }

    // 提交回复
    private void commitUserReplay(String replay) {
        String url = prefs.getServerUrl() + RequestUrl.FORUM_POST;
        url += "?access_token=" + prefs.getAccessToken();
        url += "&token=" + prefs.getAppToken();
        url += "&userName=" + prefs.getUserName();

        Map<String, String> params = new HashMap<>();
        params.put("type", "2");
        params.put("content", replay);
        params.put("mainPostId", id);
        // The progress dialog is dismissed in both the success and the error listener.
        DialogUtils.showProgressDialog(getContext());
        queue.add(new GsonRequest<ForumDetailReplayResp>(Request.Method.POST, url, ForumDetailReplayResp.class, params, new Response.Listener<ForumDetailReplayResp>() {
            @Override
            public void onResponse(ForumDetailReplayResp response) {
                DialogUtils.dismissProgressDialog();
                if (null == response) {
                    return;
                }
                // Code 0 is success. Reloading the detail also reloads the replies and counts,
                // then the input is cleared and the keyboard hidden.
                if (0 == response.getCode()) {
                    getForumDetail();
                    replayContent.setText("");
                    List<EditText> ets = new ArrayList<>();
                    ets.add(replayContent);
                    SoftKeyboardUtil.hideSoftKeyboard(getContext(), ets);
                } else {
                    // On a non-zero code the server message is toasted only when it is non-empty.
                    if (!StringUtils.isNullOrEmpty(response.getMessage())) {
                        toast(response.getMessage());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtils.dismissProgressDialog();
                toast("回复失败，请重新尝试！");
            }
        }));
    }

    // 获取帖子详情
    private void getForumDetail() {
        try {
            String url = prefs.getServerUrl() + RequestUrl.GET_FORUM_POST;
            url += id;
            url += "?access_token=" + prefs.getAccessToken();
            url += "&token=" + prefs.getAppToken();
            url += "&userName=" + prefs.getUserName();
            DialogUtils.showProgressDialog(getContext());
            queue.add(new GsonRequest<ForumPostDetailResp>(Request.Method.GET, url, ForumPostDetailResp.class, new Response.Listener<ForumPostDetailResp>() {
                @Override
                public void onResponse(ForumPostDetailResp response) {
                    DialogUtils.dismissProgressDialog();
                    if (null == response) {
                        return;
                    }
                    // The header is filled before the reply list is requested, and the list uses
                    // the returned result's id.
                    if (0 == response.getCode()) {
                        refreshDetailResp(response.getResult());
                        getForumResponseList(response.getResult());
                    } else {
                        if (!StringUtils.isNullOrEmpty(response.getMessage())) {
                            toast(response.getMessage());
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On network error the dialog is closed without any message to the user.
                    DialogUtils.dismissProgressDialog();
                }
            }));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 帖子回复列表
    private void getForumResponseList(ForumPostDetailResp.ResultBean result) {
        try {
            String url = prefs.getServerUrl() + RequestUrl.GET_FORUM_LIST;
            url += "?access_token=" + prefs.getAccessToken();
            url += "&token=" + prefs.getAppToken();
            url += "&userName=" + prefs.getUserName();
            url += "&page=" + page + "&pageSize=" + pageSize;
            url += "&type=2";
            url += "&mainPostId=" + result.getId();
            DialogUtils.showProgressDialog(getContext());
            queue.add(new GsonRequest<ForumDetailReplayListResp>(Request.Method.GET, url, ForumDetailReplayListResp.class, new Response.Listener<ForumDetailReplayListResp>() {
                @Override
                public void onResponse(ForumDetailReplayListResp response) {
                    DialogUtils.dismissProgressDialog();
                    if (null == response) {
                        return;
                    }
                    if (0 == response.getCode()) {
                        List<ForumDetailReplayListResp.ResultBean> resp = response.getResult();
                        // A non-empty page on the first page number replaces all rows. Each item
                        // goes to index (page - 1) * pageSize + i: page 1 fills 0..n-1, and page 2
                        // would start at 100.
                        if (resp.size() > 0) {
                            noMoreData = false;
                            if (INIT_PAGE == page) {
                                adapter.removeAllData();
                            }
                            for (int i = 0; i < resp.size(); i++) {
                                adapter.insertData((page - 1) * pageSize + i, resp.get(i));
                            }
                        } else {
                            // An empty page only sets the flag; rows already shown stay as they
                            // are.
                            noMoreData = true;
                        }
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
            }));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 点赞计数
    private void addLikeCount(View root, String id, int position, ForumDetailReplayListResp.ResultBean bean) {
        String url = prefs.getServerUrl() + RequestUrl.GET_LIKE_COUNT + id + "/likeCounts";
        url += "?access_token=" + prefs.getAccessToken();
        url += "&token=" + prefs.getAppToken();
        url += "&userName=" + prefs.getUserName();

        queue.add(new GsonRequest<IntegerResultResp>(Request.Method.PUT, url, IntegerResultResp.class, new Response.Listener<IntegerResultResp>() {
            @Override
            public void onResponse(IntegerResultResp response) {
                if (null == response) {
                    return;
                }
                if (0 == response.getCode()) {
                    if (null == bean) {
                        // A fall in count is shown as unliked; any other result, including an
                        // equal count, gets the "+1" animation and the liked look. Example: stored
                        // 5, returned 4 gives 1, so unliked; returned 6 gives -1, so liked.
                        if (likeCount - response.getResult() > 0) {
                            praiseImg.setImageResource(R.drawable.ic_praise);
                            praise.setTextColor(ContextCompat.getColor(getContext(), R.color.tv_52));
                        } else {
                            goodView.setText("+1");
                            goodView.show(root);
                            praiseImg.setImageResource(R.drawable.ic_praised);
                            praise.setTextColor(ContextCompat.getColor(getContext(), R.color.tv_blue));
                        }
                        // Stored so the next click compares against the count the server returned.
                        likeCount = response.getResult();
                        praise.setText(String.format("（%s）", response.getResult()));
                    } else {
                        // Same rule for a reply, using the bean's own count. The bean is the
                        // object held in replayDatas, so updating it and notifying the row rebinds
                        // it with the new icon, colour and count.
                        int diff = bean.getLikeCount() - response.getResult();
                        if (diff > 0) {
                            bean.setLike(false);
                        } else {
                            bean.setLike(true);
                            goodView.setText("+1");
                            goodView.show(root);
                        }
                        bean.setLikeCount(response.getResult());
                        adapter.notifyItemChanged(position, bean);
                    }
                } else {
                    if (!StringUtils.isNullOrEmpty(response.getMessage())) {
                        toast(response.getMessage());
                    }
                }
            }
        }, new Response.ErrorListener() {
            // Failures are ignored, and no progress dialog is shown for likes.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }));
    }

    // 刷新帖子详情
    private void refreshDetailResp(ForumPostDetailResp.ResultBean bean) {
        if (!StringUtils.isNullOrEmpty(bean.getCreatorHeadIcon())) {
            Glide.with(getContext()).load(bean.getCreatorHeadIcon()).into(head);
        } else {
            head.setImageBitmap(ImageUtil.readBitMap(getContext(), R.drawable.ic_head));
        }
        userName.setText(bean.getCreator());
        createdTime.setText(DateUtil.getDefaultDate(bean.getCreateTime()));
        title.setText(bean.getTitle());
        Spanned spanned;
        // FROM_HTML_MODE_COMPACT needs API 24 (N); older devices use the one-argument fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(bean.getContent(), Html.FROM_HTML_MODE_COMPACT);
        } else {
            spanned = Html.fromHtml(bean.getContent());
        }
        content.setText(spanned);
        watch.setText(String.format("（%s）", bean.getViewCount()));
        praise.setText(String.format("（%s）", bean.getLikeCount()));
        commentCount.setText(String.format("回复（%s）", bean.getReplyCount()));
        // Seeds the comparison value so the first like click is measured against the server count.
        likeCount = bean.getLikeCount();
        // Same icon and colour pairs as addLikeCount uses, so the header looks the same whether
        // set from the detail or from a like.
        if (bean.isLike()) {
            praiseImg.setImageResource(R.drawable.ic_praised);
            praise.setTextColor(ContextCompat.getColor(getContext(), R.color.tv_blue));
        } else {
            praiseImg.setImageResource(R.drawable.ic_praise);
            praise.setTextColor(ContextCompat.getColor(getContext(), R.color.tv_52));
        }
    }

    /**
     * Callback from a reply row's like area back to the fragment, carrying the clicked view, the
     * row position and its bean.
     */
    public interface OnItemClickListener<T> {
        void onPraiseClick(View v, int position, T bean);
    }

    /**
     * Binds replies to rows. It holds the list given to its constructor rather than a copy, so the
     * fragment and the adapter always see the same data.
     */
    private class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * The empty list created here is replaced in the constructor.
         */
        private List<ForumDetailReplayListResp.ResultBean> data = new ArrayList<>();
        private OnItemClickListener<ForumDetailReplayListResp.ResultBean> listener;

        public MyAdapter(List<ForumDetailReplayListResp.ResultBean> datas) {
            this.data = datas;
        }

        public void setOnItemClickListener(OnItemClickListener<ForumDetailReplayListResp.ResultBean> listener) {
            this.listener = listener;
        }

        /**
         * position must lie between 0 and the current size, or List.add throws; one inserted-item
         * notification is sent per call.
         */
        public void insertData(int position, ForumDetailReplayListResp.ResultBean bean) {
            data.add(position, bean);
            notifyItemInserted(position);
        }

        /**
         * Clears the shared list and asks for a full redraw, since every row may have changed.
         */
        public void removeAllData() {
            data.clear();
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_class_dynamic_replay, null);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            try {
                ItemViewHolder holder = (ItemViewHolder) viewHolder;
                final ForumDetailReplayListResp.ResultBean bean = data.get(position);
                if (!StringUtils.isNullOrEmpty(bean.getCreatorHeadIcon())) {
                    Glide.with(getContext())
                            .load(bean.getCreatorHeadIcon())
                            .into(holder.head);
                } else {
                    holder.head.setImageBitmap(ImageUtil.readBitMap(getContext(), R.drawable.ic_head));
                }
                holder.userName.setText(bean.getCreator());
                holder.createdTime.setText(DateUtil.getDefaultDate(bean.getCreateTime()));
                Spanned spanned;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    spanned = Html.fromHtml(bean.getContent(), Html.FROM_HTML_MODE_COMPACT);
                } else {
                    spanned = Html.fromHtml(bean.getContent());
                }
                holder.content.setText(spanned);
                holder.praise.setText(String.format("（%s）", bean.getLikeCount()));
                if (bean.isLike()) {
                    holder.praiseImg.setImageResource(R.drawable.ic_praised);
                    holder.praise.setTextColor(ContextCompat.getColor(getContext(), R.color.tv_blue));
                } else {
                    holder.praiseImg.setImageResource(R.drawable.ic_praise);
                    holder.praise.setTextColor(ContextCompat.getColor(getContext(), R.color.tv_52));
                }
                holder.llPraise.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != listener) {
                            // Forwarded only when a listener was set through
                            // setOnItemClickListener.
                            listener.onPraiseClick(v, position, bean);
                        }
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
         * Caches the row's views once at creation so binding does not repeat the findViewById
         * lookups.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder {
            CircleImageView head;
            TextView userName;
            TextView createdTime;
            TextView content;
            LinearLayout llPraise;
            ImageView praiseImg;
            TextView praise;

            public ItemViewHolder(View itemView) {
                super(itemView);
                head = itemView.findViewById(R.id.item_cd_sender_icon_replay);
                userName = itemView.findViewById(R.id.item_cd_name_replay);
                createdTime = itemView.findViewById(R.id.item_cd_time_replay);
                content = itemView.findViewById(R.id.item_cd_content_replay);
                llPraise = itemView.findViewById(R.id.item_cd_praise_ll_replay);
                praiseImg = itemView.findViewById(R.id.item_cd_praise_icon_replay);
                praise = itemView.findViewById(R.id.item_cd_praise_replay);
            }
        }
    }
}
