/*
 * Contract for the aggregated SDK's game-facing calls. Every method returns void; pay takes its
 * order fields in a Bundle, submitACHV a role-data bean.
 */
package jedi.cabbagesdk.module;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import jedi.cabbagesdk.module.model.CabbageSDKACHV;

/**
 * 聚合 SDK 提供给游戏的基本功能
 */
public interface BaseCabbageSDK {
    void login();

    void pay(Bundle bundle);

    void submitACHV(CabbageSDKACHV achv);

    void exitApp();

    void logout();

    void startCpaturer(Bitmap bitmap);

    void verify(Activity activity);
}
