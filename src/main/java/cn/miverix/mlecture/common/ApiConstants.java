/*
 * Holds the endpoint strings and the shared, mutable session values that the rest of the app reads
 * directly. MlectureApi joins API_BASE_URL with the PATH_ names for server calls. For calls to a
 * device on port 8889, it joins HTTP_SCHEME, a caller-given ip and a PORT_ path.
 */
package cn.miverix.mlecture.common;

import android.os.Build;

public class ApiConstants {

    public static final String STORE_URL = "http://a.app.qq.com/o/simple.jsp?pkgname=cn.miverix.mlecture";
    /**
     * Read once at class load from the mlecture.api system property, with the built-in base as
     * fallback. It ends in a slash, so PATH_ names append directly.
     */
    public static final String API_BASE_URL = System.getProperty("mlecture.api", "http://api.example/v2/api/");
    public static final String PATH_SEND_SMS = "send-sms";
    public static final String PATH_SIGNUP = "signup";
    public static final String PATH_LOGIN = "login";
    public static final String PATH_RESET_PASS = "reset-pass";
    public static final String PATH_UPLOAD_LECTURE = "upload-lecture";
    public static final String HTTP_SCHEME = "http://";
    public static final String PATH_UPDATE_RES = "update-res";
    public static final String PORT_CONNECTION_PATH = ":8889/connection";
    public static final String PORT_CONFIRM_PATH = ":8889/confrim";
    public static final String PATH_CHECK_VERSION = "check-version";
    public static final String PATH_SET_PROFILE = "set-profile";
    public static final String PATH_GET_PROFILE = "get-profile";
    public static final String PATH_SET_AVATAR = "set-avatar";
    public static final String DEVICE_TYPE = "3";
    public static String OS_VERSION = "Android" + Build.VERSION.RELEASE;
    /**
     * Starts as an empty string rather than null. uploadLecture sends it as its token field.
     */
    public static String accessToken = "";
    public static String userId;
    public static String userName;
    public static String userPhone;
    public static final String SIGN_SALT = "YOUR_SIGN_SALT";
    public static int screenWidth;
    public static int screenHeight;
}
