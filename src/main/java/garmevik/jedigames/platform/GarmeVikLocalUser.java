/*
 * Keeps the list of accounts that have logged in on this device as a JSON array string in the
 * Activity's private preferences, together with the auto-login and device flags. sLocalUsers is
 * the in-memory copy. readLocalUser loads it and restores the last-login account, password and
 * token into GarmeVikSDKBean. Each change edits the array in place and then rewrites the whole
 * string. writeLocalUser loads the list itself when needed, but delLocalUser, updateLocalUserInfo
 * and searchLocalUserInfo read sLocalUsers directly, so readLocalUser must have run first.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地用户信息
 * 本地信息管理器
 *
 */
public class GarmeVikLocalUser {
    // 用于存储用户信息的key
    private static final String ACCOUNTS_INFO_KEY = "userAccountsInfo";

    // 最后一次登录的账户
    static final String LAST_LOGIN_KEY = "lastLogin";

    // 最后一次登录时间戳的key
    static final String LAST_LOGIN_TS = "lastLoginTs";

    // 用于存储设备激活信息的key
    static final String DEVICE_ACTIVE_KEY = "deviceActivate";
    // 用于存储设备注册信息的key
    static final String DEVICE_REGIST_KEY = "deviceRegist";
    // 用于存储自动登录信息的key
    static final String AUTO_LOGIN_KEY = "autoLogin";
    //用户名
     static final String ACCOUNT_KEY ="account";
     //用户密码
     static final String PWD_KEY ="pwd";
     //用户token
     static final String TOKEN ="token";
     //用户最后一次登录时间
     static final String LAST_LOGIN_TIME ="last_login_time";
     //电话号码
     static final String PHONE_NUMBER ="phone_number";
     //实名认证用户名
     static final String ID_CARD_NAME ="id_card_name";
    //实名认证账号
     static final String ID_CARD_NUMBER ="id_card_number";
    // 自动登录标记
    public static boolean sAutoLogin = true;
    // 用于保存用户信息的列表
    static JSONArray sLocalUsers;

    /**
     * In-memory mirrors of the device flags; readLocalSetting loads them and the write methods
     * below update them together with the stored values.
     */
    static boolean sDeviceActivate = false;
    static boolean sDeviceRegist = false;

