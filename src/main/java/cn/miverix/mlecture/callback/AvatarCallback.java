package cn.miverix.mlecture.callback;

/**
 * 列表结果回调接口
 */
public interface AvatarCallback {
    /**
     * 当列表数据加载完成时调用
     *
     * @param json  返回的字符串数据
     */
    void onAvatarResult(String json);
}
