/*
 * Describes one analytics event that ORMLite stores in the tj_stat_record table, with the rid
 * column as primary key. getNewInstance fills the trigger time, network type, user id and a random
 * rid; callers then set page, action and target and may collect key/value details with
 * addParamForAction and addParamForPage. Those maps are not database columns, so their contents
 * reach the stored actionParams and pageParams fields only after setupParams turns them into JSON.
 * The page, parentPage and target setters store the StatHelper label for a known key. The
 * temp-prefixed columns hold upload status, attempt count and times.
 */
package com.pelverix.model.tj;

import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.StringUtil;
import com.google.gson.annotations.SerializedName;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.temp.Upload_Mode;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

@DatabaseTable(tableName = "tj_stat_record")
public class StatRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Epoch milliseconds as a decimal string, set by getNewInstance.
     */
    @DatabaseField(columnName = "triggerTime")
    private String triggerTime;

    @DatabaseField(columnName = "page")
    private String page;// 页面

    /**
     * 前页，格式为："key---===---===---===---参数"
     */
    @DatabaseField(columnName = "parentPage")
    private String parentPage;// 前页

    /**
     * Gson reads and writes this field under the name parentParams, while the database column is
     * parentPageParams.
     */
    @SerializedName("parentParams")
    @DatabaseField(columnName = "parentPageParams")
    private String parentPageParams;

    @DatabaseField(columnName = "pageParams")
    private String pageParams;// 页面详情

    @DatabaseField(columnName = "action")
    private String action;// 行为

    @DatabaseField(columnName = "actionParams")
    private String actionParams;// 行为的详情，JSON格式

    @DatabaseField(columnName = "target")
    private String target;// 行为对象

    @DatabaseField(columnName = "userId")
    private String userId;// 用户id

    @DatabaseField(columnName = "bookId")
    private String bookId;// 书id

    @DatabaseField(columnName = "network")
    private String network;

    /**
     * Primary key; both getNewInstance and setupParams assign a random UUID string, so a record
     * built with new also gets one once setupParams runs.
     */
    @DatabaseField(columnName = "rid", id = true)
    private String tempRid; // 本地临时ID，作为主键

    @DatabaseField(columnName = "status")
    private int tempStatus = 0;

    @DatabaseField(columnName = "upload_count")
    private int tempSubmitCount = 0;

    @DatabaseField(columnName = "upload_time")
    private long tempSubmitTime = 0;

    @DatabaseField(columnName = "create_time")
    private long tempCreateTime = 0;

    /**
     * Neither this nor the fields below carry DatabaseField, so they are not table columns.
     */
    private Upload_Mode uploadMode;

    private boolean tempValid = true;

    private Map<String, Object> actionMap = null;

    private Map<String, Object> pageMap = null;

    public StatRecord addParamForAction(String key, Object obj) {

        // Empty keys and null values are dropped without notice, and a repeated key overwrites the
        // earlier value.
        if (StringUtil.isEmpty(key) || obj == null)
            return this;

        // Created lazily, so a record with no action details keeps actionMap null and setupParams
        // skips it.
        if (actionMap == null)
            actionMap = new HashMap<String, Object>();

        actionMap.put(key, obj);

        return this;
    }

    public StatRecord addParamForAction(Map<String, Object> paramMap) {
        if (paramMap == null || paramMap.size() == 0)
            return this;

        for (String key : paramMap.keySet()) {
            // Each entry goes through the single-entry method, so null values and empty keys
            // inside paramMap are dropped too.
            addParamForAction(key, paramMap.get(key));
        }

        return this;
    }

    public StatRecord addParamForPage(String key, Object obj) {

        if (StringUtil.isEmpty(key) || obj == null)
            return this;

        if (pageMap == null)
            pageMap = new HashMap<String, Object>();

        pageMap.put(key, obj);

        return this;
    }

    public StatRecord addParamForPage(Map<String, Object> paramMap) {
        if (paramMap == null || paramMap.size() == 0)
            return this;

        for (String key : paramMap.keySet()) {
            addParamForPage(key, paramMap.get(key));
        }

        return this;
    }

    public void setupParams() {

        // An actionParams string that is already set wins and the map is ignored, so a second call
        // to setupParams does not pick up entries added after the first.
        if (StringUtil.isEmpty(this.actionParams) && this.actionMap != null && this.actionMap.size() > 0) {
            this.setActionParams(GsonUtil.getGson().toJson(this.actionMap));
        }

        if (StringUtil.isEmpty(this.pageParams) && this.pageMap != null && this.pageMap.size() > 0) {
            this.setPageParams(GsonUtil.getGson().toJson(this.pageMap));
        }

        // Fills the key only while it is empty, so a record not created by getNewInstance still
        // gets a rid.
        if (StringUtil.isEmpty(this.tempRid)) {
            this.setTempRid(UUID.randomUUID().toString());
        }
    }

    public static StatRecord getNewInstance() {
        StatRecord statRecord = new StatRecord();
        statRecord.setTriggerTime(System.currentTimeMillis() + "");
        // Network type and login user id are captured when the record is created, not when its
        // other fields are set later.
        statRecord.setNetwork(NetworkUtil.getNetworkType(SupperApplication.getAppContext()));
        statRecord.setTempRid(UUID.randomUUID().toString());
        statRecord.setUserId(SupperApplication.getLoginUserId());
        return statRecord;
    }

    public String getTriggerTime() {
        return triggerTime;
    }

    public void setTriggerTime(String triggerTime) {
        this.triggerTime = triggerTime;
    }

    public String getPage() {
        return page;
    }

    public StatRecord setPage(String page) {
        // Stores the mapped label rather than the key: setPage(StatPageType.shu_jia.name()) stores
        // 书架, while an unknown string is stored as given.
        this.page = StatHelper.getPageTextByAuto(page);
        return this;
    }

    public String getParentPage() {
        return parentPage;
    }

    /**
     * 如果参数满足上述约定，则parentPage=key，否则整个字段信息为key
     *
     * @param parentPage
     */
    public void setParentPage(String parentPage) {
        // Null or blank input leaves parentPage and parentPageParams untouched.
        if (parentPage == null || parentPage.trim().length() == 0)
            return;
        //约定了参数方式
        String[] strArr = parentPage.split("---===---===---===---");
        // The separator holds no regex metacharacters, so it splits literally;
        // "yu_du---===---===---===---{id:1}" gives parentPage 阅读 and parentPageParams {id:1}, and
        // any text after a second separator is dropped.
        this.parentPage = StatHelper.getPageTextByAuto(strArr[0]);
        String tempParentPageParams = null;
        if (strArr.length > 1) {
            tempParentPageParams = strArr[1];
        }
        // An existing parentPageParams is replaced only when the new input carries a non-empty
        // part after the separator.
        if (StringUtil.isNotEmpty(tempParentPageParams)) {
            this.parentPageParams = tempParentPageParams;
        }
    }

    public String getPageParams() {
        return pageParams;
    }

    public void setPageParams(String pageParams) {
        this.pageParams = pageParams;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getActionParams() {
        return actionParams;
    }

    public void setActionParams(String actionParams) {
        this.actionParams = actionParams;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        // Same lookup as setPage, so a known page key is stored as its label.
        this.target = StatHelper.getPageTextByAuto(target);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getTempRid() {
        return tempRid;
    }

    public void setTempRid(String tempRid) {
        this.tempRid = tempRid;
    }

    public int getTempSubmitCount() {
        return tempSubmitCount;
    }

    public void setTempSubmitCount(int tempSubmitCount) {
        this.tempSubmitCount = tempSubmitCount;
    }

    public int getTempStatus() {
        return tempStatus;
    }

    public void setTempStatus(int tempStatus) {
        this.tempStatus = tempStatus;
    }

    public long getTempSubmitTime() {
        return tempSubmitTime;
    }

    public void setTempSubmitTime(long tempSubmitTime) {
        this.tempSubmitTime = tempSubmitTime;
    }

    public String getParentPageParams() {
        return parentPageParams;
    }

    public void setParentPageParams(String parentPageParams) {
        this.parentPageParams = parentPageParams;
    }

    public Upload_Mode getUploadMode() {
        return uploadMode;
    }

    public void setUploadMode(Upload_Mode uploadMode) {
        this.uploadMode = uploadMode;
    }

    public boolean isTempValid() {
        return tempValid;
    }

    public void setTempValid(boolean tempValid) {
        this.tempValid = tempValid;
    }

    public long getTempCreateTime() {
        return tempCreateTime;
    }

    public void setTempCreateTime(long tempCreateTime) {
        this.tempCreateTime = tempCreateTime;
    }

}
