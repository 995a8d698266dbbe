/*
 * Delivers the ID card number and name, with no separate status code.
 */
package garmevik.jedigames.platform;

/**
 * 实名认证结果回调
 */
public interface GarmeVikCerficationCallback {
    void resutl(String idcard_number, String idcard_name);
}
