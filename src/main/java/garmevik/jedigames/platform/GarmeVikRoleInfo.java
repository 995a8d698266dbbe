package garmevik.jedigames.platform;

/**
 * 游戏上报的角色信息
 */
public class GarmeVikRoleInfo {
    public String cpServerId;      //服务器ID
    public String cpUid;           //角色ID
    public String cpUserLevel;     //角色等级
    public String cpVip;           //VIP等级
    public String cpUserName;      //角色名称
}
