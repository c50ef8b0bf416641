/*
 * Bridges a WebView page and the app in both directions. Methods marked @JavascriptInterface are
 * called from page script. The getters return a value at once, mostly read from Prefs. The actions
 * post their work to the WebView's thread with webView.post, and that work starts activities,
 * posts EventBus events for listening screens, or sends a user-info request. The unannotated
 * methods go the other way: each posts a javascript: URL that calls a window function of the
 * loaded page. The WebView given to the constructor is shared by every method.
 */
package com.mibetia.qds.protocol.bean;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mibetia.qds.activity.LoginActivity;
import com.mibetia.qds.activity.MainActivity1;
import com.mibetia.qds.activity.QuestionVideoRecycleViewActivity;
import com.mibetia.qds.base.App;
import com.mibetia.qds.protocol.RequestUrl;
import com.mibetia.qds.protocol.event.CloseEvent;
import com.mibetia.qds.protocol.event.RequestedOrientationEvent;
import com.mibetia.qds.protocol.event.TabEvent;
import com.mibetia.qds.protocol.event.TakePhotoEvent;
import com.mibetia.qds.protocol.event.TitleEvent;
import com.mibetia.qds.protocol.http.GsonRequest;
import com.mibetia.qds.protocol.http.RequestManager;
import com.mibetia.qds.util.Prefs;
import com.mibetia.qds.util.StringUtils;
import com.mibetia.qds.web.WebChildActivity;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

public class JsCallObj {
    /**
     * Script-side name for this bridge object.
     */
    public static final String JS_OBJ_NAME = "JSCall";

    private WebView webView;
    /**
     * Fetched once when the object is created; every getter and action below reads through this
     * same instance.
     */
    private Prefs prefs = Prefs.getPrefs();

    /**
     * The page-called actions call webView.post without a null check, so they need a non-null
     * WebView. Only the app-to-page methods test for null.
     */
    public JsCallObj(WebView webView) {
        this.webView = webView;
    }

    /**
     * 获取app token
     */
    @JavascriptInterface
    public String getAppToken() {
        // Read straight from Prefs on the calling bridge thread; a plain read needs no posting.
        return prefs.getAppToken();
    }

    /**
     * 获取userInfo
     * @return
     */
    @JavascriptInterface
    public String getUserInfo() {
        return prefs.getUserInfo();
    }

    /**
     * 获取登录的token信息
     * @return
     */
    @JavascriptInterface
    public String getOauth2TokenInfo() {
        return prefs.getOauth2TokenInfo();
    }

    /**
     * 返回到登录
     */
    @JavascriptInterface
    public void goToLogin() {
        // Interface calls arrive off the UI thread. The logout, the login launch and the closing
        // of the main screen are therefore posted to the WebView's thread, where they run in that
        // order.
        webView.post(new Runnable() {
            @Override
            public void run() { // 可在这里放置 UI 线程执行的代码
                prefs.setUserStateLogout();
                Intent i = new Intent(webView.getContext(), LoginActivity.class);
                // The WebView's context need not be an Activity, and starting an activity from a
                // non-activity context without this flag throws.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                webView.getContext().startActivity(i);
                App.getCtx().closeMainActivity();
            }
        });
    }

