/*
 * Shows the user's exam list: a filter header whose menu comes from the server, and below it a
 * RecyclerView of papers that match the chosen filters. onViewCreated attaches the adapter to the
 * shared paperTreeBeens list and calls getHeadMenu. Its response builds the header and triggers
 * getPaperTreeData, which also runs on every header click and on each onResume. getPaperTreeData
 * turns each header container's checked item into a query parameter, and refreshPaperTree replaces
 * the list's contents in place, so the adapter, which holds the same list object, sees the new
 * rows. Tapping a row's status button opens a PaperTreeDialog, and MyAdapter routes the chosen
 * item to a web page, a preview-video request or nothing.
 */
package com.mibetia.qds.fragment.home;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mibetia.qds.R;
import com.mibetia.qds.activity.QuestionVideoRecycleViewActivity;
import com.mibetia.qds.base.App;
import com.mibetia.qds.base.BaseFragment;
import com.mibetia.qds.fragment.learn.PaperTreeDialog;
import com.mibetia.qds.protocol.RequestUrl;
import com.mibetia.qds.protocol.bean.HeadMenuResp;
import com.mibetia.qds.protocol.bean.MenuItemTextViewBean;
import com.mibetia.qds.protocol.bean.PaperTreeBean;
import com.mibetia.qds.protocol.bean.QuestionVideoResp;
import com.mibetia.qds.protocol.bean.StringResultResp;
import com.mibetia.qds.protocol.http.GsonRequest;
import com.mibetia.qds.util.DialogUtils;
import com.mibetia.qds.util.Prefs;
import com.mibetia.qds.util.StringUtils;
import com.mibetia.qds.view.EmptyRecyclerView;
import com.mibetia.qds.view.HeadMenuItemContainerExpand;
import com.mibetia.qds.view.HeadMenuLinearLayoutExpand;
import com.mibetia.qds.web.WebChildActivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyExaminationFragment extends BaseFragment {
    private EmptyRecyclerView recyclerView;

    private HeadMenuLinearLayoutExpand headMenuLinearLayout;
    private HeadMenuResp.HeadDataBean headDataBean;
    /**
     * Backing list shared by reference with MyAdapter. refreshPaperTree changes it in place, so
     * assigning a new list to this field would leave the adapter showing the old rows.
     */
    private List<PaperTreeBean> paperTreeBeens = new ArrayList<>();
    private MyAdapter adapter;
    /**
     * Built on the first response with the special error code and then kept. Later responses with
     * that code reshow the same dialog, and only when it is not already visible, so dialogs never
     * stack.
     */
    private AlertDialog payDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_examination, null);
        // Views are cached in fields because onViewCreated, the network callbacks and onResume all
        // use them later.
        recyclerView = view.findViewById(R.id.rv_my_examination);
        headMenuLinearLayout = view.findViewById(R.id.head_menu);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adds 10 pixels above and below every item, so two neighbouring rows end up 20
                // pixels apart.
                outRect.set(0, 10, 0, 10);
            }
        });

        // The adapter is created and attached before getHeadMenu is called, so the list request it
        // starts can always reach adapter.notifyDataSetChanged.
        adapter = new MyAdapter(getContext(), paperTreeBeens);
        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(view.findViewById(R.id.rv_msg_empty));

        getHeadMenu();

        // Each header selection re-queries the list using the container list the header passes in,
        // with every container's checked item as a filter.
        headMenuLinearLayout.setOnMenuItemClickListener(new HeadMenuLinearLayoutExpand.OnMenuItemClickListener() {
            @Override
            public void onClick(List<HeadMenuItemContainerExpand> headMenuItemContainers) {
                getPaperTreeData(headMenuItemContainers);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Re-queries only when the header already has containers, so returning to the screen
            // refreshes the rows with the current filters. Any exception, such as one from a
            // header not yet built, is printed and swallowed so onResume still completes.
            if (headMenuLinearLayout != null && headMenuLinearLayout.getCurMenuItemContainer().size() > 0) {
                getPaperTreeData(headMenuLinearLayout.getCurMenuItemContainer());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getHeadMenu() {
        String baseUrl;
        baseUrl = prefs.getServerUrl() + RequestUrl.MY_HEAD_MENU;
        // Every request here carries the access token, the app token and the URL-encoded user
        // name, all read from the inherited prefs. This one also adds type=2.
        String url = baseUrl + "?access_token=" + prefs.getAccessToken()
                + "&token=" + prefs.getAppToken()
                + "&userName=" + Uri.encode(prefs.getUserName());
        url += "&type=2";
        queue.add(new GsonRequest<StringResultResp>(Request.Method.GET, url, StringResultResp.class, new Response.Listener<StringResultResp>() {
            @Override
            public void onResponse(StringResultResp response) {
                if (response == null) return;
                if (response.getCode() == 0) {
                    String result = response.getResult();
                    if (StringUtils.isNullOrEmpty(result)) return;
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // The 'constant' value is saved to prefs before the menu is parsed. If the
                        // result has no such key, JSONObject.get throws, and the catch below skips
                        // the whole header setup.
                        prefs.setConstant(jsonObject.get("constant").toString());
                        Gson gson = new Gson();
                        HeadMenuResp headMenuResp = gson.fromJson(result, HeadMenuResp.class);
                        // Only the first head-data entry is used. With an empty list the header
                        // stays unbuilt and no exam list is requested.
                        if (headMenuResp.getHeadData().size() > 0) {
                            headDataBean = headMenuResp.getHeadData().get(0);
                            headMenuLinearLayout.initViewByData(headDataBean);
                            // Loads the exam list as soon as the header is built, using whatever
                            // items the header reports as checked by default.
                            getPaperTreeData(headMenuLinearLayout.getCurMenuItemContainer());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A non-zero code shows the server message as a toast, but only when that
                    // message is non-empty.
                    if (!StringUtils.isNullOrEmpty(response.getMessage())) {
                        toast(response.getMessage());
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }));
    }

    /**
     * Builds a query from the checked item of each header container and requests the exam list.
     * The loading dialog shown first is dismissed in both the success and the error callback. A
     * container with no checked item adds no parameter. Two containers that share a child
     * parameter name keep only the later value, because the map overwrites by key.
     */
    private void getPaperTreeData(List<HeadMenuItemContainerExpand> headMenuItemContainers) {
        try {
            Map<String, String> params = new HashMap<>();
            DialogUtils.showProgressDialog(getContext(), "正在加载...");
            for (HeadMenuItemContainerExpand itemContainer : headMenuItemContainers) {
                MenuItemTextViewBean menuItemContBean = itemContainer.getCheckedMenuItemBean();
                if (menuItemContBean != null) {
                    String value = menuItemContBean.getValue();
                    params.put(menuItemContBean.getChildParam(), value);
                }
            }
            String baseUrl;
            baseUrl = prefs.getServerUrl() + RequestUrl.MY_EXAM_LIST;
            String url = baseUrl + "?access_token=" + prefs.getAccessToken()
                    + "&token=" + prefs.getAppToken()
                    + "&userName=" + Uri.encode(prefs.getUserName());
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Filters are appended URL-encoded, in HashMap iteration order, so their order in
                // the URL is not fixed.
                url += "&" + entry.getKey() + "=" + Uri.encode(entry.getValue());
            }

            // For example, a single container with child param 'subject' checked at value 'math'
            // yields ...?access_token=..&token=..&userName=..&subject=math&examType=2.
            url += "&examType=2";

            queue.add(new GsonRequest<StringResultResp>(Request.Method.GET, url, StringResultResp.class, new Response.Listener<StringResultResp>() {
                @Override
                public void onResponse(StringResultResp response) {
                    DialogUtils.dismissProgressDialog();
                    if (response == null) return;

                    if (response.getCode() == 0) {
                        refreshPaperTree(response);
                    } else if (-118811 == response.getCode()) {
                        if (payDialog == null) {
                            payDialog = new AlertDialog.Builder(getContext()).create();
                            payDialog.setTitle("提示");
                            payDialog.setMessage("同学你好！你的学科包已到期，为了不影响你的正常学习，请去电脑端购买学科包，购买完成后您可继续享受服务，谢谢支持！");
                            // Not cancellable, so back presses and taps outside do not close it;
                            // only the button does.
                            payDialog.setCancelable(false);
                            payDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "确定",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            payDialog.show();
                        } else if (!payDialog.isShowing()) {
                            payDialog.show();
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

    /**
     * Parses the result as a JSON array into a fresh list and only then swaps it into
     * paperTreeBeens. Any exception during parsing therefore leaves the rows already shown
     * untouched. A null result clears the list, leaving the adapter with no items.
     */
    private void refreshPaperTree(StringResultResp response) {
        List<PaperTreeBean> paperTreeBeanList = new ArrayList<>();
        try {
            String result = response.getResult();
            if (result != null) {
                JSONArray array = new JSONArray(result);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.optJSONObject(i);
                    PaperTreeBean paperTreeBean = createdPaperTree(jsonObject.toString());

                    paperTreeBeanList.add(paperTreeBean);
                }
            }
            paperTreeBeens.clear();
            paperTreeBeens.addAll(paperTreeBeanList);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when Gson throws on the given JSON, and the parsed bean otherwise.
     */
    private PaperTreeBean createdPaperTree(String json) {
        PaperTreeBean paperTreeBean = null;
        try {
            Gson gson = new Gson();
            paperTreeBean = gson.fromJson(json, PaperTreeBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return paperTreeBean;
    }

    /**
     * Inner class, so its methods use the fragment's prefs and queue directly. It reads rows
     * straight from the list it was given, which is the fragment's paperTreeBeens.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private Context context;
        private List<PaperTreeBean> data;

        public MyAdapter(Context context, List<PaperTreeBean> data) {
            this.context = context;
            this.data = data;
        }

        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView;
            // The tablet or phone layout is chosen for each new holder. Both layouts must define
            // the four ids that ViewHolder looks up.
            if (App.getCtx().isTabletDevice(context)) {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_teacher_release, parent, false);
            } else {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_teacher_release_phone, parent, false);
            }

            return new MyAdapter.ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyAdapter.ViewHolder holder, int position) {
            try {
                final PaperTreeBean paperTreeBean = data.get(position);
                holder.titleTv.setText(paperTreeBean.getLabel());

                // Builds one detail line. For example, creator A, a duration of 45, start time S
                // and no end time give '发布人：A 时长:45分钟 开始:S 截止:'. A missing time keeps its label
                // with nothing after it.
                StringBuilder tvDetailContent = new StringBuilder();
                tvDetailContent.append("发布人：");
                tvDetailContent.append(paperTreeBean.getCreator());
                tvDetailContent.append(" 时长:");
                tvDetailContent.append(paperTreeBean.getExamDurationTime());
                tvDetailContent.append("分钟");
                tvDetailContent.append(" 开始:");
                if (!StringUtils.isNullOrEmpty(paperTreeBean.getStartTime()))
                    tvDetailContent.append(paperTreeBean.getStartTime());
                tvDetailContent.append(" 截止:");
                if (!StringUtils.isNullOrEmpty(paperTreeBean.getEndTime()))
                    tvDetailContent.append(paperTreeBean.getEndTime());
                holder.detailTv.setText(tvDetailContent.toString());
                // Shows progress as complete over total; for example, 12 of 30 gives '12/30'.
                holder.totalTv.setText(paperTreeBean.getCompleteNumber() + "/" + paperTreeBean.getTotalNumber());
                // Grey background with the tv_85 colour is the default. Statuses -1 and 1, and any
                // value not listed, switch to blue with white text. Statuses 0 and 4 keep the grey
                // default.
                int bgResource = R.drawable.line_gray;
                int txtColorId = R.color.tv_85;
                switch (paperTreeBean.getStatus()) {
                    case -1:
                        bgResource = R.drawable.line_blue;
                        txtColorId = R.color.white;
                        holder.statusBtn.setText("测验中");
                        break;
                    case 0:
                        holder.statusBtn.setText("未开始");
                        break;
                    case 1:
                        bgResource = R.drawable.line_blue;
                        txtColorId = R.color.white;
                        holder.statusBtn.setText("已交卷");
                        break;
                    case 4:
                        holder.statusBtn.setText("已结束");
                        break;
                    default:
                        bgResource = R.drawable.line_blue;
                        txtColorId = R.color.white;
                        holder.statusBtn.setText("");
                        break;
                }

                // Background, text colour and click listener are set again on every bind, because
                // a recycled holder may previously have shown a row with another status.
                holder.statusBtn.setBackgroundResource(bgResource);
                holder.statusBtn.setTextColor(ContextCompat.getColor(context, txtColorId));
                holder.statusBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only statuses -1 and 1 open the dialog; taps on rows with any other
                        // status do nothing.
                        if (paperTreeBean.getStatus() == -1 || paperTreeBean.getStatus() == 1) {
                            final PaperTreeDialog paperTreeDialog = new PaperTreeDialog(context, paperTreeBean, PaperTreeDialog.TYPE_SINGLE, null);
                            paperTreeDialog.setOnPaperDialogItemClickListener(new PaperTreeDialog.OnPaperDialogItemClickListener() {
                                @Override
                                public void onItemClick(int type, PaperTreeBean paperTreeBean) {
                                    // The bean passed in by the dialog shadows the row's bean
                                    // here, and its id is what the routing below uses.
                                    jumpActivityByType(type, paperTreeBean, paperTreeBean.getId());
                                    paperTreeDialog.dismiss();
                                }
                            });
                            paperTreeDialog.show();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void jumpActivityByType(int itemType, final PaperTreeBean paperTreeBean, String id) {
            switch (itemType) {
                // These three dialog choices are accepted but start nothing.
                case PaperTreeDialog.TYPE_SINGLE:
                case PaperTreeDialog.TYPE_ALL:
                case PaperTreeDialog.TYPE_WATCH:
                    break;
                case PaperTreeDialog.TYPE_PREVIEW_VIDEO:
                    getPreviewVideoUrl(paperTreeBean.getLabel(), paperTreeBean.getId());
                    break;
                case PaperTreeDialog.TYPE_TEACHER_ALL:
                    Intent intent = new Intent(context, WebChildActivity.class);
                    // For example, server S and paper id 7 give
                    // S/mooc/paper/answerpad/7?type=1&mode=1, which opens in WebChildActivity.
                    String url = Prefs.getPrefs().getServerUrl() + "/mooc/paper/answerpad/" + paperTreeBean.getId() + "?type=1&mode=1";
                    intent.putExtra(WebChildActivity.KEY_URL, url);
                    context.startActivity(intent);
                    break;
                case PaperTreeDialog.TYPE_TEACHER_WATCH:
                    Intent markingIntent = new Intent(context, WebChildActivity.class);
                    String serverUrl = Prefs.getPrefs().getServerUrl();
                    String type = "type=1";
                    // The marking page needs an answer record id. Without one, the user gets a
                    // short toast and no screen opens.
                    if (StringUtils.isNullOrEmpty(paperTreeBean.getAnswerRecordId())) {
                        Toast.makeText(context, "未参与答题", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        markingIntent.putExtra(WebChildActivity.KEY_URL, serverUrl + "/mooc/paper/marking_pad/" + paperTreeBean.getAnswerRecordId() + "?" + type);
                    }
                    context.startActivity(markingIntent);

                    break;
            }
        }

        /**
         * Requests the preview video for one paper. On code 0 it opens
         * QuestionVideoRecycleViewActivity, passing the whole response and the title received as
         * parent. Other codes toast any non-empty message, and network errors show nothing.
         */
        private void getPreviewVideoUrl(String parent, String serverId) {
            String baseUrl;
            // serverId is appended straight onto the path, without encoding, before the query
            // string.
            baseUrl = prefs.getServerUrl() + RequestUrl.GET_PREVIEW_VIDEO + serverId;
            String url = baseUrl + "?token=" + prefs.getAppToken()
                    + "&userName=" + Uri.encode(prefs.getUserName());
            url += "&access_token=" + prefs.getAccessToken();

            queue.add(new GsonRequest<QuestionVideoResp>(Request.Method.GET, url, QuestionVideoResp.class, new Response.Listener<QuestionVideoResp>() {
                @Override
                public void onResponse(QuestionVideoResp response) {
                    if (response == null) return;
                    if (response.getCode() == 0) {
                        Intent intent = new Intent(context, QuestionVideoRecycleViewActivity.class);
                        // Passing the response object as an extra requires QuestionVideoResp to be
                        // Serializable or Parcelable, because the intent carries it to another
                        // activity.
                        intent.putExtra("KEY_VIDEO_BEAN", response);
                        intent.putExtra("KEY_TITLE", parent);
                        context.startActivity(intent);
                    } else {
                        if (!StringUtils.isNullOrEmpty(response.getMessage())) {
                            Toast.makeText(context, response.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }));
        }

        @Override
        public int getItemCount() {
            // Counts the shared list, so the count reflects refreshPaperTree's in-place
            // replacement once notifyDataSetChanged runs.
            return data.size();
        }

        /**
         * Looks up the four child views once per inflated item, so binding can reuse them without
         * searching the layout again.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            private TextView titleTv, detailTv, totalTv;
            private Button statusBtn;

            public ViewHolder(View itemView) {
                super(itemView);
                titleTv = itemView.findViewById(R.id.item_teacher_title_tv);
                detailTv = itemView.findViewById(R.id.item_teacher_detail_tv);
                totalTv = itemView.findViewById(R.id.item_teacher_total_tv);
                statusBtn = itemView.findViewById(R.id.item_teacher_status_btn);
            }
        }
    }

}
