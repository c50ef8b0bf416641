/*
 * Plays video through the JZ player and reports how many seconds each playing stretch lasted, then
 * passes the server's watch rate for the current video to a listener. initVideoData stores a
 * metadata bean per video URL in a static map shared by every player instance, and may fetch an
 * exam video id for it in the background. onStatePlaying stamps a start time into static state;
 * onStatePause and onCompletion turn the elapsed time into whole seconds, post it and clear the
 * flag. The upload finds its metadata by the player's current data source string, so initVideoData
 * must have been called with that same URL or nothing is sent.
 */
package com.mibetia.qds.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Toast;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZVideoPlayerStandard;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mibetia.qds.base.App;
import com.mibetia.qds.protocol.RequestUrl;
import com.mibetia.qds.protocol.bean.ExamVideoResp;
import com.mibetia.qds.protocol.bean.UserVideoUploadTimeResp;
import com.mibetia.qds.protocol.http.GsonRequest;
import com.mibetia.qds.protocol.http.RequestManager;
import com.mibetia.qds.util.DialogUtils;
import com.mibetia.qds.util.Prefs;
import com.mibetia.qds.util.StringUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class CustomJZVideoPlayerStandard extends JZVideoPlayerStandard {

    /**
     * Static, so it is shared by all player instances; true from the start of a playing stretch
     * until a pause or completion uploads it.
     */
    private static AtomicBoolean atomicVideoPlay = new AtomicBoolean(false);
    /**
     * Epoch milliseconds when the current stretch began; 0 until the first play, which the pause
     * and completion checks treat as "nothing to report".
     */
    private static long playStartMillis;

    /**
     * Keyed by the exact video URL string that the player later reports as its data source;
     * nothing in this class removes entries.
     */
    public static Map<String, VideoDataBean> videoDataBeanMap = new HashMap<>();

    public CustomJZVideoPlayerStandard(Context context) {
        this(context, null);
    }

    public CustomJZVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * When null, watch rates returned by the server are dropped.
     */
    private OnUserVideoWatchRateChangeListener listener;

    public void setOnUserVideoWatchRateChangeListener(OnUserVideoWatchRateChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        if (!atomicVideoPlay.get()) { //未在计时时才记录开始时间，与暂停/完成时的上传成对出现
            // While the flag is already set, a repeated playing callback keeps the earlier start,
            // so the stretch is measured from its first start.
            playStartMillis = System.currentTimeMillis();
            atomicVideoPlay.set(true);
        }
    }

    /**
     * The bean is stored at once so uploads work before any exam lookup returns; an empty or null
     * examId skips the lookup and leaves examVideoId null.
     */
    public void initVideoData(String videoUrl, String videoName, String subject, String examId) {
        VideoDataBean videoDataBean = new VideoDataBean(videoUrl, videoName, subject, examId);
        if (!StringUtils.isNullOrEmpty(examId)) {
            getExamVideoIdById(examId, videoDataBean);
        }
        videoDataBeanMap.put(videoUrl, videoDataBean);
    }

    /**
     * Sends a GET with the user id, exam id and credentials in the URL, and shows a progress
     * dialog that either callback dismisses.
     */
    private void getExamVideoIdById(String examId, final VideoDataBean videoDataBean) {
        Prefs prefs = Prefs.getPrefs();
        String url = prefs.getServerUrl() + RequestUrl.EXAM_VIDEO;
        url = url + prefs.getUserId() + "/exam/" + examId;
        url = url + "?access_token=" + prefs.getAccessToken() + "&token=" + prefs.getAppToken() + "&userName=" + prefs.getUserName();
        DialogUtils.showProgressDialog(getContext());
        RequestManager.getInstance(getContext()).getQueue().add(new GsonRequest<>(Request.Method.GET, url, ExamVideoResp.class, new Response.Listener<ExamVideoResp>() {
            @Override
            public void onResponse(ExamVideoResp resp) {
                DialogUtils.dismissProgressDialog();
                if (resp == null) {
                    return;
                }
                if (resp.getCode() == 0) {
                    // This sets the id on the same bean instance already stored by initVideoData,
                    // so later uploads include it; the put maps it again under its URL.
                    videoDataBean.setExamVideoId(resp.getResult().getId());
                    videoDataBeanMap.put(videoDataBean.getVideoUrl(), videoDataBean);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                DialogUtils.dismissProgressDialog();

            }
        }));
    }

    @Override
    public void onStatePause() {
        super.onStatePause();
        if (playStartMillis != 0 && atomicVideoPlay.get()) {
            // The long division drops fractions before Math.round sees them: a start at 10,000 ms
            // and a pause at 73,500 ms gives 63,500 / 1000 = 63, not 64.
            int duration = Math.round((System.currentTimeMillis() - playStartMillis) / 1000);
            // A stretch under one second gives 0, which sends nothing, but the flag is still
            // cleared below.
            sendUserWatchingVideoTime(duration);
            atomicVideoPlay.set(false);
        }
    }

    @Override
    public void onCompletion() {
        super.onCompletion();
        // Same measurement as on pause, so a stretch that ends by completion is also uploaded
        // exactly once.
        if (atomicVideoPlay.get() && playStartMillis != 0) {
            int duration = Math.round((System.currentTimeMillis() - playStartMillis) / 1000);
            sendUserWatchingVideoTime(duration);
            atomicVideoPlay.set(false);
        }
    }

    /**
     * Posts a JSON body with user, duration, video and credential fields; returns without sending
     * when duration is 0 or the current URL has no bean in the map.
     */
    private void sendUserWatchingVideoTime(int duration) {
        if (duration == 0) {
            return;
        }
        Prefs prefs = Prefs.getPrefs();
        Map<String, String> map = new HashMap<>();
        map.put("userId", prefs.getUserId());
        map.put("duration", duration + "");//时间  单位秒
        // This string must equal the videoUrl given to initVideoData, or the lookup below fails
        // and the upload is skipped.
        String videoUrl = JZMediaManager.getCurrentDataSource().toString();
        map.put("videoUrl", videoUrl);  //视频链接
        VideoDataBean videoDataBean = videoDataBeanMap.get(videoUrl);
        if (videoDataBean == null) {
            return;
        }
        map.put("videoName", videoDataBean.getVideoName());  //视频名称
        map.put("subjectId", !StringUtils.isNullOrEmpty(videoDataBean.getSubject()) ? videoDataBean.getSubject() : "");
        //上传考试视频记录ID
        if (!StringUtils.isNullOrEmpty(videoDataBean.getExamVideoId())) {
            map.put("examVideoRecordId", videoDataBean.getExamVideoId());
        }
        map.put("userName", prefs.getUserName());
        map.put("token", prefs.getAppToken());
        map.put("access_token", prefs.getAccessToken());

        // The queue is taken with App.getCtx() rather than the view's own context.
        RequestManager.getInstance(App.getCtx()).getQueue().add(new GsonRequest<UserVideoUploadTimeResp>(Request.Method.POST, prefs.getServerUrl() + RequestUrl.USER_VIDEO, UserVideoUploadTimeResp.class, new Response.Listener<UserVideoUploadTimeResp>() {
            @Override
            public void onResponse(UserVideoUploadTimeResp response) {
                if (response.getCode() == 0
                        && response.getResult() != null) { //获取视频观看进度
                    refreshWatchRateByVideoUrl(response);
                } else if (response.getMessage() != null) {
                    Toast.makeText(App.getCtx(), response.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Toast.makeText(App.getCtx(), "uservideo", Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override
            public String getBodyContentType() {
                // Declares the body as JSON in Volley's params encoding, matching the Gson body
                // below rather than form parameters.
                return "application/json;charset=" + getParamsEncoding();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {

                // Gson writes the map as one flat JSON object whose values are all strings;
                // getBytes uses the platform default charset.
                return new Gson().toJson(map).getBytes();

            }
        });
    }

    /**
     * Compares each returned URL exactly with the player's current data source and reports the
     * first match's watch rate, then stops; a null list reports nothing.
     */
    private void refreshWatchRateByVideoUrl(UserVideoUploadTimeResp response) {
        List<UserVideoUploadTimeResp.ResultBean.VideoListBean> videoList = response.getResult().getVideoList();
        if (videoList != null) {
            String videoUrl = JZMediaManager.getCurrentDataSource().toString();
            for (UserVideoUploadTimeResp.ResultBean.VideoListBean videoListBean : videoList) {
                String url = videoListBean.getUrl();
                if (url.equals(videoUrl)) {
                    if (listener != null) {
                        listener.onWatchRateChanged(videoUrl, videoListBean.getWatchRate());
                    }
                    break;
                }
            }
        }
    }

    public interface OnUserVideoWatchRateChangeListener {
        void onWatchRateChanged(String videoUrl, double watchRate);
    }

    /**
     * Static, so a bean kept in videoDataBeanMap holds no player and no activity.
     */
    public static class VideoDataBean {

        private String videoUrl;
        private String videoName;
        private String subject;
        private String examId;
        /**
         * Null until the exam lookup succeeds; set only from its response.
         */
        private String examVideoId;

        public VideoDataBean() {
        }

        public VideoDataBean(String videoUrl, String videoName, String subject, String examId) {
            this.videoUrl = videoUrl;
            this.videoName = videoName;
            this.subject = subject;
            this.examId = examId;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public void setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
        }

        public String getVideoName() {
            return videoName;
        }

        public void setVideoName(String videoName) {
            this.videoName = videoName;
        }

        public String getSubject() {
            return subject;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public String getExamId() {
            return examId;
        }

        public void setExamId(String examId) {
            this.examId = examId;
        }

        public String getExamVideoId() {
            return examVideoId;
        }

        public void setExamVideoId(String examVideoId) {
            this.examVideoId = examVideoId;
        }
    }
}
