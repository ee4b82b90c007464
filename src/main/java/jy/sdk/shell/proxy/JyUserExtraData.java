/*
 * Immutable role report; SdkApi.submitData sends every field to /role, with the ints as decimal
 * strings.
 */
package jy.sdk.shell.proxy;

/**
 * 游戏上报的角色数据；dataType 2、3 创建角色，4 升级
 */
public class JyUserExtraData {
    /**
     * JyTest expects type 3 to log a role creation and type 4 a level-up to the trackers, while
     * type 1 reaches only /role.
     */
    private final int dataType;
    private final String jyUid;
    private final String roleId;
    private final String roleName;
    private final int roleLevel;
    /**
     * An int, sent as text such as "7"; serverName carries the display text separately.
     */
    private final int serverId;
    private final String serverName;

    public JyUserExtraData(int dataType, String jyUid, String roleId, String roleName, int roleLevel, int serverId, String serverName) {
        this.dataType = dataType;
        this.jyUid = jyUid;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.serverName = serverName;
    }

    public int getDataType() {
        return dataType;
    }

    public String getJyUid() {
        return jyUid;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public int getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }
}
