package garmevik.jedigames.platform;

public class GarmeVikPlatformConst {

    /**
     * Every endpoint is built from this host. The system property garmevik.url_host points it
     * elsewhere, e.g. at a local backend.
     */
    public static final String URL_HOST = System.getProperty("garmevik.url_host", "https://sdk-server.platform.example");
    /**
     * The non-final URLs can be reassigned at runtime.
     */
    public static String URL_LOGIN = URL_HOST + "/api/user/login";
    public static String URL_PHONE_LOGIN = URL_HOST + "/api/login/phone";

    public static String URL_CREATE_ORDER = URL_HOST + "/api/pay/create";
    public static String URL_AGREEMENT = URL_HOST + "/protocol.html";
    public static String URL_UNBIND_PHONE = URL_HOST + "/api/user/unbind_phone";
    public static String URL_ANNOUNCEMENT = URL_HOST + "/api/user/start_up";
    public static String URL_CHECK_IDCARD = URL_HOST + "/api/user/check_idcard";

    public static final String URL_BIND_PHONE = URL_HOST + "/api/user/bind_phone"; //绑定手机
    public static final String URL_FIRST_NOTICE = URL_HOST + "/api/user/first_notice"; //初始上传公告
    public static final String URL_FIRST_UP =  URL_HOST + "/api/user/first_up";   //初始上传激活
    public static final String URL_FOUND_PASSWORD = URL_HOST + "/api/user/found";  //找回密码
    public static final String URL_GUEST_REGISTER = URL_HOST + "/api/user/register_guest";  //游客注册
    public static final String URL_ID_CARD = URL_HOST + "/api/user/idcard";   //实名认证
    public static final String URL_PHONE_CODE = URL_HOST + "/api/user/phone_code"; //手机验证码
    public static final String URL_REGISER_ACCOUNT =  URL_HOST + "/api/user/register_account";  //账号注册
    public static final String URL_LOGIN_REPORT = URL_HOST + "/api/data/login";  //平台登录上报
    public static final String URL_ROLE_REPORT = URL_HOST + "/api/data/role";  //角色信息上报



}
