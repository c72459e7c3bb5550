package cn.miverix.mlecture.callback;

/**
 * 结果回调接口
 */
public interface ConnectionCallback {

    /**
     * 当结果返回时调用
     *
     * @param json  返回的字符串数据
     */
    void onConnectionResult(String json);
}
