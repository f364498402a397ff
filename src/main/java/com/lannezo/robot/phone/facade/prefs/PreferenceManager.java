/*
 * Keeps the phone app's login, account, device and UI settings in Android SharedPreferences, along
 * with a lazily opened SQLite database and an Otto event bus. Most getters read the store on every
 * call, but the token, group id, role, bound hardware id and album category are cached in fields
 * after a usable read. Accessors go through ServiceLocator.getPreferences(), so they always act on
 * the store of that one shared instance, whichever instance is called. Several keys append the
 * current user id or another argument, so those values are kept separately for each account or
 * key.
 */
package com.lannezo.robot.phone.facade.prefs;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;

import com.lannezo.b.log.Logger;
import com.lannezo.robot.app.appbean.account.RelationBean;
import com.lannezo.robot.app.appbean.base.Result;
import com.lannezo.robot.app.appbean.teacher.TeacherLoginResult;
import com.lannezo.robot.app.appbean.teacher.UserMsgBean;
import com.lannezo.robot.app.config.AppConfig;
import com.lannezo.robot.app.debug.DebugLog;
import com.lannezo.robot.phone.business.storage.LocalDatabase.DatabaseHelper;
import com.lannezo.robot.phone.facade.ServiceLocator;
import com.lannezo.robot.phone.facade.util.JsonUtils;
import com.lannezo.robot.phone.facade.util.ToastUtil;
import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Bus;

import java.util.List;

public class PreferenceManager extends BasePreferences {
    private static boolean initialized = false;
    /**
     * Set to the current wall-clock time each time initialize runs.
     */
    private static long lastStartTime = 0;
    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;
    private Bus eventBus;
    private String token;
    private String groupId;
    /**
     * -1 means not loaded. getRole keeps reloading until it finds a non-negative value.
     */
    private int role = -1;
    private Integer boundHardwareId;
    String albumCategory;
    private String noRingTimeKey = "sp_key_no_ring_time";
    public long timestamp = -1;
    /**
     * Held in memory only and never written to SharedPreferences.
     */
    private boolean hostError=false;
    /**
     * Compares the device's Build.MODEL with three fixed names. getMachineType uses the result to
     * pick its fallback.
     */
    public static boolean isDoobaModel() {
        return "dooba1".equals(Build.MODEL) || "doraemon1".equals(Build.MODEL)||"dooba2".equals(Build.MODEL);
    }

    public PreferenceManager() {
        // The bus exists from construction. getEventBus only rebuilds it if the field has been
        // cleared.
        eventBus = new Bus();
    }

