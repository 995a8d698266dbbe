/*
 * Keeps SDK-wide configuration, device identifiers, login and session values and UI flags as
 * mutable public static fields. There are no instances: every value lives on the class, is shared
 * by all code in the process, and lasts until the process ends. Each field holds its literal
 * default, or null, false or 0, until other code assigns it.
 */
package garmevik.jedigames.platform;

public class GarmeVikSDKBean {
    public static String sGamePlayId = null;
    public static String sAppSecret = null;
    public static String sChannel = null;
    /**
     * This is the only final field here; every other field can be overwritten at any time.
     */
    public static final String account_type = "1";
    public static String sPromoter = null;
    public static String appKey = null;
    public static int device_type = 1;
    public static String device_system;
    public static String sdk_version = "2.7.0";
    public static String productKey = null;
    public static String productId = null;
    public static String gameID = null;
    public static String thirdChannelID = null;
    public static boolean isWebLaodImg = false;
    public static boolean isDialogShow = false;
    public static boolean isLogined = false;
    public static boolean isHideFloatThisTime = false;
    /**
     * isActivation and immediatlyShowCenter hold the text "0" rather than a boolean, so code that
     * reads them compares strings.
     */
    public static String isActivation = "0";
    public static String immediatlyShowCenter = "0";
    public static String signMd5;
    public static String openUID;
    public static String userUID;
    public static String uuid;
    public static String imei;
    public static String mac;
    public static String serial;
    public static String androidID;
    public static String oaid;
    public static String aaid;
    public static String vaid;

    public static String packageName;
    public static String packageId;
    public static String ip;
    public static String net_work;
    public static String device_os;
    public static String device_factory;
    public static String device_num;
    public static String device_screen;
    /**
     * These four ints have no initializer and start at 0.
     */
    public static int isForceIdcard;
    public static int showCheckIdcard;
    public static int isShowCenter;
    public static int showBeforeLogin;
    /**
     * Both first-time flags start true, unlike the other booleans here, which start false.
     */
    public static boolean isFirstLogin = true;
    public static boolean isFirstOpen = true;
    /**
     * sLastLoginAccount 快速登录后的账号
     * sLastLoginPwd 密码
     * sLastToken 快速登录token
     * sLastPhoneNumber 快速登录绑定的手机
     */
    public static String sLastLoginAccount = null;
    public static String sLastLoginPwd = null;
    public static String sLastToken = null;
    public static String sLastPhoneNumber = null;
    public static String sCurrentPage = null;
    public static boolean isPhoneLoginSuccess = false;
    public static boolean hasShowAnnouncement = false;
    /**
     * These two start as the empty string rather than null, so reading them before assignment
     * gives "" and not null.
     */
    public static String changeAccount = "";
    public static String changePassword = "";
    public static String kefuQQ = "客服：4000000000(QQ公众号&电话同号)";
    public static boolean isInitSuccess = false;
    public static String currentAccont;
    public static String currentPassword;
    public static String currentToken;
    public static String currentPhoneNumber;
    public static String currentIDCardNumber;
    public static String currentIDCardName;
    public static String accesstoken;
    /**
     * Both arrays are null until assigned; nothing in this class sizes or pairs them.
     */
    public static String[] titles;
    public static String[] announcements;

}
