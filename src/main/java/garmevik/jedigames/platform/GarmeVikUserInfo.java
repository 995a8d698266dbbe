/*
 * Builds a user record from a login response JSONObject and exposes it through getters. The
 * constructor reads keys in a fixed order. getString and getInt throw when a key is missing or
 * cannot be coerced, and that exception is caught and logged. Every field read before the failing
 * key keeps its value, and the failing field and all later ones stay at their defaults.
 */
package garmevik.jedigames.platform;

import org.json.JSONException;
import org.json.JSONObject;

public class GarmeVikUserInfo {
    private String mUserAccount;
    private String mUserId;
    private String mUserToken;
    private String mUserPhone;
    private String mUserNickName;
    private String mHeadurl;
    private String mSign;
    private String mTime;
    private String mIsIdcard;
    /**
     * These two ints start at 0 and stay 0 if parsing stops before their keys are read.
     */
    private int floatShowNow = 0;
    private int isReg = 0;
    private String mPhoneNumber;
    private String mIDCardNumber;
    private String mIDCardName;
    private String noticeUrl;
    private String showIdcard;
    private String showBindphone;
    private String floatUrl;

    public String getmPhoneNumber() {
        return mPhoneNumber;
    }

    public String getmIDCardNumber() {
        return mIDCardNumber;
    }

    public String getmIDCardName() {
        return mIDCardName;
    }

    public GarmeVikUserInfo(JSONObject ob) {
        try {
            mUserAccount = ob.getString("account");
            mUserId = ob.getString("user_id");
            mUserToken = ob.getString("token");
            // If "phone" is missing the constructor stops here: account, user_id, token keep their
            // values, and nickname through is_reg stay null or 0.
            mUserPhone = ob.getString("phone");
            mUserNickName = ob.getString("nickname");
            mHeadurl = ob.getString("headurl");
            mSign = ob.getString("sign");
            mTime = ob.getString("time");
            mIsIdcard = ob.getString("is_idcard");
            // "phone" is read a second time with optString. Because getString("phone") above
            // throws first when the key is absent, this line is reached only when "phone" exists.
            mPhoneNumber = ob.optString("phone");
            // The defaults apply only when these keys are absent and parsing has reached this
            // point. For example, a response without idcard_num gives "0", and one without
            // notice_url gives "".
            mIDCardNumber = ob.optString("idcard_num", "0");
            mIDCardName = ob.optString("idcard_name", "0");
            noticeUrl = ob.optString("notice_url", "");
            // show_idcard, show_bindphone and float_url are required. If one of them is missing,
            // the optional values above are kept but the remaining fields are left unset.
            showIdcard = ob.getString("show_idcard");
            showBindphone = ob.getString("show_bindphone");
            floatUrl = ob.getString("float_url");
            // getInt also accepts a numeric string such as "1". A value that cannot be read as a
            // number throws and leaves isReg at 0.
            floatShowNow = ob.getInt("float_show_now");
            isReg = ob.getInt("is_reg");

        } catch (JSONException e) {
            GarmeVikPlatformLogger.doLogger("map_error=" + e.toString());
        }
    }

    public String getFloatUrl() {
        return floatUrl;
    }

    public String getShowBindphone() {
        return showBindphone;
    }

    public String getShowIdcard() {
        return showIdcard;
    }

    String getNoticeUrl() {
        return noticeUrl;
    }

    String getUserAccount() {
        return mUserAccount;
    }

    String getUserId() {
        return mUserId;
    }

    String getHeadurl() {
        return mHeadurl;
    }

    String getSign() {
        return mSign;
    }

    String getTime() {
        return mTime;
    }

    String getUserToken() {
        return mUserToken;
    }

    String getUserPhone() {
        return mUserPhone;
    }

    String getIsIdcard() {
        return mIsIdcard;
    }

    String getUserNickName() {
        return mUserNickName;
    }

    public int getFloatShowNow() {
        return floatShowNow;
    }

    public int getIsReg() {
        return isReg;
    }
}
