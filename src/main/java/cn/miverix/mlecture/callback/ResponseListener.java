package cn.miverix.mlecture.callback;

/**
 * 数据响应监听接口
 */
public interface ResponseListener {

    /**
     * 当获取到数据时调用
     *
     * @param json  获取到的字符串数据
     */
    void checkUpdate(String json);
}