    /**
     * 将用户名密码写入本地
     *
     * @param context
     * @param account    用户名
     * @param pwd        密码
     * @param lastLoginTime  最后一次登录时间
     * @param phoneNumber
     */
    public static void writeLocalUser(Activity context, String account, String pwd, String lastLoginTime, String phoneNumber,String idCardNumber,String idCardName,String token) {
        // Loads the stored list on first use. readLocalUser may also set the last-login fields in
        // GarmeVikSDKBean before they are read on the next line.
        if (sLocalUsers == null) readLocalUser(context);
        // Captures the previous last-login account before it may be set below. When it was null,
        // account never equals it, so writeLastLogin runs at the end and stores this account.
        String lastLoginAccount = GarmeVikSDKBean.sLastLoginAccount;
        if (GarmeVikSDKBean.sLastLoginAccount == null) {
            GarmeVikSDKBean.sLastLoginAccount = account;
            GarmeVikSDKBean.sLastLoginPwd = pwd;
            GarmeVikSDKBean.sLastToken = token;


        }
        boolean needWrite = false;
        boolean isOldAccount = false;
        try {

            int len = sLocalUsers.length();
            for (int i = 0; i < len; i++) {
                // 查询该用户是否存在于本地
                JSONObject info = sLocalUsers.getJSONObject(i);
                // get throws if an entry has no account or pwd key. That exception ends the whole
                // scan and skips the append below, but the last-login update after the catch still
                // runs.
                String myAccount = (String) info.get(ACCOUNT_KEY);
                String myPwd = (String) info.get(PWD_KEY);
                // optString yields an empty string for a missing key. So a stored entry without a
                // phone, compared with a null phoneNumber, counts as different and gets rewritten.
                String mobileNumber = info.optString(PHONE_NUMBER);
                String idCard_name = info.optString(ID_CARD_NAME);
                String idCard_number = info.optString(ID_CARD_NUMBER);
                String myToken = info.has(TOKEN) ? (String) info.get(TOKEN) : null;
                String myLastLoginTime = info.has(LAST_LOGIN_TIME) ? (String) info.get(LAST_LOGIN_TIME) : null;
                if (myAccount.equals(account)) {
                    Log.d("XCC","myLastLoginTime ="+myLastLoginTime);
                    Log.d("XCC","lastLoginTime ="+lastLoginTime);
                    isOldAccount = true;
                    // 如果本地已经存在该用户的信息，但信息有任何不一致，则覆盖
                    if (!myPwd.equals(pwd) || TextUtils.isEmpty(myToken) || TextUtils.isEmpty(myLastLoginTime) || !myToken.equals(token) || !myLastLoginTime.equals(lastLoginTime) || !mobileNumber.equals(phoneNumber) || !idCard_name.equals(idCardName) || !idCard_number.equals(idCardNumber)) {
                        needWrite = true;
                        info.put(PWD_KEY, pwd);
                        info.put(TOKEN, token);
                        info.put(LAST_LOGIN_TIME, lastLoginTime);
                        info.put(PHONE_NUMBER, phoneNumber);
                        info.put(ID_CARD_NAME, idCardName);
                        info.put(ID_CARD_NUMBER, idCardNumber);

                    }
                    // Only the first entry with this account is updated.
                    break;
                }
            }
            // 如果本地不存在该用户的信息
            if (!isOldAccount) {
                needWrite = true;
                JSONObject newInfo = new JSONObject();
                newInfo.put(ACCOUNT_KEY, account);
                newInfo.put(PWD_KEY, pwd);
                newInfo.put(TOKEN, token);
                newInfo.put(LAST_LOGIN_TIME, lastLoginTime);
                newInfo.put(PHONE_NUMBER, phoneNumber);
                newInfo.put(ID_CARD_NAME, idCardName);
                newInfo.put(ID_CARD_NUMBER, idCardNumber);
                // New accounts are appended, so index 0 stays the oldest stored account, which
                // readLocalUser falls back to when no last-login account is known.
                sLocalUsers.put(newInfo);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (needWrite) saveLocalUser(context);
        if (!account.equals(lastLoginAccount)) writeLastLogin(context,account);
        // The bean's password and token end up as the values just passed in, even when nothing was
        // saved.
        GarmeVikSDKBean.sLastLoginPwd = pwd;
        GarmeVikSDKBean.sLastToken = token;

    }

    /**
     * Serializes the whole array, so every change costs a full rewrite; commit writes
     * synchronously on the calling thread.
     */
    private static void saveLocalUser(Activity context) {
        // 将修改了的信息写入文件
        String jsonString = sLocalUsers.toString();
        SharedPreferences info = context.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = info.edit();
        editor.putString(ACCOUNTS_INFO_KEY, jsonString);
        editor.commit();
    }

    /**
     * 删除本地用户
     * @param context Activity对象
     * @param account 帐号
     */
    public static void delLocalUser(Activity context,String account) {
        boolean needWrite = false;
        // Builds a new array instead of removing in place, leaving out every entry that matches,
        // so all duplicates of the account go. An entry whose account cannot be read is also left
        // out, but that change is saved only when some entry matched.
        int len = sLocalUsers.length();
        JSONArray remainingUsers = new JSONArray();
        for (int i = 0; i < len; i++) {
            try {
                // 查询该用户是否存在于本地
                JSONObject info = sLocalUsers.getJSONObject(i);
                String myAccount = (String) info.get(ACCOUNT_KEY);
                if (!myAccount.equals(account)) {
                    remainingUsers.put(info);
                } else {
                    needWrite = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
           
        sLocalUsers = remainingUsers;
        if(needWrite) { saveLocalUser(context); }

    }

    /**
     * 删除所有本地用户
     * @param context Activity对象
     */
    public static void deleAllLoacalUesr(Activity context) {
        // Stores an empty array, so a later readLocalUser reports no accounts.
        sLocalUsers =new JSONArray();
        saveLocalUser(context);
    }

    /**
     * 读取本地的设置信息，包括自动登录，设备激活、设备注册，最后登录的账户
     *
     * @param info
     */
    static void readLocalSetting(SharedPreferences info) {
        // When nothing is stored, auto-login defaults to on and both device flags to off. The
        // stored last-login account is used only when the bean has none, so an account already set
        // in memory wins.
        sAutoLogin = info.getBoolean(AUTO_LOGIN_KEY, true);
        if (TextUtils.isEmpty(GarmeVikSDKBean.sLastLoginAccount))
            GarmeVikSDKBean.sLastLoginAccount = info.getString(LAST_LOGIN_KEY, null);
        sDeviceActivate = info.getBoolean(DEVICE_ACTIVE_KEY, false);
        sDeviceRegist = info.getBoolean(DEVICE_REGIST_KEY, false);
    }

    /**
     * 读取本地存储的用户列表
     *
     * @param context
     */
    public static boolean readLocalUser(Activity context) {
        boolean res = false;
        SharedPreferences info = context.getPreferences(Context.MODE_PRIVATE); // PRIVATE
        readLocalSetting(info);

        // A missing key yields an empty string and an empty list. A string that fails to parse
        // leaves sLocalUsers unchanged, and the method returns false.
        String userAccountsInfo = info.getString(ACCOUNTS_INFO_KEY, "");
        int lenAccounts = 0;
        try {
            if (!userAccountsInfo.equals("")) {
                sLocalUsers = new JSONArray(userAccountsInfo);
            } else {
                sLocalUsers = new JSONArray();
            }
            lenAccounts = sLocalUsers.length();
            if (lenAccounts > 0) {
                // With a known last-login account, its stored pwd and token are copied to the
                // bean. If no entry matches, they keep their earlier values.
                if (GarmeVikSDKBean.sLastLoginAccount != null) {
                    for (int i = 0; i < lenAccounts; i++) {
                        String infoAccount = ((JSONObject) sLocalUsers.get(i)).getString(ACCOUNT_KEY);
                        if (GarmeVikSDKBean.sLastLoginAccount.equals(infoAccount)) {
                            GarmeVikSDKBean.sLastLoginPwd = ((JSONObject) sLocalUsers.get(i)).getString(PWD_KEY);
                            GarmeVikSDKBean.sLastToken = ((JSONObject) sLocalUsers.get(i)).getString(TOKEN);

                            break;
                        }
                    }
                } else {
                    // Without a known account, the first stored entry becomes the last-login
                    // account. A missing pwd or token key makes getString throw, leaving the
                    // fields set so far in place.
                    GarmeVikSDKBean.sLastLoginAccount = ((JSONObject) sLocalUsers.get(0)).getString(ACCOUNT_KEY);
                    GarmeVikSDKBean.sLastLoginPwd = ((JSONObject) sLocalUsers.get(0)).getString(PWD_KEY);
                    GarmeVikSDKBean.sLastToken = ((JSONObject) sLocalUsers.get(0)).getString(TOKEN);

                }

            }
            Log.d("xvc","sLastLoginAccount ="+GarmeVikSDKBean.sLastLoginAccount);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        // True when at least one account was read, even if copying the last-login fields failed
        // afterwards.
        res = lenAccounts > 0;
        return res;
    }


    /**
     * 更新最后一次登录的账户
     *
     * @param context
     * @param account
     */
    public static void writeLastLogin(Activity context, String account) {
        // The bean is updated before the preference, so memory holds the new account even if the
        // commit fails.
        GarmeVikSDKBean.sLastLoginAccount = account;

        SharedPreferences info = context.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = info.edit();
        editor.putString(LAST_LOGIN_KEY, account);
        editor.commit();
    }

    /**
     * Sets keyName to keyValue on every entry with this account, and saves only if one matched. An
     * entry whose account cannot be read stops the scan, and then nothing is saved, though earlier
     * matches stay changed in memory.
     */
    public static void updateLocalUserInfo(Activity context, String account, String keyName, String keyValue ) {
        try {
            boolean needWrite = false;
            int len = sLocalUsers.length();
            for (int i = 0; i < len; i++) {
                // 查询该用户是否存在于本地
                JSONObject info = sLocalUsers.getJSONObject(i);
                String myAccount = (String) info.get(ACCOUNT_KEY);
                if (myAccount.equals(account)) {
                    needWrite = true;
                    info.put(keyName, keyValue);
                }
            }
            if (needWrite) { saveLocalUser(context); }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
     
    /**
     * Copies the matching entry into the bean's current account, password, phone, ID card and
     * token fields, using "0" for any missing key. The scan does not stop at a match, so with
     * duplicates the last one wins; with no match the fields keep their earlier values.
     */
    public static boolean searchLocalUserInfo(Activity context,String account) {
        boolean result =false;
        String pwd ="0";
        String phoneNumber="0";
        String idCard_name="0";
        String idCard_number="0";
        String token ="0";
        try {
            int len = sLocalUsers.length();
            for (int i = 0; i < len; i++) {
                // 查询该用户是否存在于本地
                JSONObject info = sLocalUsers.getJSONObject(i);
                String myAccount = (String) info.get(ACCOUNT_KEY);
                if (myAccount.equals(account)) {
                    result =true;
                    GarmeVikSDKBean.currentAccont =account;
                    GarmeVikSDKBean.currentPassword =info.optString(PWD_KEY,pwd);
                    GarmeVikSDKBean.currentPhoneNumber =info.optString(PHONE_NUMBER,phoneNumber);
                    GarmeVikSDKBean.currentIDCardName =info.optString(ID_CARD_NAME,idCard_name);
                    GarmeVikSDKBean.currentIDCardNumber =info.optString(ID_CARD_NUMBER,idCard_number);
                    GarmeVikSDKBean.currentToken =info.optString(TOKEN,token);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 更新自动登录标志
     *
     * @param context
     * @param autoLogin
     */
    public static void writeAutoLogin(Activity context, boolean autoLogin) {
        // Writes only when the value changes, so repeated calls with the same value cost no
        // commit.
        if (sAutoLogin != autoLogin) {
            sAutoLogin = autoLogin;
            SharedPreferences info = context.getPreferences(Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = info.edit();
            editor.putBoolean(AUTO_LOGIN_KEY, autoLogin);
            editor.commit();
        }
    }

    /**
     * 更新设备是否激活标志
     *
     * @param context
     * @param activated
     */
    public static void writeDeviceActivate(Activity context, boolean activated) {
        // Unlike writeAutoLogin, this method and writeDeviceRegist commit even when the value is
        // unchanged.
        sDeviceActivate = activated;
        SharedPreferences info = context.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = info.edit();
        editor.putBoolean(DEVICE_ACTIVE_KEY, activated);
        editor.commit();
    }

    /**
     * 更新设备是否注册标志
     *
     * @param context
     * @param registered
     */
    public static void writeDeviceRegist(Activity context, boolean registered) {
        sDeviceRegist = registered;
        SharedPreferences info = context.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = info.edit();
        editor.putBoolean(DEVICE_REGIST_KEY, registered);
        editor.commit();
    }

}