    @Override
    public void initialize(Context context) {
        super.initialize(context);
        lastStartTime = System.currentTimeMillis();
        // A failure in ToastUtil setup is printed and swallowed, so initialize still returns
        // normally after the super call and the start time are done.
        try {
            ToastUtil.initialize(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized so that concurrent first calls create only one DatabaseHelper and one writable
     * database. Later calls return the cached handle.
     */
    public synchronized SQLiteDatabase getDatabase() {
        if (database == null) {
            dbHelper = new DatabaseHelper(getContext(), null);
            database = dbHelper.getWritableDatabase();
        }
        return database;
    }

    public Bus getEventBus() {
        if (eventBus == null) {
            eventBus = new Bus();
        }
        return eventBus;
    }

    public void postEvent(final Object event) {
        Logger.debug("bus", "post ..." + event);
        // Subscribers receive the event inside the runnable handed to the inherited post, so
        // delivery follows that method's scheduling rather than this call.
        post(new Runnable() {
            @Override
            public void run() {
                getEventBus().post(event);
            }
        });
    }

    public void setToken(String token) {
        // Writes the store and updates the cache, so getToken sees the new value without
        // rereading.
        ServiceLocator.getPreferences().getSharedPreferences().edit().putString("sp_token", token).apply();
        this.token = token;
    }

    public String getToken() {
        // An empty cached token counts as unloaded. If the store is also empty, it is reread on
        // every call and the empty string is returned.
        if (TextUtils.isEmpty(token)) {
            token = ServiceLocator.getPreferences().getSharedPreferences().getString("sp_token", "");
        }
        return token;
    }

    public void setLastToken(String token) {
        ServiceLocator.getPreferences().getSharedPreferences().edit().putString("set_last_token", token).apply();
    }

    public void setLastTokenTime(long timestamp) {
        ServiceLocator.getPreferences().getSharedPreferences().edit().putLong("set_last_tokentime", timestamp).apply();
    }

    public long getLastTokenTime() {
        // -1 means no time has been saved. getExpiresTime uses the same -1 default.
        return ServiceLocator.getPreferences().getSharedPreferences().getLong("set_last_tokentime", -1);
    }
public void setExpiresTime(int expires_time){
    ServiceLocator.getPreferences().getSharedPreferences().edit().putInt("set_expires_time", expires_time).apply();
}
    public int getExpiresTime(){
        return ServiceLocator.getPreferences().getSharedPreferences().getInt("set_expires_time", -1);
    }
    public String getLastToken() {
        return ServiceLocator.getPreferences().getSharedPreferences().getString("set_last_token","");
    }

    public void setServerParams(String params) {
        ServiceLocator.getPreferences().getSharedPreferences().edit().putString("sp_server_params", params).apply();
    }

    public void setUserId(Integer userId) {
        // A null id is ignored rather than cleared, so the previous user id stays stored.
        if (userId != null) {
            ServiceLocator.getPreferences().getSharedPreferences().edit().putInt("sp_user_id", userId).apply();
        }
    }

    public Integer getUserId() {
        Integer id = ServiceLocator.getPreferences().getSharedPreferences().getInt("sp_user_id", -1);
        // Stored values of 0 or less, including the -1 default, come back as null.
        if (id <= 0) {
            id = null;
        }
        return id;
    }

    public void setRobotId(Integer robotId) {
        // Null is stored as -1, which getRobotId turns back into null.
        ServiceLocator.getPreferences().getSharedPreferences().edit().putInt("sp_robot_id", robotId == null ? -1 : robotId).apply();
    }

    public Integer getRobotId() {
        Integer id = ServiceLocator.getPreferences().getSharedPreferences().getInt("sp_robot_id", -1);
        if (id <= 0) {
            id = null;
        }
        return id;
    }

    public void setGroupId(String groupId) {
        ServiceLocator.getPreferences().getSharedPreferences().edit().putString("sp_group_id", groupId).apply();
        this.groupId = groupId;
    }

    public String getGroupId() {
        if (TextUtils.isEmpty(groupId)) {
            groupId = ServiceLocator.getPreferences().getSharedPreferences().getString("sp_group_id", "");
        }
        return groupId;
    }

    public Integer getBoundHardwareId() {
        // The cached value is used only when it is positive. Otherwise it is reloaded, and with
        // nothing stored the result is -1, not null.
        if (boundHardwareId == null || boundHardwareId <= 0) {
            boundHardwareId = ServiceLocator.getPreferences().getSharedPreferences().getInt("sp_bound_hardware_id", -1);
        }
        return boundHardwareId;
    }

    public void setBoundHardwareId(Integer boundHardwareId) {
        this.boundHardwareId = boundHardwareId;
        ServiceLocator.getPreferences().getSharedPreferences().edit().putInt("sp_bound_hardware_id",  boundHardwareId != null ? boundHardwareId : -1).apply();
    }

    public void setBuyUrl(String buyUrl) {
        // The key appends getUserId(). With no user the key becomes "sp_buy_urlnull", and
        // setOrgInfo and setBuyInvitatedCode build their keys the same way.
        ServiceLocator.getPreferences().getSharedPreferences().edit().putString("sp_buy_url" + getUserId(), buyUrl).apply();
    }

    public void setHostError(boolean isHostError) {
        hostError = isHostError;
        DebugLog.log("host error....set hostError is..." + isHostError);
    }

    public boolean isHostError() {
        return hostError;
    }

    public int getRole() {
        // Reads the store while the cached role is negative. For example, the first call after a
        // start loads it and later calls use the cache.
        if (role < 0) {
            role = ServiceLocator.getPreferences().getSharedPreferences().getInt("sp_role", -1);
        }
        return role;
    }

    public void setRole(int role) {
        // Negative roles are dropped, so this method can't reset the cache or the store back to
        // -1.
        if (role >= 0) {
            this.role = role;
            ServiceLocator.getPreferences().getSharedPreferences().edit().putInt("sp_role", role).apply();
        }
    }

    public void setRelation(String relation) {
        ServiceLocator.getPreferences().getSharedPreferences().edit().putString("sp_relation", relation).apply();
    }

    public void setOrgInfo(String orgInfo) {
        ServiceLocator.getPreferences().getSharedPreferences().edit().putString("sp_org_info" + getUserId(), orgInfo).apply();
    }

    public void setBuyInvitatedCode(String code) {
        ServiceLocator.getPreferences().getSharedPreferences().edit().putString("SP_buy_invitated_code" + getUserId(), code).apply();
    }

    public void setTeacherInfo(Result res) {
        ServiceLocator.getPreferences().getSharedPreferences().edit().putString("sp_teacher_info", JsonUtils.toJson(res)).apply();
    }

    public void setRelationGroup(List<RelationBean> relationGroup) {
        String res = "";
        // A null list stores an empty string and leaves the role as it was.
        if (relationGroup == null) {
            res = "";
        } else {
            for (RelationBean bean : relationGroup) {
                // Each entry that belongs to the signed-in user copies its role into the role
                // setting before the list is saved as JSON. If several entries match, the last
                // non-negative role wins.
                if (ServiceLocator.getAccountManager().isSelf(bean.userid)) {
                    ServiceLocator.getPreferences().setRole(bean.role);
                }
            }
            res = JsonUtils.toJson(relationGroup);
        }
        ServiceLocator.getPreferences().getSharedPreferences().edit().putString("sp_relation_group", res).apply();
    }

    public void setTeacherHeads(List<String> heads) {
        ServiceLocator.getPreferences().getSharedPreferences().edit().putString("sp_teacher_heads", JsonUtils.toJson(heads)).apply();
    }

    public void setClassHeads(List<String> heads) {
        ServiceLocator.getPreferences().getSharedPreferences().edit().putString("sp_class_heads", JsonUtils.toJson(heads)).apply();
    }

    public void setHardwareSn(String hardwareSn) {
        ServiceLocator.getPreferences().getSharedPreferences().edit().putString("sp_hardware_sn", hardwareSn).apply();
    }

    public enum MachineType {
        unkown, dooba1, doraemon1,dooba2, ;
    }

    public String getProductName(){
        // dooba1 gives the first name, dooba2 the second, and every other model, including unkown,
        // the third.
        return isDooba1()? "嘟巴" :(isDooba2()? "嘟巴2" : "哆啦A梦");
    }

    public MachineType getMachineModel(){
       // Checks AppConfig.MODEL against "DOOBA2", then "DORAEMON", then "NUMEN", and falls back to
       // unkown.
       return AppConfig.MODEL=="DOOBA2"? MachineType.dooba2 :(AppConfig.MODEL=="DORAEMON"?MachineType.doraemon1: AppConfig.MODEL=="NUMEN"? MachineType.dooba1 : MachineType.unkown);

    }
    public boolean isDooba1() {
        return getMachineModel() == MachineType.dooba1;
    }

    public boolean isDooba2() {
        return getMachineModel() == MachineType.dooba2;
    }



    public String getDisturbEndTime() {
        // With no saved values, quiet time is on and runs from 23:00 to 05:30, across midnight.
        return ServiceLocator.getPreferences().getSharedPreferences().getString("sp_disturb_endtime", "05:30");
    }

    public boolean isDisturbOpen() {
        return ServiceLocator.getPreferences().getSharedPreferences().getBoolean("sp_disturb_open", true);
    }

    public String getDisturbStartTime() {
        return ServiceLocator.getPreferences().getSharedPreferences().getString("sp_disturb_starttime", "23:00");
    }

    public void setSearchCartoonHistory(String category, String data) {
        ServiceLocator.getPreferences().getSharedPreferences().edit().putString("SearchHistoryManager_search_cartoon_history" + category, data).apply();
    }

    public void setSubBookTagsXmly(int id, String tags) {
        // Empty tags are skipped, which keeps any earlier tags stored for that id.
        if (!TextUtils.isEmpty(tags)) {
            ServiceLocator.getPreferences().getSharedPreferences().edit().putString("sp_sub_book_tags_xmly_" + id, tags).apply();
        }
    }

    public String getSearchCartoonHistory(String category) {
        return ServiceLocator.getPreferences().getSharedPreferences().getString("SearchHistoryManager_search_cartoon_history" + category, "");
    }

    public String getRobotName() {
        // A missing or empty bound hardware type gives the first name, "DORAEMON" gives the
        // second, and any other value gives the third.
        return TextUtils.isEmpty(ServiceLocator.getPreferences().getBoundHardwareType()) ? "伴读机器人"
                : (TextUtils.equals(ServiceLocator.getPreferences().getBoundHardwareType(), "DORAEMON") ? "哆啦A梦"
                : "嘟巴");
    }

    public void setMachineType(String machineType) {
        ServiceLocator.getPreferences().getSharedPreferences().edit().putString("sp_machine_type", machineType).apply();
    }

    public void setBoundHardwareType(String boundHardwareType) {
        ServiceLocator.getPreferences().getSharedPreferences().edit().putString("sp_bound_hardware_type", boundHardwareType).apply();
    }



    public String getMachineType() {
        String machinetype = ServiceLocator.getPreferences().getSharedPreferences().getString("sp_machine_type", "");
        // With nothing stored, a device that passes isDoobaModel reports AppConfig.MODEL and any
        // other device reports "AND".
        if (TextUtils.isEmpty(machinetype)) {
            machinetype = isDoobaModel() ? AppConfig.MODEL : "AND";
        }
        return machinetype;
    }
    public boolean isDefaultMachineType(){
       // True when the stored or fallback machine type equals AppConfig.MODEL, for example on a
       // matching device with nothing stored.
       return AppConfig.MODEL.equals(ServiceLocator.getPreferences().getMachineType());
    }

    public String getBoundHardwareType() {
        // The null default lets getRobotName tell an unset type apart from a stored one.
        return ServiceLocator.getPreferences().getSharedPreferences().getString("sp_bound_hardware_type", null);
    }

    public int getTaVersionCode() {
        return ServiceLocator.getPreferences().getSharedPreferences().getInt("sp_ta_versioncode", 0);
    }

    public boolean isHouseMachine() {
        // Matches only an exact stored "AND_HOUSE". The "AND" fallback is not a house machine.
        return "AND_HOUSE".equals(ServiceLocator.getPreferences().getMachineType());
    }

    public boolean isTeacherMachine() {
        return "AND_TEACHER".equals(ServiceLocator.getPreferences().getMachineType());
    }

    public void setUploadBaseUrl(String mac, String url) {
        // The key appends the mac argument, so each address keeps its own upload URL, which
        // defaults to empty.
        ServiceLocator.getPreferences().getSharedPreferences().edit().putString("sp_uploadbaseurl" + mac, url).apply();
    }

    public String getUploadBaseUrl(String mac) {
        return ServiceLocator.getPreferences().getSharedPreferences().getString("sp_uploadbaseurl" + mac, "");
    }

    public void setMobile(String mobile) {
        if (!TextUtils.isEmpty(mobile)) {
            ServiceLocator.getPreferences().getSharedPreferences().edit().putString("sp_mobile", mobile).apply();
        }
    }

    public void setUploadLogTime(long time) {
        ServiceLocator.getPreferences().getSharedPreferences().edit().putLong("sp_uploadlogtime", time).apply();
    }

    public long getUploadLogTime() {
        return ServiceLocator.getPreferences().getSharedPreferences().getLong("sp_uploadlogtime", -1);
    }

    public TeacherLoginResult getTeacherInfo() {
        String info = ServiceLocator.getPreferences().getSharedPreferences().getString("sp_teacher_info", "");
        // A missing or empty value gives null without parsing.
        return TextUtils.isEmpty(info) ? null : JsonUtils.fromJson(info, TeacherLoginResult.class);
    }

    public UserMsgBean getUserMsg() {
        String msg = ServiceLocator.getPreferences().getSharedPreferences().getString("sp_teacher_info", "");
        // Reads the same sp_teacher_info JSON as getTeacherInfo but maps it onto UserMsgBean.
        return TextUtils.isEmpty(msg) ? null : JsonUtils.fromJson(msg, UserMsgBean.class);
    }

    public List<String> getTeacherHeads() {
        String data = ServiceLocator.getPreferences().getSharedPreferences().getString("sp_teacher_heads", "");
        // The anonymous TypeToken carries the List<String> element type through to Gson.
        return TextUtils.isEmpty(data) ? null : JsonUtils.fromJson(data, new TypeToken<List<String>>() {
        }.getType());
    }

    public List<String> getClassHeads() {
        String data = ServiceLocator.getPreferences().getSharedPreferences().getString("sp_class_heads", "");
        return TextUtils.isEmpty(data) ? null : JsonUtils.fromJson(data, new TypeToken<List<String>>() {
        }.getType());
    }

    public String getAlbumCategory() {
        if (TextUtils.isEmpty(albumCategory)) {
            albumCategory = ServiceLocator.getPreferences().getSharedPreferences().getString("sp_ablum_category", "");
        }
        return albumCategory;
    }

    public void incrementUnreadMsg(String parentGroupId) {
        // Reads and then writes a counter kept per user and per group. For example, user 42 and
        // group "g7" use the key "sp_unread_msg42g7", and a stored 3 becomes 4.
        ServiceLocator.getPreferences().getSharedPreferences().edit().putInt("sp_unread_msg" + getUserId() + parentGroupId, getUnreadMsg(parentGroupId) + 1).apply();
    }

    public void clearUnreadMsg(String parentGroupId) {
        ServiceLocator.getPreferences().getSharedPreferences().edit().putInt("sp_unread_msg" + getUserId() + parentGroupId, 0).apply();
    }

    public int getUnreadMsg(String parentGroupId) {
        return ServiceLocator.getPreferences().getSharedPreferences().getInt("sp_unread_msg" + getUserId() + parentGroupId, 0);
    }

    public String getPhone() {
        return ServiceLocator.getPreferences().getSharedPreferences().getString("sp_mobile", "");
    }

    public void setPassword(String password) {
        ServiceLocator.getPreferences().getSharedPreferences().edit().putString("sp_password", password).apply();
    }

    public String getPassword() {
        return ServiceLocator.getPreferences().getSharedPreferences().getString("sp_password", "");
    }

    /**
     * Removes what sign-in saved. The phone stays, so the login screen can show it again.
     */
    public void clearLoginInfo() {
        ServiceLocator.getPreferences().getSharedPreferences().edit().remove("sp_token").remove("sp_password")
                .remove("sp_teacher_info").remove("sp_user_id").apply();
        // Dropping the cache makes the next getToken reread the store, which now returns the empty
        // default.
        token = null;
    }

    /**
     * Null when the key was never written.
     */
    public String getString(String key) {
        return ServiceLocator.getPreferences().getSharedPreferences().getString(key, null);
    }

    public void putString(String key, String value) {
        ServiceLocator.getPreferences().getSharedPreferences().edit().putString(key, value).apply();
    }
}
