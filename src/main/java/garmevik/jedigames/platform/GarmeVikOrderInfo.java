/*
 * Keeps a reference to the server's order JSON as given.
 */
package garmevik.jedigames.platform;

import org.json.JSONObject;

/**
 * 服务器创建的订单
 */
public class GarmeVikOrderInfo {
    private JSONObject data;

    public GarmeVikOrderInfo(JSONObject data) {
        this.data = data;
    }
}
