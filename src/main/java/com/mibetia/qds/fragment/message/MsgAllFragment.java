/*
 * Shows the user's messages in a list that is fetched each time the page becomes visible, and lets
 * the user expand a message and mark it read. getMessageList requests the first 100 messages,
 * copies them into resultBeens (the same list object MyAdapter holds) and notifies the adapter.
 * Tapping a row toggles its body and, for an unread message, calls setItemMsgStatusRead, which
 * updates the server and then the row's dot and the message's status. Both requests show the
 * shared progress dialog and dismiss it on success or error.
 */
package com.mibetia.qds.fragment.message;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.mibetia.qds.R;
import com.mibetia.qds.fragment.help.BaseTitleFragment;
import com.mibetia.qds.protocol.RequestUrl;
import com.mibetia.qds.protocol.bean.MessageListResp;
import com.mibetia.qds.protocol.bean.ResultBooleanResp;
import com.mibetia.qds.protocol.http.GsonRequest;
import com.mibetia.qds.util.Constants;
import com.mibetia.qds.util.DateUtil;
import com.mibetia.qds.util.DialogUtils;
import com.mibetia.qds.util.StringUtils;
import com.mibetia.qds.view.CircleImageView;
import com.mibetia.qds.view.EmptyRecyclerView;
import com.mibetia.qds.view.HrefTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部消息
 */
public class MsgAllFragment extends BaseTitleFragment {

