/*
 * Persisted by ORMLite as one row of the "_user" table, keyed by userID, and also passed to
 * adapters as an account record. Most flags are kept as strings, and some columns carry meanings
 * other than their names: emailAddress holds the global-free expiry time, firstName holds a
 * new-user flag and extra1 holds a coupon count. A role ID of "04" or "4" marks a temporary
 * account, which changes the display name, the platform label and whether publishing is allowed.
 * The static helpers read the stored user from AppPreferences and compare its expiry with
 * SettingService.getServerTime() to report and format the remaining free period.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.service.SettingService;
import com.pelverix.util.AppPreferences;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Locale;

@DatabaseTable(tableName = "_user")
public class User implements AdapterEntity, Serializable {

	/**
	 * Platform tags stored in the platform column, which defaults to PLATFORM_SOLNEVIK.
	 * getPlatformText compares them without regard to case, and for weixin and sina it also
	 * accepts a userID that ends with the tag.
	 */
	public static final String PLATFORM_SOLNEVIK = "solnevik";
	public static final String PLATFORM_SINA = "sina";
	public static final String PLATFORM_WEIXIN = "weixin";
	public static final String PLATFORM_PHONE = "phone";
	public static final String PLATFORM_QQ = "qq";

	/**
	 * Primary key of the table, so two saves with the same userID refer to the same row.
	 */
	@DatabaseField(columnName = "userID", id = true)
	private String userID;

	/**
	 * 昵称
	 */
	@DatabaseField(columnName = "nickName")
	private String nickName;

	/**
	 * 用户头像 路径
	 */
	@DatabaseField(columnName = "userIconURL")
	private String userIconURL;

	/**
	 * 用户状态
	 */
	@DatabaseField(columnName = "userStatus")
	private int userStatus;

	/**
	 * 创建时间
	 */
	@DatabaseField(columnName = "createdDate")
	private String createdDate;

	/**
	 * first name
	 */
	@DatabaseField(columnName = "firstName")
	private String firstName;

	/**
	 * last name
	 */
	@DatabaseField(columnName = "lastName")
	private String lastName;

	/**
	 * 用户积分
	 */
	@DatabaseField(columnName = "userScore")
	private int userScore;

	/**
	 * emailAddress
	 */
	@DatabaseField(columnName = "emailAddress")
	private String emailAddress;

	/**
	 * 用户角色ID
	 */
	@DatabaseField(columnName = "userRoleID")
	private String userRoleID;

	/**
	 * isSubscriber
	 */
	@DatabaseField(columnName = "isSubscriber")
	private String isSubscriber;

	/**
	 * userlevelid
	 */
	@DatabaseField(columnName = "userlevelid")
	private String userlevelid;

	/**
	 * userlevelname
	 */
	@DatabaseField(columnName = "userlevelname")
	private String userlevelname;

	/**
	 * beginDate
	 */
	@DatabaseField(columnName = "beginDate")
	private String beginDate;

	/**
	 * endDate
	 */
	@DatabaseField(columnName = "endDate")
	private String endDate;

	/**
	 * endDate1
	 */
	@DatabaseField(columnName = "endDate1")
	private String endDate1;

	/**
	 * timeNow
	 */
	@DatabaseField(columnName = "timeNow")
	private String timeNow;

	/**
	 * 金币数量
	 */
	@DatabaseField(columnName = "goldNum")
	private int goldNum;

	@DatabaseField(columnName = "lgaxy")
	private String lgaxy;

	/**
	 * android 金币数
	 */
	@DatabaseField(columnName = "AndroidGoldNum")
	private float AndroidGoldNum;

	/**
	 * 额外字段1
	 */
	@DatabaseField(columnName = "extra1")
	private String extra1;

	/**
	 * 额外字段2
	 */
	@DatabaseField(columnName = "extra2")
	private String extra2;

	/**
	 * When StringUtil.isEmpty reports the value empty, "false" is written back into the field
	 * before it is returned, so later reads and saves see "false".
	 */
	public String getIsLogin() {
		if (StringUtil.isEmpty(IsLogin)) {
			IsLogin = "false";
		}
		return IsLogin;
	}

	public void setIsLogin(String isLogin) {
		IsLogin = isLogin;
	}

	/***
	 * 是否登录
	 */
	@DatabaseField(columnName = "IsLogin")
	private String IsLogin = "false";

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getUserIconURL() {
		return userIconURL;
	}

	public void setUserIconURL(String userIconURL) {
		this.userIconURL = userIconURL;
	}

	public int getUserStatus() {
		return userStatus;
	}

	public void setUserStatus(int userStatus) {
		this.userStatus = userStatus;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public int getUserScore() {
		return userScore;
	}

	public void setUserScore(int userScore) {
		this.userScore = userScore;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getUserRoleID() {
		return userRoleID;
	}

	public void setUserRoleID(String userRoleID) {
		this.userRoleID = userRoleID;
	}

	public String getIsSubscriber() {
		return isSubscriber;
	}

	public void setIsSubscriber(String isSubscriber) {
		this.isSubscriber = isSubscriber;
	}

	public String getUserlevelid() {
		return userlevelid;
	}

	public void setUserlevelid(String userlevelid) {
		this.userlevelid = userlevelid;
	}

	public String getUserlevelname() {
		return userlevelname;
	}

	public void setUserlevelname(String userlevelname) {
		this.userlevelname = userlevelname;
	}

	public String getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(String beginDate) {
		this.beginDate = beginDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getEndDate1() {
		return endDate1;
	}

	public void setEndDate1(String endDate1) {
		this.endDate1 = endDate1;
	}

	public String getTimeNow() {
		return timeNow;
	}

	public void setTimeNow(String timeNow) {
		this.timeNow = timeNow;
	}

	public int getGoldNum() {
		return goldNum;
	}

	public void setGoldNum(int goldNum) {
		this.goldNum = goldNum;
	}

	public String getLgaxy() {
		return lgaxy;
	}

	public void setLgaxy(String lgaxy) {
		this.lgaxy = lgaxy;
	}

	public float getAndroidGoldNum() {
		return AndroidGoldNum;
	}

	public void setAndroidGoldNum(float androidGoldNum) {
		AndroidGoldNum = androidGoldNum;
	}

	public String getExtra1() {
		return extra1;
	}

	public void setExtra1(String extra1) {
		this.extra1 = extra1;
	}

	public String getExtra2() {
		return extra2;
	}

	public void setExtra2(String extra2) {
		this.extra2 = extra2;
	}

	private static final long serialVersionUID = 1L;

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	/**
	 * 绑定的手机号码
	 */
	@DatabaseField(columnName = "tel")
	private String tel;

	@DatabaseField(columnName = "lastLoginDeviceID")
	private String lastLoginDeviceID;
	/**
	 * 平台
	 */
	@DatabaseField(columnName = "platform")
	private String platform = PLATFORM_SOLNEVIK;

	/**
	 * 获取绑定的手机号码
	 *
	 * @return
	 */
	public String getTel() {
		return tel;
	}

	/**
	 * 设置绑定的手机号码
	 *
	 * @param tel
	 */
	public void setTel(String tel) {
		this.tel = tel;
	}

	/**
	 * 获取当前平台
	 *
	 * @return
	 */
	public String getPlatform() {
		return platform;
	}

	/**
	 * 设置当前平台
	 *
	 * @param platform
	 */
	public void setPlatform(String platform) {
		this.platform = platform;
	}

	/**
	 * 获取上次登录设备ID
	 *
	 * @return
	 */
	public String getLastLoginDeviceID() {
		return lastLoginDeviceID;
	}

	/**
	 * 设置上次登录设备ID
	 *
	 * @param lastLoginDeviceID
	 */
	public void setLastLoginDeviceID(String lastLoginDeviceID) {
		this.lastLoginDeviceID = lastLoginDeviceID;
	}

	private String IsSuccess = "";

	/**
	 * 是否绑定了手机
	 *
	 * @return
	 */
	public boolean isBoundPhone() {
		// Surrounding spaces are trimmed before the length test, and a number counts only when it
		// has more than 10 characters: 11 characters pass, 10 do not.
		return tel != null && tel.trim().length() > 10;
	}

	/**
	 * 是否是临时用户
	 *
	 * @return
	 */
	public boolean isTempUser() {
		// Only the exact role strings "04" and "4" match; isReallyTempUser below applies the same
		// test.
		return "04".equals(userRoleID)
				|| "4".equalsIgnoreCase(userRoleID);
	}
	public boolean isReallyTempUser(){
		return "04".equals(userRoleID)
				|| "4".equalsIgnoreCase(userRoleID);
	}

	/**
	 * For a temporary account a fixed label replaces the nickname, even when nickName is set.
	 */
	public String getTempNickNameBy() {
		String nnkName = getNickName();
		if (isTempUser()) {
			nnkName = "临时账户";
		}
		return nnkName;
	}

	public String getIsSuccess() {
		return IsSuccess;
	}

	public void setIsSuccess(String isSuccess) {
		IsSuccess = isSuccess;
	}

	@DatabaseField(columnName = "gender")
	private String gender;

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	@DatabaseField(columnName = "userIntro")
	private String userIntro;

	public String getUserIntro() {
		return userIntro;
	}

	public void setUserIntro(String userIntro) {
		this.userIntro = userIntro;
	}

	/**
	 * 获取当前用户的代金券数量
	 *
	 * @return
	 */
	public int getCoupon() {
		// The count is parsed from extra1. Empty text gives 0, and a parse failure is printed and
		// also gives 0: "12" gives 12, "abc" gives 0.
		int coup = 0;
		if (!StringUtil.isEmpty(extra1)) {
			try {
				coup = Integer.parseInt(extra1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return coup;
	}

	/**
	 * 是否可以发表
	 *
	 * @return
	 */
	public boolean canPublish() {
		// Any non-empty tel is enough here; unlike isBoundPhone, there is no length test.
		return !isReallyTempUser()&&!StringUtil.isEmpty(tel);
	}

	/**
	 * 判断是否是新用户
	 * @return
	 */
	public boolean isNewUser() {
		String ft=getFirstName();
		// The firstName column is read as a flag, and only "true" in any case, after trimming,
		// counts.
		return StringUtil.isNotEmpty(ft) && "true".equalsIgnoreCase(ft.trim());
	}

	/**
	 * True only when a stored user exists and the server time has not passed its expiry. A user
	 * whose emailAddress is empty or cannot be parsed has an expiry of 0.
	 */
	public static boolean hasGlobalFree()
	{
		boolean has=false;
		User user=AppPreferences.getUser();
		if(user!=null){
			long expireTime=user.getNewUserExpireTime();
			if(SettingService.getServerTime()<=expireTime)
				has=true;
		}
		return has;
	}

	public static String getTextOnGlobalFree()
	{
		// The prefix is added only to non-empty text, and the text is empty only when no stored
		// user exists.
		String global_free_tips=getFreeTimeOnGlobalFree();
		if(!StringUtil.isEmpty(global_free_tips))
			global_free_tips="全场免费 "+global_free_tips;
		return global_free_tips;
	}

	public static String getFreeTimeOnGlobalFree(){
		String global_free_tips="";
		User user=AppPreferences.getUser();
		if(user==null)
			return global_free_tips;
		long expireTime=user.getNewUserExpireTime();
		// The absolute value is taken, so an expiry already in the past is shown as the time since
		// it passed, in the same format.
		long waitTime=expireTime-SettingService.getServerTime();
		waitTime=Math.abs(waitTime);
		// Days, hours and minutes come from the remaining milliseconds, and leftover seconds are
		// dropped. For example, 90,061,000 ms gives 1 day, then 3,661,000 ms gives 1 hour, and
		// 61,000 ms gives 1 minute.
		long day=waitTime/(60*60*1000*24);
		long hour=(waitTime%(24*60*60*1000))/(60*60*1000);
		long minute=(waitTime%(24*60*60*1000))%(60*60*1000)/(60*1000);
		// Locale.CHINA fixes how the numbers are formatted, whatever the device locale.
		global_free_tips=String.format(Locale.CHINA, "还剩%d天%d时%d分", day,hour,minute);
		return global_free_tips;
	}

	public String getPlatformText() {
		// The checks run in a set order. An empty platform gives "empty", and a temporary role
		// wins over any platform. "phone" is tested before the userID suffixes, so platform "qq"
		// with a userID ending in "sina" is labelled as sina. Any other value gives "unknown".
		String plt = "empty";
		if (StringUtil.isEmpty(platform)) {
			plt = "empty";
		} else {
			if (isTempUser()) {
				plt = "临时用户";
			} else {
				String uid = getUserID();
				if (PLATFORM_PHONE.equalsIgnoreCase(platform)) {
					plt = "手机号";
				} else if ((uid != null && uid.endsWith(PLATFORM_WEIXIN))
						|| PLATFORM_WEIXIN.equalsIgnoreCase(platform)) {
					plt = "微信";
				} else if ((uid != null && uid.endsWith(PLATFORM_SINA))
						|| PLATFORM_SINA.equalsIgnoreCase(platform)) {
					plt = "新浪";
				} else if (PLATFORM_QQ.equalsIgnoreCase(platform)) {
					plt = "QQ";
				} else if (PLATFORM_SOLNEVIK.equalsIgnoreCase(platform)) {
					plt = "账号密码";
				} else {
					plt = "unknown";
				}
			}
		}
		return plt;
	}

	/**
	 * 新用户的过期时间，由emailAddress解析
	 * @return
	 */
	public long getNewUserExpireTime()
	{
		// emailAddress is parsed with the pattern "yyyy-MM-dd HH:mm:ss". When it is empty, or when
		// parsing throws, the exception is printed and 0 is returned.
		long expireTime=0;
		if(!StringUtil.isEmpty(emailAddress)){
			try {
				expireTime= DateUtil.getMillonsByDateStr(emailAddress,"yyyy-MM-dd HH:mm:ss");
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return expireTime;
	}

	/**
	 * 使用emailAddress表示新用户过期时间
	 * @param expireTime
	 */
	public void setNewUserExpireTime(String expireTime)
	{
		// This writes to the emailAddress field, so setting an expiry replaces any email stored
		// there.
		setEmailAddress(expireTime);
	}
}
