/*
 * Single shared holder for the signed-in user's id, name, nickname, token and avatar url; each
 * field is null until its setter is called and can be overwritten at any time.
 */
package cn.miverix.mlecture.bean;

public class UserSession {
    private static UserSession instance;
    private String userId;
    private String userName;
    private String nickname;
    private String token;
    private String avatarUrl;

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private UserSession() {

    }

    /**
     * Creates the instance on the first call and returns that same one on every later call.
     */
    public static UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }

        return instance;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }
}