    /**
     * 返回至主页
     */
    @JavascriptInterface
    public void goToHome() {
        webView.post(new Runnable() {
            @Override
            public void run() {
                // Opens MainActivity1 with a new-task flag. Unlike goToLogin, it changes no stored
                // state and closes nothing.
                Intent i = new Intent(webView.getContext(), MainActivity1.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                webView.getContext().startActivity(i);
            }
        });
    }

    /**
     * 跳转至WebChildActivity
     *
     */
    @JavascriptInterface
    public void jumpWebChildActivity(final String url) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(webView.getContext(), WebChildActivity.class);
                i.putExtra(WebChildActivity.KEY_URL, url);
                // KEY_FINISH is always true here, and the url is handed on exactly as the page
                // sent it.
                i.putExtra(WebChildActivity.KEY_FINISH, true);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                webView.getContext().startActivity(i);
            }
        });
    }

    /**
     * 转义字符串，使其可安全放入单引号包围的 JS 字符串中
     */
    private static String escapeJs(String s) {
        // Doubles each backslash before escaping single quotes, so the input a\'b becomes a\\\'b.
        // In the other order, the backslash added for the quote would be doubled again. A null
        // stays null and then prints as the word null inside the script.
        return s == null ? null : s.replace("\\", "\\\\").replace("'", "\\'");
    }

    /***********************
     * 给WebView设置JS内容，用于页面回调js
     **********************/
    public void changePageByKey(final String id) {
        // Returns quietly when there is no WebView. Otherwise the call is posted so that loadUrl
        // runs on the WebView's thread; the other app-to-page methods follow the same pattern.
        if (webView == null) {
            return ;
        }
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:window.changePageByKey('" + id + "');");
            }});
    }
    public void gotoAnchor(final String id) {
        if (webView == null) {
            return ;
        }
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:window.gotoAnchor('" + id + "');");
            }});
    }

    /**
     * 给网页发送登录信息，实现单点登录
     * @param username
     * @param mac
     * @param t
     */
    public void appToLogin(final String username, final String mac, final String t) {
        if (webView == null) {
            return ;
        }
        webView.post(new Runnable() {
            @Override
            public void run() {
                // Each argument goes through escapeJs, so quotes or backslashes in it keep the
                // generated call well formed. The three values become three string arguments in
                // the given order.
                webView.loadUrl("javascript:window.appToLogin('" + escapeJs(username) + "','" + escapeJs(mac) + "','" + escapeJs(t) + "');");
            }});
    }

    /**
     * 暂停作业答案时间
     */
    public void pauseAnswerTime() {
        if (webView == null) {
            return ;
        }
        webView.post(new Runnable() {
            @Override
            public void run() {
                // Calls the page's pauseAnswer with no arguments; goAheadAnswerTime below resumes
                // through goAheadAnswer.
                webView.loadUrl("javascript:window.pauseAnswer();");
            }});
    }

    /**
     * 继续作业答案时间
     */
    public void goAheadAnswerTime() {
        if (webView == null) {
            return ;
        }
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:window.goAheadAnswer();");
            }});
    }

    /**
     * 切换tab
     */
    @JavascriptInterface
    public void changeTab(final String key) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                // The key reaches whichever screen subscribes to TabEvent; nothing is returned to
                // the page.
                EventBus.getDefault().post(new TabEvent(key));
            }
        });
    }



    /**
     * 修改标题
     * @param title ：标题名称
     */
    @JavascriptInterface
    public void changeTitle(final String title) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new TitleEvent(title));
            }
        });
    }


    /**
     * 跳转个人中心
     */
    @JavascriptInterface
    public void gotoPersonalCenter() {
        webView.post(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(webView.getContext(), WebChildActivity.class);
                // The address is the stored server URL plus a fixed path, so it follows whatever
                // server Prefs holds when the post runs.
                i.putExtra(WebChildActivity.KEY_URL, prefs.getServerUrl()+"/mooc/html/user.html#/info/person");
                i.putExtra(WebChildActivity.KEY_TITLE, "个人中心");
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                webView.getContext().startActivity(i);
            }
        });
    }

    /**
     * 播放视频列表
     */
    @JavascriptInterface
    public void palyMoocVideoList(final String title,final String json) {
        try {
            Gson gson = new Gson();
            // Parsing runs on the calling bridge thread before anything is posted. Malformed json
            // throws here and is caught below, so no screen opens.
            final QuestionVideoResp questionVideoResp = gson.fromJson(json,QuestionVideoResp.class);
            webView.post(new Runnable() {
                @Override
                public void run() {
                    Intent i = new Intent(webView.getContext(), QuestionVideoRecycleViewActivity.class);
                    // Passed under the literal keys KEY_VIDEO_BEAN and KEY_TITLE rather than named
                    // constants.
                    i.putExtra("KEY_VIDEO_BEAN",questionVideoResp);
                    i.putExtra("KEY_TITLE", title);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    webView.getContext().startActivity(i);
                }
            });
        } catch (Exception e) {
            // Only the parse and the post are covered here; failures inside run() happen later on
            // the UI thread and are not caught.
            e.printStackTrace();
        }
    }

    /**
     * 获取手机型号
     * @return
     */
    @JavascriptInterface
    public String getDeviceModel() {
        // Strips ordinary spaces, so a model of "Pixel 7" gives "Pixel7". When isNullOrEmpty
        // reports true, the empty string is returned instead of null.
        String model = Build.MODEL;
        String name = "";
        if(!StringUtils.isNullOrEmpty(model)){
            name = model.replaceAll(" ","");
        }
        return name;
    }

    /**
     * 关闭当前acitvity
     */
    @JavascriptInterface
    public void closeCurrentActivity() {
        webView.post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new CloseEvent(true));
            }
        });
    }

    /**
     * 设置手机屏幕的转向
     */
    @JavascriptInterface
    public void setRequestedOrientation(final int orientation) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                // The page's int is forwarded unchanged; no range check happens here.
                EventBus.getDefault().post(new RequestedOrientationEvent(orientation));
            }
        });
    }

    /**
     * 调用相机拍照
     */
    @JavascriptInterface
    public void takePhoto(final String index) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                // The index string is forwarded as-is inside TakePhotoEvent.
                EventBus.getDefault().post(new TakePhotoEvent(index));
            }
        });
    }

    /**
     * 把图片插入到当前答题的编辑器中
     */
    public void photographToCurrentAnswerEditor(final String photoIndex, final String imageUrl,final String width,final String height) {
        if (webView == null) {
            return ;
        }
        webView.post(new Runnable() {
            @Override
            public void run() {
                // All four values, including width and height, go in as quoted strings after
                // escapeJs, so the page receives strings rather than numbers.
                webView.loadUrl("javascript:window.photographToCurrentAnswerEditor('" + escapeJs(photoIndex) + "','" + escapeJs(imageUrl) + "','" + escapeJs(width) + "','"+ escapeJs(height) + "');");
            }});
    }

    /**
     * 暂存当前作业答题
     */
    public void temporarySaveAnswer() {
        if (webView == null) {
            return ;
        }
        webView.post(new Runnable() {
            @Override
            public void run() {
                // Always passes true as the single argument.
                webView.loadUrl("javascript:window.temporarySaveAnswer(true);");
            }});
    }

    /**
     * 保存用户信息
     */
    @JavascriptInterface
    public void savePersonalMsg() {
        // Logs each call from the page before any work is posted.
        Log.i("savePersonalMsg", "savePersonalMsg()");
        webView.post(new Runnable() {
            @Override
            public void run() {
                // These values are read inside run(), so the request uses what Prefs holds when
                // the post runs, not when the page made the call.
                final String serverUrl = prefs.getServerUrl();
                final String userId =  prefs.getUserId();
                final String token = prefs.getAppToken();
                final String userName  =  prefs.getUserName();
                final long t = System.currentTimeMillis();
                String accessToken = prefs.getAccessToken();
                RequestQueue queue = RequestManager.getInstance(App.getCtx()).getQueue();
                // A GET on the GET_USER endpoint. Each value is encoded with Uri.encode except t,
                // a millisecond timestamp that differs from call to call. The outcome arrives
                // through the listener pair below.
                GsonRequest<CheckLoginResp> request = new GsonRequest<>(Request.Method.GET,
                        serverUrl + RequestUrl.GET_USER
                                 +"?userId=" + Uri.encode(userId)
                                 +"&token=" + Uri.encode(token)
                                 +"&userName=" + Uri.encode(userName)
                                 +"&t=" + t
                                 +"&access_token=" + Uri.encode(accessToken),
                        CheckLoginResp.class,
                        new Response.Listener<CheckLoginResp>() {
                            @Override
                            public void onResponse(CheckLoginResp resp) {
                                Log.i("savePersonalMsg", String.valueOf(resp.getMessage()));
                                // Success needs both code 0 and a non-null result. Any other code,
                                // a null result or a network error all show the same failure
                                // toast.
                                if (resp.getCode() == 0) {
                                    if (resp.getResult() != null) {
                                        Toast.makeText(App.getCtx(), "保存成功！", Toast.LENGTH_SHORT).show();
                                        // Keeps the locally stored username when the server
                                        // returns none, so the save below does not blank it.
                                        if(StringUtils.isNullOrEmpty(resp.getResult().getUsername())){
                                            resp.getResult().setUsername(prefs.getUsername());
                                        }
                                        prefs.saveUserInfo(resp.getResult());
                                    } else {
                                        Toast.makeText(App.getCtx(), "获取个人信息失败！", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(App.getCtx(), "获取个人信息失败！", Toast.LENGTH_SHORT).show();
                                }

                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Toast.makeText(App.getCtx(), "获取个人信息失败！", Toast.LENGTH_SHORT).show();
                            }
                        });
                // Adding the request to the shared queue starts it; the method has already
                // returned to the page before any response arrives.
                queue.add(request);
            }
        });
    }

}
