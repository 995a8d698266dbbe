/*
 * Sends login and role reports to the platform server. Each public method builds a parameter
 * string with GarmeVikHttpParams and posts it through report. The post uses the static
 * GarmeVikPlatform.sActivity, so that must be set before any report.
 */
package garmevik.jedigames.platform;

/**
 * 向平台后台上报登录和角色信息
 */
public class GarmeVikDataHelper {
    /**
     * Created lazily under the class lock by getsInstance.
     */
    private static GarmeVikDataHelper sInstance;

    public static synchronized GarmeVikDataHelper getsInstance() {
        if (sInstance == null) {
            sInstance = new GarmeVikDataHelper();
        }
        return sInstance;
    }

    public void PlatformLoginSuccess(String userId) {
        report(GarmeVikPlatformConst.URL_LOGIN_REPORT, GarmeVikHttpParams.loginReport(userId));
    }

    public void submitRoleInfo(String userId, String serverId, String roleId, int level, String vip, String roleName) {
        report(GarmeVikPlatformConst.URL_ROLE_REPORT, GarmeVikHttpParams.roleReport(userId, serverId, roleId, level, vip, roleName));
    }

    /**
     * Both outcomes are only logged, and logging prints only in debug mode. Callers never learn
     * whether a report reached the server.
     */
    private void report(String url, String params) {
        GarmeVikHttpRequest.doPost(GarmeVikPlatform.sActivity, url, params, new GarmeVikRequestCallback() {
            @Override
            public void onSuccess(String info) {
                GarmeVikPlatformLogger.doLogger("上报结果 =" + info);
            }

            @Override
            public void onError(String errorMsg) {
                GarmeVikPlatformLogger.doLogger("上报失败 =" + errorMsg);
            }
        });
    }
}
