/*
 * Holds one SDK event's account, role and server data, all as strings. toString writes the fields
 * as JSON through Gson, which leaves out null fields by default. getBaseMap builds a map with
 * snake_case keys from the non-null fields and merges in extra, parsed as a JSON object.
 */
package com.EvmeNex.BOG2.pangu.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class SDKEvent {

    public String accountId;       // 账号ID
    public String eventName;       // 事件名
    public String roleId;          // 角色ID
    public String roleName;        // 角色名
    public String roleLevel;       // 角色等级
    public String roleVipLevel;    // 角色VIP等级
    public String serverId;        // 服务器ID
    public String serverName;      // 服务器名
    public String combat; // 战力
    public String chapterId;       // 当前关卡ID
    public String roleCreateTime;  // 角色创建时间
    public String extra;           // 扩展参数

    @Override
    public String toString(){
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * eventName, combat and chapterId are never added to this map.
     */
    public Map<String, Object> getBaseMap(){
        Map<String, Object> map = new HashMap<>();
        if(accountId != null){
            map.put("account_id", accountId);
        }
        if(roleId != null){
            map.put("role_id", roleId);
        }
        if(roleName != null){
            map.put("role_name", roleName);
        }
        if(serverName != null){
            map.put("server_name", serverName);
        }
        if(serverId != null){
            map.put("server_id", serverId);
        }
        if(roleLevel != null){
            map.put("role_level", roleLevel);
        }
        if(roleVipLevel != null){
            map.put("role_vip_level", roleVipLevel);
        }
        if(roleCreateTime != null){
            map.put("role_create_time", roleCreateTime);
        }
        if(extra != null){
            Gson gson = new Gson();
            // Number values in extra come back as Double, so {"gold":10} gives 10.0.
            Map<String, Object> extraMap = gson.fromJson(extra, new TypeToken<HashMap<String, Object>>(){}.getType());
            // putAll runs last, so keys in extra overwrite base keys. An extra of
            // {"role_level":"5"} replaces roleLevel.
            map.putAll(extraMap);
        }
        return map;
    }
}
