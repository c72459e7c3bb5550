/*
 * Sends each app request as an asynchronous xUtils POST and hands the raw reply text to a
 * callback. Some requests go to API_BASE_URL endpoints; others go to a device at HTTP_SCHEME + ip
 * + a port-8889 path. Each request method builds a RequestParams into the shared currentRequest
 * field, adds the common fields through addCommonParams, adds its own fields and returns null at
 * once; the reply arrives later in onSuccess. Some methods pass "{}" to the callback on error,
 * while the rest leave onError empty, so their callback never runs on failure. Cancellation does
 * nothing in all of them.
 */
package cn.miverix.mlecture.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.miverix.mlecture.common.ApiConstants;
import cn.miverix.mlecture.common.CrashHandler;
import cn.miverix.mlecture.common.StoragePaths;
import cn.miverix.mlecture.callback.AvatarCallback;
import cn.miverix.mlecture.callback.ConnectionCallback;
import cn.miverix.mlecture.callback.HttpCallback;
import cn.miverix.mlecture.callback.PptListListener;
import cn.miverix.mlecture.callback.ResponseListener;
import cn.miverix.mlecture.utils.SignUtils;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MlectureApi {
    /**
     * Set lazily by getInstance. Because it is public, other code can read or replace it.
     */
    public static MlectureApi instance = null;
    /**
     * Overwritten at the start of each request method. The object already handed to x.http() is
     * held by its own reference, so a later call does not alter a request already sent.
     */
    private RequestParams currentRequest;

    private MlectureApi() {

    }

    public static MlectureApi getInstance() {
        if (instance == null)
            instance = new MlectureApi();
        return instance;
    }

    /**
     * Reads versionName for a fixed package name. A lookup failure is caught and printed, and a
     * null or empty name becomes "", so app_version is never null.
     */
    private String getAppVersion(Context context) {
        String appVersion = "";
        try {
            appVersion = context.getPackageManager().getPackageInfo("cn.miverix.mlecture", 0).versionName;
            if (TextUtils.isEmpty(appVersion)) {
                appVersion = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return appVersion;
    }

    /**
     * Adds the fields every request carries: device type, OS version, app version, timeflag, and
     * sign. sign is SignUtils.sign applied to the timeflag followed by SIGN_SALT.
     */
    private void addCommonParams(RequestParams params, Context context) {
        params.addBodyParameter("device", ApiConstants.DEVICE_TYPE);
        params.addBodyParameter("os_version", ApiConstants.OS_VERSION);
        params.addBodyParameter("app_version", getAppVersion(context));
        // Read once and reused for sign below; a second clock read could fall in the next second
        // and make the two fields disagree.
        String timeFlag = getTimeFlag();
        params.addBodyParameter("timeflag", timeFlag);
        params.addBodyParameter("sign", SignUtils.sign(timeFlag + ApiConstants.SIGN_SALT));
    }

    public String checkVersion(final ResponseListener listener, Context context) {
        currentRequest = new RequestParams(ApiConstants.API_BASE_URL + ApiConstants.PATH_CHECK_VERSION);
        addCommonParams(currentRequest, context);
        // request returns at once and the callback methods run later, so the return value below
        // says nothing about the outcome.
        x.http().request(HttpMethod.POST, currentRequest, new Callback.ProgressCallback<String>() {

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
            }

            @Override
            public void onWaiting() {
            }

            @Override
            public void onSuccess(String result) {
                // The raw reply body is passed unparsed; the listener does any parsing.
                listener.checkUpdate(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
        return null;


    }

    /**
     * Asks the server to send a code to phone. There is no callback: the reply is only logged, so
     * callers learn nothing of success or failure from this method.
     */
    public String sendSmsCode(String phone, Context context) {
        currentRequest = new RequestParams(ApiConstants.API_BASE_URL + ApiConstants.PATH_SEND_SMS);
        addCommonParams(currentRequest, context);
        // phone is sent as given, with no format check here.
        currentRequest.addBodyParameter("phone", phone);

        x.http().request(HttpMethod.POST, currentRequest, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d(CrashHandler.LOG_TAG, "getAuthCode result:" + result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
        return null;
    }


    /**
     * Sends token with the common fields and forwards the reply to callback.onResult. Errors never
     * reach the callback.
     */
    public String getProfile(String token, final HttpCallback callback, Context context) {
        currentRequest = new RequestParams(ApiConstants.API_BASE_URL + ApiConstants.PATH_GET_PROFILE);
        addCommonParams(currentRequest, context);
        // 不记录token明文
        Log.d(CrashHandler.LOG_TAG, "用户token:" + (TextUtils.isEmpty(token) ? "" : "***"));
        currentRequest.addBodyParameter("token", token);

        x.http().request(HttpMethod.POST, currentRequest, new Callback.ProgressCallback<String>() {

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
            }

            @Override
            public void onWaiting() {
            }

            @Override
            public void onSuccess(String result) {
                // Any reply xUtils treats as success is forwarded raw; the callback must parse it
                // and decide whether the server accepted the request.
                callback.onResult(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
        return null;
    }

    /**
     * A multipart upload of the avatar file together with token. The reply goes to
     * callback.onAvatarResult, and errors are dropped.
     */
    public String setAvatar(String token, File avatar, final AvatarCallback callback, Context context) {
        currentRequest = new RequestParams(ApiConstants.API_BASE_URL + ApiConstants.PATH_SET_AVATAR);
        addCommonParams(currentRequest, context);
        currentRequest.addBodyParameter("token", token);
        currentRequest.setMultipart(true);
        currentRequest.addBodyParameter("avatar", avatar);

        x.http().request(HttpMethod.POST, currentRequest, new Callback.ProgressCallback<String>() {

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
            }

            @Override
            public void onWaiting() {
            }

            @Override
            public void onSuccess(String result) {
                callback.onAvatarResult(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
        return null;
    }

    /**
     * Posts phone and password. The reply is logged and passed to callback.onResult, and a failure
     * is logged and turned into "{}", so the callback runs on both paths.
     */
    public String login(String phone, String password, final HttpCallback callback, Context context) {
        currentRequest = new RequestParams(ApiConstants.API_BASE_URL + ApiConstants.PATH_LOGIN);
        addCommonParams(currentRequest, context);
        currentRequest.addBodyParameter("phone", phone);
        currentRequest.addBodyParameter("password", password);
        x.http().request(HttpMethod.POST, currentRequest, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d(CrashHandler.LOG_TAG, "login result:" + result);
                callback.onResult(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.d(CrashHandler.LOG_TAG, "login Throwable:" + ex);
                // An empty reply: the caller shows its failure.
                callback.onResult("{}");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
        return null;
    }


    /**
     * Talks to a device at ip on port 8889, not to API_BASE_URL. The URL is HTTP_SCHEME + ip +
     * PORT_CONNECTION_PATH, so ip must be a bare host with no scheme or port. It sends the same
     * request as queryConnection, but the reply goes to ConnectionCallback.onConnectionResult.
     */
    public String connect(String uuid, String ip, final ConnectionCallback callback, Context context) {
        currentRequest = new RequestParams(ApiConstants.HTTP_SCHEME + ip + ApiConstants.PORT_CONNECTION_PATH);
        // Device calls carry the same common fields, sign included.
        addCommonParams(currentRequest, context);
        currentRequest.addBodyParameter("uuid", uuid);

        x.http().request(HttpMethod.POST, currentRequest, new Callback.ProgressCallback<String>() {

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
            }

            @Override
            public void onWaiting() {
            }

            @Override
            public void onSuccess(String result) {
                // Receives the device's raw reply here, or "{}" from onError below.
                callback.onConnectionResult(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // An empty reply: the caller shows its failure.
                callback.onConnectionResult("{}");

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
        return null;
    }

    /**
     * Posts phone, password and code to the signup endpoint; failures reach the callback as "{}".
     */
    public String signUp(String phone, String password, String code, final HttpCallback callback, Context context) {
        currentRequest = new RequestParams(ApiConstants.API_BASE_URL + ApiConstants.PATH_SIGNUP);
        addCommonParams(currentRequest, context);

        currentRequest.addBodyParameter("phone", phone);
        currentRequest.addBodyParameter("password", password);
        currentRequest.addBodyParameter("code", code);
        x.http().request(HttpMethod.POST, currentRequest, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                callback.onResult(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // An empty reply: the caller shows its failure.
                callback.onResult("{}");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
        return null;

    }

    /**
     * Posts uuid, token and template to the device's confirm path on port 8889. Unlike
     * confirmRequest, it carries template, and errors never reach the callback.
     */
    public String confirmConnection(String uuid, String ip, String token, String template, final HttpCallback callback, Context context) {
        currentRequest = new RequestParams(ApiConstants.HTTP_SCHEME + ip + ApiConstants.PORT_CONFIRM_PATH);
        addCommonParams(currentRequest, context);
        currentRequest.addBodyParameter("uuid", uuid);
        currentRequest.addBodyParameter("token", token);
        currentRequest.addBodyParameter("template", template);
        x.http().request(HttpMethod.POST, currentRequest, new Callback.ProgressCallback<String>() {

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
            }

            @Override
            public void onWaiting() {
            }

            @Override
            public void onSuccess(String result) {
                callback.onResult(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
        return null;
    }

    /**
     * Same endpoint and fields as syncResource; only the callback differs, here
     * PptListListener.onPptListResult. Errors are dropped.
     */
    public String updateResource(String userToken, String timeFlag, String type, String page, final PptListListener callback, Context context) {

        currentRequest = new RequestParams(ApiConstants.API_BASE_URL + ApiConstants.PATH_UPDATE_RES);
        addCommonParams(currentRequest, context);
        // These use the names user_token and time_flag, unlike the token field elsewhere. The
        // caller-given timeFlag is separate from the common timeflag already added.
        currentRequest.addBodyParameter("user_token", userToken);
        currentRequest.addBodyParameter("time_flag", timeFlag);
        currentRequest.addBodyParameter("type", type);
        // page is sent as given; no paging is computed here.
        currentRequest.addBodyParameter("page", page);
        x.http().request(HttpMethod.POST, currentRequest, new Callback.ProgressCallback<String>() {

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
            }

            @Override
            public void onWaiting() {
            }

            @Override
            public void onSuccess(String result) {
                callback.onPptListResult(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
        return null;
    }

    /**
     * A multipart upload of a cover image and the recorded video with lecture metadata. The video
     * path is the session videos folder plus title plus ".mp4": after
     * StoragePaths.initSession("Math"), the title "Math" gives appRoot + "Math/videos/Math.mp4".
     * Before initSession that folder is null, and the path then begins with "null".
     */
    public String uploadLecture(String author, String location, String subject, String title, File cover, String desc, final HttpCallback callback, Context context) {
        currentRequest = new RequestParams(ApiConstants.API_BASE_URL + ApiConstants.PATH_UPLOAD_LECTURE);
        // The multipart form carries the two File parts, poster and video, added below.
        currentRequest.setMultipart(true);

        File videoFile = new File(StoragePaths.getInstance().getSessionVideosDir() + title + ".mp4");
        addCommonParams(currentRequest, context);
        // The token comes from the shared ApiConstants.accessToken rather than a parameter, and it
        // is "" until set elsewhere.
        currentRequest.addBodyParameter("token", ApiConstants.accessToken);
        currentRequest.addBodyParameter("author", author);
        // The location argument is sent under the name city.
        currentRequest.addBodyParameter("city", location);
        currentRequest.addBodyParameter("subject", subject);
        // cover is sent under the name poster.
        currentRequest.addBodyParameter("poster", cover);
        currentRequest.addBodyParameter("title", title);
        currentRequest.addBodyParameter("video", videoFile);
        currentRequest.addBodyParameter("desc", desc);

        x.http().request(HttpMethod.POST, currentRequest, new Callback.ProgressCallback<String>() {

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Logs each progress report xUtils delivers during the upload.
                Log.d(CrashHandler.LOG_TAG, "total:" + total + "current:" + current + "isDownloading:" + isDownloading);
            }

            @Override
            public void onWaiting() {
            }

            @Override
            public void onSuccess(String result) {
                // The callback sees the raw reply, or "{}" if the upload fails.
                callback.onResult(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.d(CrashHandler.LOG_TAG, "上传视频失败:" + ex);
                // An empty reply: the caller shows its failure.
                callback.onResult("{}");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
        return null;
    }

    /**
     * Current Unix time in whole seconds as a string. Integer division drops the milliseconds, so
     * 5999 ms gives "5".
     */
    public String getTimeFlag() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * Same URL and uuid field as connect. The reply goes to HttpCallback.onResult instead, and
     * errors arrive as "{}".
     */
    public String queryConnection(String uuid, String ip, final HttpCallback callback, Context context) {

        currentRequest = new RequestParams(ApiConstants.HTTP_SCHEME + ip + ApiConstants.PORT_CONNECTION_PATH);
        addCommonParams(currentRequest, context);
        currentRequest.addBodyParameter("uuid", uuid);

        x.http().request(HttpMethod.POST, currentRequest, new Callback.ProgressCallback<String>() {

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
            }

            @Override
            public void onWaiting() {
            }

            @Override
            public void onSuccess(String result) {
                callback.onResult(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // An empty reply: the caller shows its failure.
                callback.onResult("{}");

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
        return null;
    }

    /**
     * Posts phone, new password and code to reset-pass; failures reach the callback as "{}".
     */
    public String resetPassword(String phone, String password, String code, final HttpCallback callback, Context context) {
        currentRequest = new RequestParams(ApiConstants.API_BASE_URL + ApiConstants.PATH_RESET_PASS);
        addCommonParams(currentRequest, context);

        currentRequest.addBodyParameter("phone", phone);
        currentRequest.addBodyParameter("password", password);
        currentRequest.addBodyParameter("code", code);
        x.http().request(HttpMethod.POST, currentRequest, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                callback.onResult(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // An empty reply: the caller shows its failure.
                callback.onResult("{}");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
        return null;
    }

    /**
     * Repeats updateResource's request for callers holding an HttpCallback. Errors never reach the
     * callback.
     */
    public String syncResource(String userToken, String timeFlag, String type, String page, final HttpCallback callback, Context context) {

        currentRequest = new RequestParams(ApiConstants.API_BASE_URL + ApiConstants.PATH_UPDATE_RES);
        addCommonParams(currentRequest, context);
        currentRequest.addBodyParameter("user_token", userToken);
        currentRequest.addBodyParameter("time_flag", timeFlag);
        currentRequest.addBodyParameter("type", type);
        currentRequest.addBodyParameter("page", page);
        x.http().request(HttpMethod.POST, currentRequest, new Callback.ProgressCallback<String>() {

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
            }

            @Override
            public void onWaiting() {
            }

            @Override
            public void onSuccess(String result) {
                callback.onResult(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
        return null;
    }

    /**
     * Like confirmConnection without the template field; errors never reach the callback.
     */
    public String confirmRequest(String uuid, String ip, String token, final HttpCallback callback, Context context) {
        currentRequest = new RequestParams(ApiConstants.HTTP_SCHEME + ip + ApiConstants.PORT_CONFIRM_PATH);
        addCommonParams(currentRequest, context);
        currentRequest.addBodyParameter("uuid", uuid);
        currentRequest.addBodyParameter("token", token);
        x.http().request(HttpMethod.POST, currentRequest, new Callback.ProgressCallback<String>() {

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
            }

            @Override
            public void onWaiting() {
            }

            @Override
            public void onSuccess(String result) {
                callback.onResult(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
        return null;
    }

    /**
     * Sets one profile entry, sending key and value as separate fields with token. Failures reach
     * the callback as "{}".
     */
    public String setProfile(String token, String key, String value, final HttpCallback callback, Context context) {
        currentRequest = new RequestParams(ApiConstants.API_BASE_URL + ApiConstants.PATH_SET_PROFILE);
        addCommonParams(currentRequest, context);
        currentRequest.addBodyParameter("token", token);
        currentRequest.addBodyParameter("key", key);
        // value is sent as a string, whatever key names.
        currentRequest.addBodyParameter("value", value);

        x.http().request(HttpMethod.POST, currentRequest, new Callback.ProgressCallback<String>() {

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
            }

            @Override
            public void onWaiting() {
            }

            @Override
            public void onSuccess(String result) {
                callback.onResult(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // An empty reply: the caller shows its failure.
                callback.onResult("{}");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
        return null;
    }

}
