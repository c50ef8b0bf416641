/*
 * Shows the user's system announcements as an expandable list and marks each one read on the
 * server when it is opened. Whenever the fragment is shown to the user, getMessageList fetches up
 * to 100 messages of type 1 and refills resultBeens, the one list the fragment and MyAdapter
 * share, then tells the adapter to redraw. Each row starts collapsed, and a tap toggles its body.
 * If the message's status is still 0, the tap also calls setItemMsgStatusRead, which hides the
 * row's unread dot and sets the status to 1 once the server confirms. Both requests go through the
 * inherited queue and show the shared progress dialog until they answer.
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

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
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

public class MsgSystemFragment extends BaseTitleFragment {
    private EmptyRecyclerView recyclerView;
    /**
     * The adapter keeps a reference to this same list, not a copy, so getMessageList changes the
     * rows by clearing and refilling it and must then notify the adapter.
     */
    private List<MessageListResp.ResultBean.UserMessagesBean> resultBeens = new ArrayList<>();
    private MyAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_system_msg, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.rv_msg_system);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Gives every row 15 pixels above and below, so two neighbouring rows sit 30 pixels apart;
        // the values are raw pixels and do not scale with screen density.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(0, 15, 0, 15);
            }
        });
        adapter = new MyAdapter(getContext(), resultBeens);
        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(view.findViewById(R.id.rv_msg_empty));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each call with true starts a fresh request, so the list is reloaded every time the page
        // is shown to the user again, not only the first time.
        if (isVisibleToUser) {
            getMessageList();//系统公告msgType：1
        }
    }

    /**
     * 系统公告msgType：1
     */

    private void getMessageList() {
        // For user 42 the URL is the server address, then
        // userMessage/user/42?access_token=…&page=1&size=100&type=1; only the first page is
        // requested, so at most 100 announcements are shown.
        String url = prefs.getServerUrl() + RequestUrl.USER_MESSAGE + prefs.getUserId();
        url += "?access_token=" + prefs.getAccessToken();
        url += "&page=1";
        url += "&size=100";
        url += "&type=1";//1系统公告
        DialogUtils.showProgressDialog(getContext());
        queue.add(new GsonRequest<>(
                Request.Method.GET,
                url,
                MessageListResp.class,
                new Response.Listener<MessageListResp>() {
                    @Override
                    public void onResponse(MessageListResp response) {
                        try {
                            DialogUtils.dismissProgressDialog();
                            // Code 0 means success; any other code shows the server's message as a
                            // toast if it has one. Only a non-empty list replaces the rows, so an
                            // empty result leaves the rows already shown in place.
                            if (response.getCode() == 0) {
                                if (response.getResult().getUserMessages().size() > 0) {
                                    resultBeens.clear();
                                    resultBeens.addAll(response.getResult().getUserMessages());
                                    adapter.notifyDataSetChanged();
                                }
                            } else if (!StringUtils.isNullOrEmpty(response.getMessage())) {
                                toast(response.getMessage());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or parse failure only the dialog is closed, with no
                        // message, and the list stays as it was.
                        DialogUtils.dismissProgressDialog();
                    }
                }));
    }

    /**
     * 设置item已读
     */
    private void setItemMsgStatusRead(final MyAdapter.ViewHolder holder, final MessageListResp.ResultBean.UserMessagesBean messagesBean) {
        String url = prefs.getServerUrl() + RequestUrl.USER_READ_MESSAGE + messagesBean.getId();
        url += "?access_token=" + prefs.getAccessToken();
        DialogUtils.showProgressDialog(getContext());
        queue.add(new GsonRequest<>(
                Request.Method.GET,
                url,
                ResultBooleanResp.class,
                new Response.Listener<ResultBooleanResp>() {
                    @Override
                    public void onResponse(ResultBooleanResp response) {
                        try {
                            DialogUtils.dismissProgressDialog();
                            // The row changes only when the code is 0 and the result is true. The
                            // dot is then hidden on the holder passed in, and the bean's status
                            // becomes 1, so later taps and binds of this message do not ask again.
                            if (response.getCode() == 0) {
                                if (response.isResult()) {
                                    holder.imgDot.setVisibility(View.INVISIBLE);
                                    messagesBean.setStatus(1);
                                }
                            } else if (!StringUtils.isNullOrEmpty(response.getMessage())) {
                                toast(response.getMessage());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request leaves the dot visible and the status at 0, so the next
                        // tap on the row sends the read request again.
                        DialogUtils.dismissProgressDialog();
                    }
                }));
    }

    @Override
    public CharSequence getTitle() {
        return "系统公告";
    }

    /**
     * Binds each UserMessagesBean to an item_content_msg row, reading straight from the fragment's
     * list, so the row count follows every change made to it.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private Context context;
        private List<MessageListResp.ResultBean.UserMessagesBean> data;

        public MyAdapter(Context context, List<MessageListResp.ResultBean.UserMessagesBean> data) {
            this.context = context;
            this.data = data;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_content_msg, null, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            try {
                final MessageListResp.ResultBean.UserMessagesBean resultBean = data.get(position);
                if (resultBean != null) {
                    Spanned spanned_msg, spanned_title;
                    // From API 24 the message and title are first passed through
                    // Constants.appendHrefUrl and parsed in compact mode, which separates block
                    // elements with single line breaks; older versions parse the raw text without
                    // that helper.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        spanned_msg = Html.fromHtml(Constants.appendHrefUrl(resultBean.getMessage()), Html.FROM_HTML_MODE_COMPACT);
                        spanned_title = Html.fromHtml(Constants.appendHrefUrl(resultBean.getTitle()), Html.FROM_HTML_MODE_COMPACT);
                    } else {
                        spanned_msg = Html.fromHtml(resultBean.getMessage());
                        spanned_title = Html.fromHtml(resultBean.getTitle());
                    }
                    holder.tvTitle.setText(spanned_title);
                    holder.tvContent.setText(spanned_msg);
                    /**android:autoLink="web"效果相同*/
                    holder.tvContent.interceptHyperLink(holder.tvContent);
                    holder.tvTitle.interceptHyperLink(holder.tvTitle);
                    // Linkify runs after setText because it works on the text the view already
                    // holds, turning plain web addresses in it into links.
                    Linkify.addLinks(holder.tvContent, Linkify.WEB_URLS);
                    Linkify.addLinks(holder.tvTitle, Linkify.WEB_URLS);

                    // The time line is the label from Constants.getUserMessageType, a full-width
                    // colon, then the create time formatted by DateUtil.getCustomStr.
                    holder.tvTime.setText(Constants.getUserMessageType(resultBean.getType()) + "：" + DateUtil.getCustomStr(resultBean.getCreateTime()));
                    // These rows have no sender, so the avatar is always removed from the layout.
                    holder.headIcon.setVisibility(View.GONE);
                    // A recycled row starts closed, whatever the message shown in it before was.
                    holder.tvContent.setVisibility(View.GONE);
                    holder.imgExpand.setImageResource(R.drawable.ic_drop_normal);
                    // A new listener is set on every bind, capturing the current holder and bean,
                    // so a recycled row never acts on the message it showed before.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (holder.tvContent.getVisibility() == View.VISIBLE) {
                                holder.tvContent.setVisibility(View.GONE);
                                holder.imgExpand.setImageResource(R.drawable.ic_drop_normal);
                            } else {
                                holder.tvContent.setVisibility(View.VISIBLE);
                                holder.imgExpand.setImageResource(R.drawable.ic_drop_down);
                            }
                            // The status is read at tap time, so once a confirmed read has set it
                            // to 1, further taps only expand or collapse.
                            if (resultBean.getStatus() == 0)
                                setItemMsgStatusRead(holder, resultBean);
                        }
                    });
                    // INVISIBLE rather than GONE keeps the dot's space, so read and unread rows
                    // line up the same.
                    if (resultBean.getStatus() == 0) {//0：未阅读 1:已阅读
                        holder.imgDot.setVisibility(View.VISIBLE);
                    } else {
                        holder.imgDot.setVisibility(View.INVISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        /**
         * Looks each view up once when the holder is created, so binding does not search the row
         * again.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            private CircleImageView headIcon;
            private TextView tvTime;
            private HrefTextView tvTitle, tvContent;
            private ImageView imgDot, imgExpand;

            ViewHolder(View view) {
                super(view);
                headIcon = view.findViewById(R.id.msg_sender_icon);
                tvTime = view.findViewById(R.id.msg_time);
                tvTitle = view.findViewById(R.id.msg_title);
                tvContent = view.findViewById(R.id.msg_content);
                imgDot = view.findViewById(R.id.item_msg_dot);
                imgExpand = view.findViewById(R.id.item_msg_expand);
            }
        }
    }
}
