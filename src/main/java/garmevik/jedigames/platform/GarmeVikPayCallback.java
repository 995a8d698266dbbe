package garmevik.jedigames.platform;

/**
 * 支付结果回调，code 为 0 表示支付成功
 */
public interface GarmeVikPayCallback {
    void callback(int code, String msg);
}
