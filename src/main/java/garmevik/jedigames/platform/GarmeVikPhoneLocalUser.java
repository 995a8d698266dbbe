/*
 * Keeps the saved phone-login accounts as one JSON array string in a private SharedPreferences
 * file, together with the auto-login, last-login-account and device activate/register settings.
 * readLocalUser loads that array into the static sLocalUsers and fills the GarmeVikSDKBean
 * last-login fields, so the methods that read sLocalUsers depend on it (or deleAllLoacalUesr)
 * having run first. Those methods change the in-memory array and then rewrite the whole array to
 * storage through saveLocalUser, but only when something changed. The search methods copy a
 * matching record into the GarmeVikSDKBean current fields. All state is static and shared, and
 * every write uses a synchronous commit.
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

public class GarmeVikPhoneLocalUser {
    private static final String ACCOUNTS_INFO_KEY = "userAccountsInfo";
    static final String ACCOUNT_KEY = "account";
    static final String PWD_KEY = "pwd";
    static final String PHONE_NUMBER = "phone_number";
    static final String ID_CARD_NAME = "id_card_name";
    static final String ID_CARD_NUMBER = "id_card_number";
    static final String TOKEN = "token";
    static final String LAST_LOGIN_KEY = "lastLogin";
    static final String LAST_LOGIN_TIME = "last_login_time";
    static final String LAST_LOGIN_TS = "lastLoginTs";

    /**
     * In-memory copy of the stored accounts, each a JSONObject keyed by the constants above. It is
     * null until readLocalUser or deleAllLoacalUesr assigns it, and any method that calls length()
     * on it throws before then.
     */
    static JSONArray sLocalUsers;
    private static String FILE_NAME = "garmevik_phone_login";
    static final String  AUTO_LOGIN_KEY = "autoLogin";
    /**
     * Starts true, which matches the default readLocalSetting uses when the key was never stored.
     */
    public static boolean sAutoLogin = true;
    static final String DEVICE_ACTIVE_KEY = "deviceActivate";
    static boolean sDeviceActivate = false;
    static final String DEVICE_REGIST_KEY = "deviceRegist";
    static boolean sDeviceRegist = false;

    public static void writeLocalUser(Activity gameActivity, String account,
                                      String pwd, String lastLoginTime, String phoneNumber,String idCardNumber,String idCardName,String token) {

        // Captured before the null check below can fill the bean field. On a first-ever login this
        // stays null, so the comparison after the loop still persists the account as the last
        // login.
        String lastLoginAccount = GarmeVikSDKBean.sLastLoginAccount;
        if (GarmeVikSDKBean.sLastLoginAccount == null) {
            GarmeVikSDKBean.sLastLoginAccount = account;
            GarmeVikSDKBean.sLastLoginPwd = pwd;
            GarmeVikSDKBean.sLastToken = token;
        }

        final int LEN = sLocalUsers.length();
        boolean isOldAccount = false;
        boolean needWrite = false;

        try {

            for (int i = 0; i < LEN; i++) {
                JSONObject info = sLocalUsers.getJSONObject(i);
                // get throws JSONException when a record has no account or pwd. The catch then
                // skips the rest of the loop and the append, but the last-login update and the
                // bean assignments at the end still run.
                String myAccount = (String) info.get(ACCOUNT_KEY);
                String myPwd = (String) info.get(PWD_KEY);
                // optString yields "" for a missing key, so the equals calls on these values
                // cannot throw. A null argument compares unequal to them and forces a rewrite.
                String mobileNumber = info.optString(PHONE_NUMBER);
                String idCard_name = info.optString(ID_CARD_NAME);
                String idCard_number = info.optString(ID_CARD_NUMBER);
                String myToken = info.has(TOKEN) ? (String) info.get(TOKEN)
                        : null;
                String myLastLoginTime = info.has(LAST_LOGIN_TIME) ? (String) info
                        .get(LAST_LOGIN_TIME) : null;

                if (myAccount.equals(account)) {
                    Log.d("XCC", "myLastLoginTime ="+myLastLoginTime);
                    Log.d("XCC", "lastLoginTime ="+lastLoginTime);
                    isOldAccount = true;
                    // Any single differing field rewrites all six. For example, a stored token "a"
                    // and an incoming token "b" with the same pwd set needWrite. A stored record
                    // with no token or no last_login_time is always rewritten.
                    if (!myPwd.equals(pwd) || TextUtils.isEmpty(myToken)
                            || TextUtils.isEmpty(myLastLoginTime)
                            || !myToken.equals(token)
                            || !myLastLoginTime.equals(lastLoginTime)
                            || !mobileNumber.equals(phoneNumber)
                            || !idCard_name.equals(idCardName) || !idCard_number.equals(idCardNumber)) {
                        needWrite = true;
                        info.put(PWD_KEY, pwd);
                        info.put(TOKEN, token);
                        info.put(LAST_LOGIN_TIME, lastLoginTime);
                        info.put(PHONE_NUMBER, phoneNumber);
                        info.put(ID_CARD_NAME, idCardName);
                        info.put(ID_CARD_NUMBER, idCardNumber);
                    }
                    // Stops at the first record for this account, so any later duplicate of it is
                    // left unchanged.
                    break;
                }
            }
            // New accounts are appended at the end, so index 0 keeps the earliest stored account.
            // readLocalUser falls back to that index.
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
                sLocalUsers.put(newInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Unchanged records cause no storage write. The last-login key below is handled
        // separately.
        if (needWrite) {
            saveLocalUser(gameActivity);
        }
        if (!account.equals(lastLoginAccount)) {
            writeLastLogin(gameActivity, account);
        }
        // After writeLastLogin the bean's last-login account equals account, so these lines keep
        // the bean's password and token matching it.
        GarmeVikSDKBean.sLastLoginPwd = pwd;
        GarmeVikSDKBean.sLastToken = token;
    }

    /**
     * Serializes the whole array and replaces the single stored string, so a partial update is
     * never written. The result of commit is ignored.
     */
    private static void saveLocalUser(Activity gameActivity) {
        String jsonString = sLocalUsers.toString();

        SharedPreferences info = gameActivity.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = info.edit();
        editor.putString(ACCOUNTS_INFO_KEY, jsonString);
        editor.commit();
    }

    /**
     * Rebuilds the list from the records whose account differs, which removes every duplicate of
     * account. A record that throws while being read is also left out of the new list.
     */
    public static void delLocalUser(Activity gameActivity, String account) {
        boolean needWrite = false;
        int len = sLocalUsers.length();
        JSONArray remainingUsers = new JSONArray();
        for (int i = 0; i < len; i++) {
            try {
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
        // The array is replaced even when nothing matched, but storage is rewritten only when a
        // record was removed.
        sLocalUsers = remainingUsers;
        if (needWrite) {
            saveLocalUser(gameActivity);
        }
    }

    /**
     * Empties both memory and storage. The stored last-login account and the bean fields are left
     * as they are.
     */
    public static void deleAllLoacalUesr(Activity gameActivity){
        sLocalUsers = new JSONArray();
        saveLocalUser(gameActivity);
    }

    /**
     * Called by readLocalUser before the accounts are parsed. The stored last-login account is
     * used only when the bean field is still empty, so a value already set in memory takes
     * precedence.
     */
    static void readLocalSetting(SharedPreferences info) {
        // autoLogin
        sAutoLogin = info.getBoolean(AUTO_LOGIN_KEY, true);

        if (TextUtils.isEmpty(GarmeVikSDKBean.sLastLoginAccount)) {
            GarmeVikSDKBean.sLastLoginAccount = info.getString(LAST_LOGIN_KEY,
                    null);
        }
        sDeviceActivate = info.getBoolean(DEVICE_ACTIVE_KEY, false);
        sDeviceRegist = info.getBoolean(DEVICE_REGIST_KEY,false);

    }
    /**
     * Returns true only when the parsed array holds at least one record.
     */
    public static boolean readLocalUser(Activity gameActivity) {

        SharedPreferences info = gameActivity.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        readLocalSetting(info);

        String userAccountsInfo = info.getString(ACCOUNTS_INFO_KEY, "");
        int lenAccounts = 0;
        try {
            // An empty string, the default for a missing key, means no accounts. Malformed JSON
            // throws into the catch, which leaves sLocalUsers at its previous value and returns
            // false.
            if (!userAccountsInfo.equals("")) {
                sLocalUsers = new JSONArray(userAccountsInfo);
            } else {
                sLocalUsers = new JSONArray();
            }
            lenAccounts = sLocalUsers.length();
            if (lenAccounts > 0) {
                // If the remembered account is not in the list, the bean password, token and phone
                // keep their previous values.
                if (GarmeVikSDKBean.sLastLoginAccount != null) {
                    for (int i = 0; i < lenAccounts; i++) {
                        // getString throws when a key is missing. For example, a record without
                        // phone_number has already set the password and token before the exception
                        // ends the lookup.
                        String infoAccount = ((JSONObject) sLocalUsers.get(i))
                                .getString(ACCOUNT_KEY);
                        if (GarmeVikSDKBean.sLastLoginAccount.equals(infoAccount)) {
                            GarmeVikSDKBean.sLastLoginPwd = ((JSONObject) sLocalUsers
                                    .get(i)).getString(PWD_KEY);
                            GarmeVikSDKBean.sLastToken = ((JSONObject) sLocalUsers
                                    .get(i)).getString(TOKEN);
                            GarmeVikSDKBean.sLastPhoneNumber = ((JSONObject) sLocalUsers
                                    .get(i)).getString(PHONE_NUMBER);
                            break;
                        }
                    }
                } else {
                    // With no remembered account, the first record becomes the last-login account.
                    GarmeVikSDKBean.sLastLoginAccount = ((JSONObject) sLocalUsers
                            .get(0)).getString(ACCOUNT_KEY);
                    GarmeVikSDKBean.sLastLoginPwd = ((JSONObject) sLocalUsers
                            .get(0)).getString(PWD_KEY);
                    GarmeVikSDKBean.sLastToken = ((JSONObject) sLocalUsers.get(0))
                            .getString(TOKEN);
                    GarmeVikSDKBean.sLastPhoneNumber = ((JSONObject) sLocalUsers
                            .get(0)).getString(PHONE_NUMBER);
                }

            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return lenAccounts > 0;
    }

    /**
     * Sets the bean field and the stored key at once, independent of the account list.
     */
    public static void writeLastLogin(Activity gameActivity, String account) {
        GarmeVikSDKBean.sLastLoginAccount = account;

        SharedPreferences info = gameActivity.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = info.edit();
        editor.putString(LAST_LOGIN_KEY, account);
        editor.commit();
    }

    /**
     * 更新本地的一些用户信息
     *
     * @param gameActivity
     * @param account
     * @param keyName
     * @param keyValue
     */
    public static void updateLocalUserInfo(Activity gameActivity,
                                           String account, String keyName, String keyValue) {
        // Unlike writeLocalUser, this does not stop at the first match, so every record with this
        // account gets keyName set. keyName can be any key, including account itself.
        boolean needWrite = false;
        try {
            int length = sLocalUsers.length();
            for (int i = 0; i < length; i++) {
                JSONObject info = sLocalUsers.getJSONObject(i);
                String myAccount = (String) info.get(ACCOUNT_KEY);
                if (myAccount.equals(account)) {
                    needWrite = true;
                    info.put(keyName, keyValue);
                }
            }
            if (needWrite) {
                saveLocalUser(gameActivity);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Scans the whole list, so when an account appears more than once the last matching record's
     * fields end up in the bean. Missing fields become "0".
     */
    public static boolean searchLocalUserInfo(Activity gameActivity,
                                              String account) {
        boolean result = false ;
        try {
            int length = sLocalUsers.length();
            for (int i = 0; i < length; i++) {
                JSONObject info = sLocalUsers.getJSONObject(i);
                String myAccount = (String) info.get(ACCOUNT_KEY);

                if (myAccount.equals(account)) {
                    result = true ;
                    GarmeVikSDKBean.currentAccont = account;
                    GarmeVikSDKBean.currentPassword = info.optString("pwd","0");
                    GarmeVikSDKBean.currentPhoneNumber = info.optString("phone_number","0");
                    GarmeVikSDKBean.currentIDCardName = info.optString("id_card_name","0");
                    GarmeVikSDKBean.currentIDCardNumber = info.optString("id_card_number","0");
                    GarmeVikSDKBean.currentToken = info.optString("token","0");
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * get throws for a record without phone_number, which ends the scan early through the catch.
     * Matches fill the bean as in searchLocalUserInfo, except that a missing account or pwd
     * becomes "" instead of "0".
     */
    public static boolean searchLocalUserInfoByPhone(Activity gameActivity,
                                                     String phoneNumber) {
        boolean result = false ;
        try {
            int length = sLocalUsers.length();
            for (int i = 0; i < length; i++) {
                JSONObject info = sLocalUsers.getJSONObject(i);
                String myPhoneNumber = (String) info.get(PHONE_NUMBER);

                if (myPhoneNumber.equals(phoneNumber)) {
                    result = true ;
                    GarmeVikSDKBean.currentAccont = info.optString("account","");
                    GarmeVikSDKBean.currentPassword = info.optString("pwd","");
                    GarmeVikSDKBean.currentPhoneNumber = info.optString("phone_number","0");
                    GarmeVikSDKBean.currentIDCardName = info.optString("id_card_name","0");
                    GarmeVikSDKBean.currentIDCardNumber = info.optString("id_card_number","0");
                    GarmeVikSDKBean.currentToken = info.optString("token","0");
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 保存自动登录设置
     *
     * @param gameActivity
     * @param autoLogin
     */
    public static void writeAutoLogin(Activity gameActivity, boolean autoLogin) {
        // Writes only when the value changes. Before readLocalSetting runs, the comparison is made
        // against the default true.
        if (sAutoLogin != autoLogin) {
            sAutoLogin = autoLogin;
            SharedPreferences info = gameActivity.getSharedPreferences(
                    FILE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = info.edit();
            editor.putBoolean(AUTO_LOGIN_KEY, autoLogin);
            editor.commit();
        }
    }

    /**
     * Unlike writeAutoLogin, this writes on every call even if the value is unchanged.
     */
    public static void writeDeviceActivate(Activity gameActivity, boolean activated) {
        sDeviceActivate = activated;
        SharedPreferences info = gameActivity.getSharedPreferences(
                FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = info.edit();
        editor.putBoolean(DEVICE_ACTIVE_KEY, activated);
        editor.commit();
    }


    /**
     * Also writes unconditionally, and readLocalSetting reads the value back with a default of
     * false.
     */
    public static void writeDeviceRegist(Activity gameActivity, boolean registered) {
        sDeviceRegist = registered;
        SharedPreferences info = gameActivity.getSharedPreferences(
                FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = info.edit();
        editor.putBoolean(DEVICE_REGIST_KEY, registered);
        editor.commit();
    }

}
