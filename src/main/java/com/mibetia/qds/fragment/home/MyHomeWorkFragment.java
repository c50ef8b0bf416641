/*
 * Shows the signed-in user's assigned exams in a list that is filtered by a header menu. When the
 * view is created, the code requests the header menu configuration and builds the filter rows from
 * it. That response then starts the first exam-list request, whose query parameters come from the
 * checked item in each filter row; later menu clicks and each resume repeat that request. Each
 * result replaces the contents of the one list that the fragment and its adapter share, and the
 * adapter redraws. Tapping the status button of an item with status -1 or 1 opens a
 * PaperTreeDialog, and the option chosen there opens either a preview-video screen or one of two
 * web pages.
 */
package com.mibetia.qds.fragment.home;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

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

public class MyHomeWorkFragment extends BaseFragment {
    private EmptyRecyclerView recyclerView;
    /**
     * The adapter holds this same list instance, so the list is changed in place with clear and
     * addAll and is never reassigned; a new list here would leave the adapter drawing the old one.
     */
    private List<PaperTreeBean> paperTreeBeens = new ArrayList<>();
    private HeadMenuLinearLayoutExpand headMenuLinearLayout;
    private MyAdapter adapter;
    /**
     * Created on the first -118811 response and reused afterwards, so repeated responses with that
     * code show a single dialog instead of stacking new ones.
     */
    private AlertDialog payDialog;
    /**
     * Set just before each exam-list request; refreshPaperTree logs the elapsed milliseconds from
     * this value.
     */
    private long startTime = 0;
    /**
     * Holds the first entry of the header data, which the menu is built from.
     */
    private HeadMenuResp.HeadDataBean headDataBean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so LayoutInflater ignores the layout
        // parameters on its root element.
        View view = inflater.inflate(R.layout.fragment_my_homework, null);
        recyclerView = view.findViewById(R.id.rv_my_homework);
        headMenuLinearLayout = view.findViewById(R.id.head_menu);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adds 10 px above and 10 px below every item, so two neighbouring items end up 20
                // px apart.
                outRect.set(0, 10, 0, 10);
            }
        });
        adapter = new MyAdapter(getContext(), paperTreeBeens);
        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(view.findViewById(R.id.rv_msg_empty));
        // No exam-list request is made here directly; the header response builds the filter rows
        // and then requests the list with their current selection.
        getHeadMenu();
        headMenuLinearLayout.setOnMenuItemClickListener(new HeadMenuLinearLayoutExpand.OnMenuItemClickListener() {
            @Override
            public void onClick(List<HeadMenuItemContainerExpand> headMenuItemContainerList) {
                // Every click sends all filter rows, not only the one that changed, so the new
                // query reflects the complete current selection.
                getPaperTreeData(headMenuItemContainerList);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // On the first resume the header response has usually not built any rows yet, so the
            // size check skips the request; on later resumes the list is refetched with the
            // current selection, and any exception is only printed.
            if (headMenuLinearLayout != null && headMenuLinearLayout.getCurMenuItemContainer().size() > 0) {
                getPaperTreeData(headMenuLinearLayout.getCurMenuItemContainer());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getHeadMenu() {
        // The query carries access_token, token, userName and type=1, and only userName is
        // URL-encoded.
        String url = prefs.getServerUrl() + RequestUrl.MY_HEAD_MENU;
        url = url + "?access_token=" + prefs.getAccessToken();
        url = url + "&token=" + prefs.getAppToken();
        url = url + "&userName=" + Uri.encode(prefs.getUserName());
        url = url + "&type=" + 1;
        GsonRequest<StringResultResp> request = new GsonRequest<>(
                Request.Method.GET, url, StringResultResp.class,
                new Response.Listener<StringResultResp>() {
                    @Override
                    public void onResponse(StringResultResp response) {

                        // A null response is ignored, and the empty error listener below means
                        // network failures show nothing to the user.
                        if (response == null) {
                            return;
                        }
                        if (response.getCode() == 0) {
                            String result = response.getResult();
                            if (StringUtils.isNullOrEmpty(result)) {
                                return;
                            }
                            try {
                                // The result is a JSON string nested inside the response. If it
                                // has no "constant" key, JSONObject.get throws, the catch below
                                // prints the error, and neither the menu nor the exam list is
                                // loaded.
                                JSONObject jsonObject = new JSONObject(result);
                                Object constant = jsonObject.get("constant");
                                prefs.setConstant(constant.toString());
                                Gson gson = new Gson();
                                HeadMenuResp headMenuResp = gson.fromJson(result, HeadMenuResp.class);
                                // Only the first header entry is used; when the list is empty the
                                // menu is not built and no exam request follows.
                                if (headMenuResp.getHeadData().size() > 0) {
                                    headDataBean = headMenuResp.getHeadData().get(0);
                                    headMenuLinearLayout.initViewByData(headDataBean);
                                    getPaperTreeData(headMenuLinearLayout.getCurMenuItemContainer());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Any nonzero code shows the server message as a toast, unless that
                            // message is null or empty.
                            if (!StringUtils.isNullOrEmpty(response.getMessage())) {
                                toast(response.getMessage());
                            }

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        queue.add(request);
    }

    /**
     * Builds the exam-list query from the checked item in each filter row and sends it. A row with
     * no checked item adds nothing, and two items with the same childParam name keep only the
     * value from the later row, because the map overwrites earlier entries.
     */
    private void getPaperTreeData(List<HeadMenuItemContainerExpand> headMenuItemContainerList) {
        try {
            Map<String, String> params = new HashMap<>();
            // The progress dialog is shown before the request is built; both the success and the
            // error callback dismiss it.
            DialogUtils.showProgressDialog(getContext(), "正在加载...");
            for (HeadMenuItemContainerExpand container : headMenuItemContainerList) {
                MenuItemTextViewBean menuItemTextViewBean = container.getCheckedMenuItemBean();
                if (menuItemTextViewBean != null) {
                    String value = menuItemTextViewBean.getValue();
                    String childParamName = menuItemTextViewBean.getChildParam();
                    params.put(childParamName, value);
                }
            }
            String url = prefs.getServerUrl() + RequestUrl.MY_EXAM_LIST;
            url = url + "?access_token=" + prefs.getAccessToken();
            url = url + "&token=" + prefs.getAppToken();
            url = url + "&userName=" + Uri.encode(prefs.getUserName());
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Each checked item adds "&name=value" with the value URL-encoded. For example,
                // childParam "k" with value "v" appends "&k=v". HashMap iteration order is
                // unspecified, which does not matter for query parameters.
                url = url + "&" + entry.getKey() + "=" + Uri.encode(entry.getValue());
            }
            // examType=1 always follows the filter parameters.
            url = url + "&examType=1";
            startTime = System.currentTimeMillis();
            GsonRequest<StringResultResp> request = new GsonRequest<>(
                    Request.Method.GET,
                    url,
                    StringResultResp.class,
                    new Response.Listener<StringResultResp>() {
                        @Override
                        public void onResponse(StringResultResp response) {
                            DialogUtils.dismissProgressDialog();
                            if (response == null) {
                                return;
                            }
                            // Code 0 refreshes the list, code -118811 shows the reusable notice
                            // dialog, and any other code shows the server message as a toast.
                            if (response.getCode() == 0) {
                                refreshPaperTree(response);
                            } else if (-118811 == response.getCode()) {
                                if (null == payDialog) {
                                    payDialog = new androidx.appcompat.app.AlertDialog.Builder(getContext()).create();
                                    payDialog.setTitle("提示");
                                    payDialog.setMessage("同学你好！你的学科包已到期，为了不影响你的正常学习，请去电脑端购买学科包，购买完成后您可继续享受服务，谢谢支持");
                                    // The dialog cannot be cancelled, so it closes only through
                                    // its single button.
                                    payDialog.setCancelable(false);
                                    payDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "确定", new DialogInterface.OnClickListener() {
                                        @Override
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
            });
            queue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Parses the result as a JSON array and converts each element into a PaperTreeBean. A null
     * result produces an empty list and clears the screen. If parsing throws before the clear
     * step, the old items stay on screen, because the shared list is only replaced once the whole
     * array has been processed.
     */
    private void refreshPaperTree(StringResultResp response) {
        Log.e("ThirdLaunch", "MY_EXAM_LIST:" + (System.currentTimeMillis() - startTime));
        List<PaperTreeBean> paperTreeList = new ArrayList<>();
        try {
            String result = response.getResult();
            if (result != null) {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // optJSONObject returns null for an element that is not an object; the
                    // toString call then throws, and the catch below leaves the displayed list
                    // unchanged.
                    JSONObject object = jsonArray.optJSONObject(i);
                    paperTreeList.add(createdPaperTree(object.toString()));
                }
            }
            paperTreeBeens.clear();
            paperTreeBeens.addAll(paperTreeList);
            // Redraws every row, because the entire contents of the list have been replaced.
            adapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each array element is serialised again and parsed by Gson; null is returned when parsing
     * fails.
     */
    private PaperTreeBean createdPaperTree(String jsonStr) {
        PaperTreeBean paperTreeBean = null;
        try {
            Gson gson = new Gson();
            paperTreeBean = gson.fromJson(jsonStr, PaperTreeBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return paperTreeBean;
    }

    /**
     * Renders each PaperTreeBean as a card with its title, a detail line, a completion count and a
     * status button. The data list is the fragment's shared instance. Requests in this class use
     * the enclosing fragment's inherited prefs and queue.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private List<PaperTreeBean> data;
        private Context context;

        public MyAdapter(Context context, List<PaperTreeBean> data) {
            this.context = context;
            this.data = data;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rootView;
            // Tablets and phones get separate item layouts, chosen for each new holder.
            if (App.getCtx().isTabletDevice(context)) {
                rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_teacher_release, parent, false);
            } else {
                rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_teacher_release_phone, parent, false);
            }
            return new ViewHolder(rootView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            try {
                final PaperTreeBean paperTreeBean = data.get(position);
                holder.titleTv.setText(paperTreeBean.getLabel());
                StringBuilder builder = new StringBuilder();
                builder.append("发布人：");
                builder.append(paperTreeBean.getCreator());
                builder.append(" 时长:");
                builder.append(paperTreeBean.getExamDurationTime());
                builder.append("分钟");
                builder.append(" 开始:");
                if (!StringUtils.isNullOrEmpty(paperTreeBean.getStartTime())) {
                    builder.append(paperTreeBean.getStartTime());
                }

                builder.append(" 截止:");
                if (!StringUtils.isNullOrEmpty(paperTreeBean.getEndTime())) {
                    builder.append(paperTreeBean.getEndTime());
                }
                holder.detailTv.setText(builder.toString());
                // Shows the number completed over the total, for example 12 and 30 give "12/30".
                holder.totalTv.setText(paperTreeBean.getCompleteNumber() + "/" + paperTreeBean.getTotalNumber());
                // Statuses 0 and 4 use a gray background and gray text, while 1 and -1 use blue
                // with white text; any other value shows blank text on blue.
                switch (paperTreeBean.getStatus()) {
                    case 0:
                        holder.statusBtn.setText("未开始");
                        holder.statusBtn.setBackgroundResource(R.drawable.line_gray);
                        holder.statusBtn.setTextColor(ContextCompat.getColor(context, R.color.tv_85));
                        break;
                    case 1:
                        holder.statusBtn.setText("已交卷");
                        holder.statusBtn.setBackgroundResource(R.drawable.line_blue);
                        holder.statusBtn.setTextColor(ContextCompat.getColor(context, R.color.white));
                        break;
                    case 4:
                        holder.statusBtn.setText("已结束");
                        holder.statusBtn.setBackgroundResource(R.drawable.line_gray);
                        holder.statusBtn.setTextColor(ContextCompat.getColor(context, R.color.tv_85));
                        break;
                    case -1:
                        holder.statusBtn.setText("测验中");
                        holder.statusBtn.setBackgroundResource(R.drawable.line_blue);
                        holder.statusBtn.setTextColor(ContextCompat.getColor(context, R.color.white));
                        break;
                    default:
                        holder.statusBtn.setText("");
                        holder.statusBtn.setBackgroundResource(R.drawable.line_blue);
                        holder.statusBtn.setTextColor(ContextCompat.getColor(context, R.color.white));
                        break;
                }
                // The listener is set again on every bind and captures this position's bean, so a
                // recycled holder always acts on the item it is currently showing.
                holder.statusBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only exams in progress or already submitted open the dialog
                        if (paperTreeBean.getStatus() == -1 || paperTreeBean.getStatus() == 1) {
                            // Opens the dialog in TYPE_SINGLE mode, with null passed as its last
                            // argument.
                            PaperTreeDialog paperTreeDialog = new PaperTreeDialog(context, paperTreeBean, PaperTreeDialog.TYPE_SINGLE, null);
                            paperTreeDialog.setOnPaperDialogItemClickListener(new PaperTreeDialog.OnPaperDialogItemClickListener() {
                                @Override
                                public void onItemClick(int type, PaperTreeBean paperTreeBean) {
                                    // The paperTreeBean used here is the parameter passed by the
                                    // dialog, which shadows the bean captured from the bound row.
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

        private void jumpActivityByType(int type, PaperTreeBean paperTreeBean, String paperId) {
            // Type values other than the three cases below do nothing. The URLs are built from the
            // bean's own id or answer record id.
            switch (type) {
                case PaperTreeDialog.TYPE_PREVIEW_VIDEO://看视频
                    getPreviewVideoUrl(paperTreeBean.getLabel(), paperTreeBean.getId());
                    break;
                case PaperTreeDialog.TYPE_TEACHER_ALL:
                    Intent answerSheet = new Intent(context, WebChildActivity.class);
                    // With server URL S and id 7, this produces
                    // "S/mooc/paper/answerpad/7?type=1&mode=1".
                    String url = Prefs.getPrefs().getServerUrl() + "/mooc/paper/answerpad/" + paperTreeBean.getId() + "?type=1&mode=1";
                    answerSheet.putExtra(WebChildActivity.KEY_URL, url);
                    context.startActivity(answerSheet);
                    break;
                case PaperTreeDialog.TYPE_TEACHER_WATCH:
                    Intent ansIntent = new Intent(context, WebChildActivity.class);
                    String serverUrl = Prefs.getPrefs().getServerUrl();
                    String id = paperTreeBean.getAnswerRecordId();
                    // An item with no answer record id shows a toast and returns without starting
                    // any activity.
                    if (StringUtils.isNullOrEmpty(id)) {
                        Toast.makeText(context, "未参与答题", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    ansIntent.putExtra(WebChildActivity.KEY_URL, serverUrl + "/mooc/paper/marking_pad/" + id + "?type=1");
                    context.startActivity(ansIntent);
                    break;
            }
        }

        private void getPreviewVideoUrl(String title, String paperId) {
            // The paper id is appended directly to the path without encoding; the query adds
            // token, the encoded userName and access_token.
            String url = prefs.getServerUrl() + RequestUrl.GET_PREVIEW_VIDEO + paperId + "?token=" + prefs.getAppToken() + "&userName=" + Uri.encode(prefs.getUserName());
            url = url + "&access_token=" + prefs.getAccessToken();
            GsonRequest<QuestionVideoResp> request = new GsonRequest<>(
                    Request.Method.GET, url, QuestionVideoResp.class,
                    new Response.Listener<QuestionVideoResp>() {
                        @Override
                        public void onResponse(QuestionVideoResp response) {
                            // A null response is ignored, and the empty error listener below means
                            // network failures show nothing to the user.
                            if (response == null) {
                                return;
                            }
                            if (response.getCode() == 0) {
                                Intent intent = new Intent(context, QuestionVideoRecycleViewActivity.class);
                                // The whole response is passed as an extra, which compiles only
                                // because QuestionVideoResp is Serializable or Parcelable.
                                intent.putExtra("KEY_VIDEO_BEAN", response);
                                intent.putExtra("KEY_TITLE", title);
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
            });
            queue.add(request);
        }

        @Override
        public int getItemCount() {
            // Reads the shared list, so the count always matches what refreshPaperTree last
            // stored.
            return data.size();
        }

        /**
         * Looks up the four views once for each inflated row, so binding does not need to search
         * the view tree again.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            private TextView titleTv;
            private TextView detailTv;
            private TextView totalTv;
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
