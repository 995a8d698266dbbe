/*
 * Mutable role-data bean that the game fills through setters and passes to submitACHV. No setter
 * validates its input, so the string fields stay null and level and dataType stay 0 until set.
 */
package jedi.cabbagesdk.module.model;

/**
 * 游戏上报的角色数据。dataType：1 创建角色，2 角色登录，3 角色升级，4 元宝变更，5 登出游戏
 */
public class CabbageSDKACHV {
    private String roleId;
    private String roleName;
    private String serverName;
    private String serverID;
    /**
     * roleCTime and roleLevelMTime are kept as strings, with no format check.
     */
    private String roleCTime;
    private String openUID;
    private String roleLevelMTime;
    /**
     * Stored as given; a negative level is not rejected.
     */
    private int level;
    /**
     * Any int is accepted, including values outside the listed codes; the default 0 matches none
     * of them.
     */
    private int dataType;

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getRoleCTime() {
        return roleCTime;
    }

    public void setRoleCTime(String roleCTime) {
        this.roleCTime = roleCTime;
    }

    public String getOpenUID() {
        return openUID;
    }

    public void setOpenUID(String openUID) {
        this.openUID = openUID;
    }

    public String getRoleLevelMTime() {
        return roleLevelMTime;
    }

    public void setRoleLevelMTime(String roleLevelMTime) {
        this.roleLevelMTime = roleLevelMTime;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }
}
