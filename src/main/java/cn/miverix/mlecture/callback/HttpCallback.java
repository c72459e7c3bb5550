package cn.miverix.mlecture.callback;

/**
 * HTTP响应回调接口
 */
public interface HttpCallback {
    /**
     * 当网络请求完成并返回结果时调用
     *
     * @param json  服务器返回的JSON字符串
     */
    void onResult(String json);
}
