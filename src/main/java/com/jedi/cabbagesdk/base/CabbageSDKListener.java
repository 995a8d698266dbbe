package com.jedi.cabbagesdk.base;

import android.os.Bundle;

/**
 * 渠道 SDK 回调给聚合 SDK 的结果
 */
public interface CabbageSDKListener {
    void onCallBack(String callbackType, Bundle data);
}
