package cn.miverix.mlecture.callback;

/**
 * 请求结果监听接口
 */
public interface PptListListener {
    /**
     * 当请求完成时调用
     *
     * @param json  返回的字符串数据
     */
    void onPptListResult(String json);
}
