/*
 * Lists the members of one class, filters them as the user types, and opens a chat with a tapped
 * member. onCreate reads the class id and title from the intent, then wires the list, the search
 * box and its clear button. When the id is present, getClassroomPerson loads the members into the
 * list given to the adapter and caches each member's name and head icon in the app-wide user map.
 * Tapping a member runs checkOrRegisterInEM, which asks the server to check the sender and
 * receiver, then either opens EaseChatActivity at once or starts a chat client login. After a
 * login, onEMLoginEvent opens the chat when the result event arrives.
 */
package com.mibetia.qds.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mibetia.qds.R;
import com.mibetia.qds.adapter.AddedClassDetailAdapter;
import com.mibetia.qds.base.App;
import com.mibetia.qds.base.BaseActivity;
import com.mibetia.qds.protocol.RequestUrl;
import com.mibetia.qds.protocol.bean.CheckEMUserRegisterResp;
import com.mibetia.qds.protocol.bean.ClassroomUserResp;
import com.mibetia.qds.protocol.bean.EMUser;
import com.mibetia.qds.protocol.bean.UserAvatorResp;
import com.mibetia.qds.protocol.event.EMLoginEvent;
import com.mibetia.qds.protocol.http.GsonRequest;
import com.mibetia.qds.util.DialogUtils;
import com.mibetia.qds.util.EMClientUtil;
import com.mibetia.qds.util.SoftKeyboardUtil;
import com.mibetia.qds.util.StringUtils;
import com.mibetia.qds.view.CustomToolbar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddedClassDetailActivity extends BaseActivity {
    /**
     * Intent extras: the id of the class whose members are loaded, and the toolbar title.
     * KEY_TITLE is also used for the member name passed on to the chat screen.
     */
    public static final String KEY_CLASSROOM_ID = "KEY_CLASSROOM_ID";
    public static final String KEY_TITLE = "KEY_TITLE";
    private AddedClassDetailAdapter adapter;
    /**
     * Handed to the adapter at construction; getClassroomPerson clears and refills this same list,
     * then calls notifyDataSetChanged.
     */
    private List<ClassroomUserResp.ResultBean.UserListBean> resultBeanList = new ArrayList<>();
    private String classroomId;
    /**
     * Member tapped last; onEMLoginEvent reads it to choose whom to chat with once a login
     * finishes.
     */
    private ClassroomUserResp.ResultBean.UserListBean userListBean;
    private ImageButton clearSearch;
    private EditText query;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_added_class_detail);
        CustomToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getIntent().getStringExtra(KEY_TITLE));
        toolbar.setOnToolbarClickListener(new CustomToolbar.OnToolbarClickListener() {
            @Override
            public void onClickLeft() {
                AddedClassDetailActivity.this.finish();
            }
        });
        // When this is null or empty, the check at the end of onCreate shows a toast and skips
        // loading, so the list stays empty.
        classroomId = getIntent().getStringExtra(KEY_CLASSROOM_ID);
        RecyclerView rvClassStudent = findViewById(R.id.rv_class_student);
        adapter = new AddedClassDetailAdapter(this, resultBeanList);
        rvClassStudent.setLayoutManager(new LinearLayoutManager(this));
        rvClassStudent.setAdapter(adapter);
        adapter.setOnClassItemClickListener(new AddedClassDetailAdapter.OnItemClickListener<ClassroomUserResp.ResultBean.UserListBean>() {
            @Override
            public void onItemClick(int position, ClassroomUserResp.ResultBean.UserListBean item) {
                // 同学聊天,如果还没注册环信,需要注册
                checkOrRegisterInEM(item);
                // The check request is asynchronous, so this assignment happens before any
                // response or login event. onEMLoginEvent opens the chat with the member tapped last.
                userListBean = item;
            }
        });
        query = findViewById(R.id.query);
        clearSearch = findViewById(R.id.search_clear);
        query.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change re-filters through the adapter's Filter; the clear button is
                // visible only while the box holds text.
                adapter.getFilter().filter(s);
                if (s.length() > 0) {
                    clearSearch.setVisibility(View.VISIBLE);
                } else {
                    clearSearch.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        clearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with an empty sequence, which re-filters
                // and hides this button again.
                query.getText().clear();
                SoftKeyboardUtil.hideSoftKeyboard(AddedClassDetailActivity.this);
            }
        });
        if (StringUtils.isNullOrEmpty(classroomId)) {
            toast("班级Id为空！");
            return;
        }
        getClassroomPerson();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so a login event posted while the activity is stopped
        // does not reach onEMLoginEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEMLoginEvent(EMLoginEvent event) {
        // A code of 0 is treated as a successful login. The progress dialog from
        // checkOrRegisterInEM is dismissed in both branches.
        DialogUtils.dismissProgressDialog();
        if (event.getCode() == 0) {
            // If no member has been tapped, a successful login opens nothing.
            if (userListBean != null) {
                Intent intent = new Intent(AddedClassDetailActivity.this, EaseChatActivity.class);
                // Same extras as the direct path in checkOrRegisterInEM: chat type 1, the member's
                // id, and the member's name under KEY_TITLE.
                intent.putExtra("chatType", 1);
                intent.putExtra("userId", userListBean.getId());
                intent.putExtra(KEY_TITLE, userListBean.getUserName());
                startActivity(intent);
            }
        } else {
            toast("环信登录失败！");
        }
    }

    /**
     * 判断被选中同学是否已经注册环信,注册后登录进行聊天
     *
     * @param member 被选中的同学
     */
    private void checkOrRegisterInEM(final ClassroomUserResp.ResultBean.UserListBean member) {
        String requestPath = RequestUrl.EM_CHECK_REGISTER_USER;
        // The query string carries the token, the user's name and both ids; user U tapping member
        // M sends sendUserId=U and receiveUserId=M.
        String url = prefs.getServerUrl() + requestPath + "?access_token=" + prefs.getAccessToken()
                + "&userName=" + prefs.getUserName();
        url = url + "&sendUserId=" + prefs.getUserId();
        url = url + "&receiveUserId=" + member.getId();
        // Dismissed by the response and error callbacks below, and shown again if a login starts.
        DialogUtils.showProgressDialog(this);
        queue.add(new GsonRequest<>(Request.Method.GET, url, CheckEMUserRegisterResp.class, new Response.Listener<CheckEMUserRegisterResp>() {
            @Override
            public void onResponse(CheckEMUserRegisterResp response) {
                DialogUtils.dismissProgressDialog();
                if (response.getCode() == 0) {
                    List<EMUser> result = response.getResult();
                    // 结果须含两个用户,取第一个的账号登录环信
                    if (result != null && result.size() == 2) {
                        // A null result or any other size skips this block, leaving the dialog
                        // dismissed and no chat opened.
                        EMUser user = result.get(0);
                        // 如果已经登录,直接跳转聊天页面
                        if (App.getCtx().isLoginEmClient()) {
                            // This path uses the member captured by the callback, not
                            // userListBean.
                            Intent intent = new Intent(AddedClassDetailActivity.this, EaseChatActivity.class);
                            intent.putExtra("chatType", 1);
                            intent.putExtra("userId", member.getId());
                            intent.putExtra(KEY_TITLE, member.getUserName());
                            startActivity(intent);
                        } else {
                            // The dialog shown next stays up until an EMLoginEvent reaches
                            // onEMLoginEvent, which dismisses it.
                            EMClientUtil.loginClient(user.getUserId(), user.getPassword());
                            DialogUtils.showProgressDialog(AddedClassDetailActivity.this, "正在登录环信…");
                        }
                    }
                } else {
                    // Shows the server's message, or just the numeric code when the message is
                    // empty.
                    if (!StringUtils.isNullOrEmpty(response.getMessage())) {
                        AddedClassDetailActivity.this.toast(response.getMessage());
                    } else {
                        AddedClassDetailActivity.this.toast(response.getCode() + "");
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtils.dismissProgressDialog();
                // A null error message becomes an empty string, so the toast still shows the retry
                // text.
                AddedClassDetailActivity.this.toast((error.getMessage() == null ? "" : error.getMessage()) + "请稍后再试！");
            }
        }));
    }

    /**
     * 获取指定班级全部人员（用户ID、用户名、用户头像）
     */
    private void getClassroomPerson() {
        String requestPath = RequestUrl.GET_CLASS_ROOM_PERSON;
        // The class id is appended directly to the path, before the query string.
        String url = prefs.getServerUrl() + requestPath + classroomId;
        url = url + "?access_token=" + prefs.getAccessToken()
                + "&userName=" + prefs.getUserName();
        DialogUtils.showProgressDialog(this);
        queue.add(new GsonRequest<>(Request.Method.GET, url, ClassroomUserResp.class, new Response.Listener<ClassroomUserResp>() {
            @Override
            public void onResponse(ClassroomUserResp response) {
                DialogUtils.dismissProgressDialog();
                if (response.getCode() == 0) {
                    if (response.getResult() != null) {
                        List<ClassroomUserResp.ResultBean.UserListBean> userList = response.getResult().getList();
                        // The list is replaced as a whole, so members from an earlier load do not
                        // remain.
                        resultBeanList.clear();
                        resultBeanList.addAll(userList);
                        adapter.notifyDataSetChanged();
                        // 缓存用户头像信息
                        for (ClassroomUserResp.ResultBean.UserListBean bean : userList) {
                            UserAvatorResp.UserBean avatorBean = new UserAvatorResp.UserBean();
                            avatorBean.setHeadIcon(bean.getHeadIcon());
                            avatorBean.setRealName(bean.getUserName());
                            avatorBean.setUserId(bean.getId());
                            App.getCtx().getUserBeanMap().put(bean.getId(), avatorBean);
                        }
                    }
                } else {
                    // Same error display as in checkOrRegisterInEM.
                    if (!StringUtils.isNullOrEmpty(response.getMessage())) {
                        AddedClassDetailActivity.this.toast(response.getMessage());
                    } else {
                        AddedClassDetailActivity.this.toast(response.getCode() + "");
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed load only closes the dialog, and the list keeps whatever it already
                // held.
                DialogUtils.dismissProgressDialog();
            }
        }));
    }
}