    private EmptyRecyclerView recyclerView;
    private MyAdapter adapter;
    /**
     * Shared by reference with MyAdapter. It is only cleared and refilled, never replaced, so the
     * adapter always sees the current data.
     */
    private List<MessageListResp.ResultBean.UserMessagesBean> resultBeens = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_system_msg, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.rv_msg_system);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Adds 10 px above and below each row, so neighbouring rows sit 20 px apart.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(0, 10, 0, 10);
            }
        });
        adapter = new MyAdapter(getContext(), resultBeens);
        recyclerView.setAdapter(adapter);
        // Registers the layout's empty-state view with the list.
        recyclerView.setEmptyView(view.findViewById(R.id.rv_msg_empty));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads each time the page turns visible, so coming back to it refreshes the messages.
        // Becoming hidden does nothing.
        if (isVisibleToUser){
            getMessageList();
        }
    }

    private void getMessageList() {
        // Only page 1 with size 100 is requested, so at most 100 messages are listed. The user id
        // goes into the path and the access token into the query.
        String url = prefs.getServerUrl() + RequestUrl.USER_MESSAGE + prefs.getUserId()
                + "?access_token=" + prefs.getAccessToken()
                + "&page=1&size=100";
        DialogUtils.showProgressDialog(getContext());
        GsonRequest<MessageListResp> request = new GsonRequest<>(Request.Method.GET, url, MessageListResp.class,
                new Response.Listener<MessageListResp>() {
            @Override
            public void onResponse(MessageListResp response) {
                try {
                    // Dismissed first so the progress dialog closes even if reading the response
                    // below throws.
                    DialogUtils.dismissProgressDialog();
                    if (response.getCode() == 0) {
                        // A non-empty result replaces the whole list. An empty one keeps whatever
                        // was listed before.
                        if (response.getResult().getUserMessages().size() > 0) {
                            resultBeens.clear();
                            resultBeens.addAll(response.getResult().getUserMessages());
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // A failure code shows the server's message only when there is one, and
                        // the list stays as it was.
                        if (!StringUtils.isNullOrEmpty(response.getMessage())) {
                            toast(response.getMessage());
                        }
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error only closes the progress dialog; the list is left unchanged.
                DialogUtils.dismissProgressDialog();
            }
        });
        queue.add(request);
    }

    /**
     * Marks one message read on the server, using the holder and bean captured at tap time. On
     * success the dot is hidden and status is set to 1, so later taps on that message skip this
     * request and rebinding keeps the dot hidden.
     */
    private void setItemMsgStatusRead(final MyAdapter.ViewHolder holder, final MessageListResp.ResultBean.UserMessagesBean messagesBean){
        String url = prefs.getServerUrl() + RequestUrl.USER_READ_MESSAGE + messagesBean.getId()
                + "?access_token=" + prefs.getAccessToken();
        DialogUtils.showProgressDialog(getContext());
        GsonRequest<ResultBooleanResp> request = new GsonRequest<>(Request.Method.GET, url, ResultBooleanResp.class,
                new Response.Listener<ResultBooleanResp>() {
            @Override
            public void onResponse(ResultBooleanResp response) {
                try {
                    DialogUtils.dismissProgressDialog();
                    if (response.getCode() == 0) {
                        // Code 0 with a false result leaves the dot and status unchanged, so the
                        // next tap sends the request again.
                        if (response.isResult()) {
                            holder.imgDot.setVisibility(View.INVISIBLE);
                            messagesBean.setStatus(1);
                        }
                    } else {
                        if (!StringUtils.isNullOrEmpty(response.getMessage())) {
                            toast(response.getMessage());
                        }
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtils.dismissProgressDialog();
            }
        });
        queue.add(request);
    }


    /**
     * Binds messages from the shared list without copying it, so the fragment's clear and addAll
     * appear after notifyDataSetChanged.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private Context context;
        private List<MessageListResp.ResultBean.UserMessagesBean> data;
        public MyAdapter(Context context, List<MessageListResp.ResultBean.UserMessagesBean> data) {
            this.context = context;
            this.data = data;
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private CircleImageView headIcon;
            private TextView tvTime;
            private HrefTextView tvTitle;
            private HrefTextView tvContent;
            private ImageView imgDot;
            private ImageView imgExpand;

            ViewHolder(View itemView) {
                super(itemView);
                headIcon = itemView.findViewById(R.id.msg_sender_icon);
                tvTime = itemView.findViewById(R.id.msg_time);
                tvTitle = itemView.findViewById(R.id.msg_title);
                tvContent = itemView.findViewById(R.id.msg_content);
                imgDot = itemView.findViewById(R.id.item_msg_dot);
                imgExpand = itemView.findViewById(R.id.item_msg_expand);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with no parent, so the layout parameters on the row's XML root are not
            // applied.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_content_msg, null, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            try {
                final MessageListResp.ResultBean.UserMessagesBean resultBean = data.get(position);
                if (resultBean != null) {
                    final Spanned message;
                    final Spanned title;
                    // From API level 24 the text goes through Constants.appendHrefUrl and compact
                    // HTML mode. Older versions parse the raw text with the legacy fromHtml.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        message = Html.fromHtml(Constants.appendHrefUrl(resultBean.getMessage()), Html.FROM_HTML_MODE_COMPACT);
                        title = Html.fromHtml(Constants.appendHrefUrl(resultBean.getTitle()), Html.FROM_HTML_MODE_COMPACT);
                    } else {
                        message = Html.fromHtml(resultBean.getMessage());
                        title = Html.fromHtml(resultBean.getTitle());
                    }
                    holder.tvTitle.setText(title);
                    holder.tvContent.setText(message);
                    holder.tvContent.interceptHyperLink(holder.tvContent);
                    holder.tvTitle.interceptHyperLink(holder.tvTitle);
                    Linkify.addLinks(holder.tvContent, Linkify.WEB_URLS);
                    Linkify.addLinks(holder.tvTitle, Linkify.WEB_URLS);
                    // The time line shows the message type's label, a full-width colon, then the
                    // formatted creation time.
                    holder.tvTime.setText(Constants.getUserMessageType(resultBean.getType()) + "："
                            + DateUtil.getCustomStr(resultBean.getCreateTime()));
                    // A recycled row starts closed, whatever the message shown in it before was.
                    holder.tvContent.setVisibility(View.GONE);
                    holder.imgExpand.setImageResource(R.drawable.ic_drop_normal);
                    // Type 1 messages hide the sender icon and get no click handler and no dot.
                    if (resultBean.getType() == 1) {
                        holder.headIcon.setVisibility(View.GONE);
                        holder.itemView.setOnClickListener(null);
                        holder.imgDot.setVisibility(View.INVISIBLE);
                    } else {
                        holder.headIcon.setVisibility(View.VISIBLE);
                        // The icon is loaded only when a URL is present. Otherwise a pending load
                        // is dropped and the default head is shown.
                        if (!StringUtils.isNullOrEmpty(resultBean.getSenderHeadIcon())) {
                            Glide.with(context).load(resultBean.getSenderHeadIcon()).into(holder.headIcon);
                        } else {
                            Glide.with(context).clear(holder.headIcon);
                            holder.headIcon.setImageResource(R.drawable.ic_head);
                        }
                        // A new listener is set on every bind, so a tap always acts on the message
                        // now shown in this row.
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // A tap toggles the body and swaps the arrow icon. The read
                                // request is sent on any tap, opening or closing, while the status
                                // is 0.
                                if (holder.tvContent.getVisibility() == View.VISIBLE) {
                                    holder.tvContent.setVisibility(View.GONE);
                                    holder.imgExpand.setImageResource(R.drawable.ic_drop_normal);
                                } else {
                                    holder.tvContent.setVisibility(View.VISIBLE);
                                    holder.imgExpand.setImageResource(R.drawable.ic_drop_down);
                                }
                                if (resultBean.getStatus() == 0){
                                    setItemMsgStatusRead(holder, resultBean);
                                }
                            }
                        });
                        // Status 0 marks an unread message and shows the dot; any other status
                        // hides it.
                        if (resultBean.getStatus() == 0) {
                            holder.imgDot.setVisibility(View.VISIBLE);
                        } else {
                            holder.imgDot.setVisibility(View.INVISIBLE);
                        }
                    }
                }

            }catch (Exception e){
                // An exception during binding is only printed, which can leave the row partly
                // bound.
                e.printStackTrace();
            }

        }
    }

    /**
     * Overrides the base fragment's title with fixed text for the messages page.
     */
    @Override
    public CharSequence getTitle() {
        return "全部消息";
    }
}
