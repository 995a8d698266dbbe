package garmevik.jedigames.platform;

import org.json.JSONException;

/**
 * Result of GarmeVikHttpRequest.doPost. Both methods run on the request's worker thread.
 */
public interface GarmeVikRequestCallback {
    void onSuccess(String info) throws JSONException;

    void onError(String errorMsg);
}
