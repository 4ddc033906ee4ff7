/*
 * Holds one roster user's profile as plain string fields plus an int online status, with getters
 * and setters that mostly just store and return values. The methods with logic are getRemarks,
 * which falls back to the nickname, and setLiveStatus, which pushes each status change to one
 * Observer. That Observer is held in a static field shared by every instance, so a single
 * registration through setLiveStatusChangeObs covers all entities. online and offline go through
 * setLiveStatus and so also notify, and clone builds a copy field by field through the setters.
 */
package com.renvovan.rainbowchat.http.logic.dto;

import java.io.Serializable;
import java.util.Observer;

/**
 * 玩家数据实体，以下N多字段是为了扩展以后对接真实应用时而设计的可能会被用到
 * ，实际Demo中并不会被用到，仅作参考。
 *
 */
public class RosterElementEntity implements Serializable
{
	/** 无效uid的默认值 */
	public final static String DEFAULT_INVALID_UID_VALUE = "-1";

	/**
	 * Sex codes are kept as strings in user_sex; isMan compares only against SEX_MAN, so null, "0"
	 * or any other value reads as not male.
	 */
	public final static String SEX_MAN = "1";
	public final static String SEX_WOMAN = "0";

	/**
	 * These are the values for liveStatus; isOnline tests for exactly 1, so any other int, not
	 * just 0, counts as offline.
	 */
	public final static int LIVE_STATUS_OFFLINE = 0;
	public final static int LIVE_STATUS_ONLINE = 1;

	private String letters;
	protected String user_uid;
	protected String addDeviceTime;
	protected String nickname;
	protected String user_sex;
	protected String user_birthday;
	protected String user_mail;
	protected String user_phone;
	protected String register_time;
	protected String latest_login_time;
	protected String latest_login_ip;
	protected String user_hobby_tag;
	protected String user_vip;
	protected String user_status;
	protected String remarks;
	protected String vv_id;
	//如果不设置则默认为离线状态
	protected int liveStatus = LIVE_STATUS_OFFLINE;
	//暂同socket的通信token令牌(主要用于扩展方便你对接真实APP的时候使用)
	protected String token = null;

	///////////////////////////////////////////////////////////////////////////////
	// 下面的字段未来因应用而异，仅是为了应用对接时的可能会被用到扩展，真实
	// Demo中并不会被用到
	///////////////////////////////////////////////////////////////////////////////
	protected String mustVersion4A;    						// 强制安卓素有版本升级时存放最新的xxxx.apk [固定字段名]
	protected String mustVersionDesc4A;  						// 强制安卓素有版本升级时存放最新的desc说明 [固定字段名]
	protected String userAvatarFileName;						// 自定义头像文件名 [固定字段名]
	protected String whatsUp;            						// 个性签名 [固定字段名]
	protected String maxFriend;            						// 最大好友数量 [固定字段名]
	protected String userDesc;            						// 用户描述 [固定字段名]
	protected String userType;            						// 用户类型 [固定字段名]
	protected String ex1;
	protected String ex10;
	protected String ex11;
	protected String ex12;
	protected String ex13;
	protected String ex14;
	protected String ex15;
	/**
	 * A plain flag with its own getter and setter; it is false on construction, and no other
	 * method shown reads or changes it.
	 */
	protected boolean isSafeetyOpen=false;

	/**
	 * Because the field is static, one observer serves all instances, and replacing it affects
	 * every entity at once. Static fields are never serialized, so transient changes nothing here.
	 * While it is null, status changes are not pushed anywhere.
	 */
	protected static transient Observer liveStatusChangeObs;

	public RosterElementEntity()
	{
	}

	public String getUser_vip() {
		return user_vip;
	}

	public void setUser_vip(String user_vip) {
		this.user_vip = user_vip;
	}

	public boolean isSafeetyOpen() {
		return isSafeetyOpen;
	}

	public void setSafeetyOpen(boolean safeetyOpen) {
		isSafeetyOpen = safeetyOpen;
	}

	public String getUser_status() {
		return user_status;
	}

	public void setUser_status(String user_status) {
		this.user_status = user_status;
	}

	public String getUser_phone() {
		return user_phone;
	}

	public void setUser_phone(String user_phone) {
		this.user_phone = user_phone;
	}

	public String getAddDeviceTime() {
		return addDeviceTime;
	}

	public void setAddDeviceTime(String addDeviceTime) {
		this.addDeviceTime = addDeviceTime;
	}

	public String getLetters() {
		return letters;
	}

	public void setLetters(String letters) {
		this.letters = letters;
	}

	public void setUser_hobby_tag(String user_hobby_tag) {
		this.user_hobby_tag = user_hobby_tag;
	}

	public String getUser_hobby_tag() {
		return user_hobby_tag;
	}

	public void setVv_id(String vv_id) {
		this.vv_id = vv_id;
	}

	public String getVv_id() {
		return vv_id;
	}

	public String getRemarks() {
		// A null or empty remark returns the nickname instead, so a contact without a remark shows
		// its nickname. A remark that is only a space is not empty and is returned as is.
		if(remarks == null || remarks.equals("")) return getNickname();
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getUser_uid() {
		return user_uid;
	}

	/**
	 * Returns this so calls can be chained, as in new
	 * RosterElementEntity().setUser_uid(uid).setNickname(name). setUser_mail, setNickname,
	 * setUser_sex and setLiveStatus return this the same way.
	 */
	public RosterElementEntity setUser_uid(String user_uid) {
		this.user_uid = user_uid;
		return this;
	}

	public void setUser_birthday(String user_birthday) {
		this.user_birthday = user_birthday;
	}

	public String getUser_birthday() {
		return user_birthday;
	}

	public String getUser_mail() {
		return user_mail;
	}

	public RosterElementEntity setUser_mail(String user_mail) {
		this.user_mail = user_mail;
		return this;
	}

	public String getNickname() {
		return nickname;
	}

	public RosterElementEntity setNickname(String nickname) {
		this.nickname = nickname;
		return this;
	}

	public String getUser_sex() {
		return user_sex;
	}

	public RosterElementEntity setUser_sex(String user_sex) {
		this.user_sex = user_sex;
		return this;
	}

	public String getRegister_time() {
		return register_time;
	}

	public void setRegister_time(String register_time) {
		this.register_time = register_time;
	}

	public String getLatest_login_time() {
		return latest_login_time;
	}

	public void setLatest_login_time(String latest_login_time) {
		this.latest_login_time = latest_login_time;
	}

	public int getLiveStatus() {
		return liveStatus;
	}

	public RosterElementEntity setLiveStatus(int liveStatus)
	{
		this.liveStatus = liveStatus;

		// 在线状态变更时的实时推送
		if(RosterElementEntity.getLiveStatusChangeObs() != null)
		{
			// Notifies with a null Observable and a three-element String array of nickname, status
			// as text and uid; for online() the array is {nickname, "1", uid}. It fires on every
			// call, even when the new status equals the old one.
			RosterElementEntity.getLiveStatusChangeObs().update(null
					, new String[]{this.nickname, ""+liveStatus, this.user_uid});
		}
		return this;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * 判断玩家是否在线。
	 *
	 * @return true表示在线，否则不在线
	 */
	public boolean isOnline()
	{
		return (this.liveStatus == LIVE_STATUS_ONLINE);
	}

	/**
	 * 玩家上线。
	 */
	public void online()
	{
		// Goes through setLiveStatus rather than assigning the field, so the registered observer
		// hears of the change; offline works the same way with status 0.
		this.setLiveStatus(LIVE_STATUS_ONLINE);
	}

	/**
	 * 玩家下线。
	 */
	public void offline()
	{
		this.setLiveStatus(LIVE_STATUS_OFFLINE);
	}

	/**
	 * 判断用户是否为男性。
	 *
	 * @return true表示为男性，否则表示为女性
	 */
	public boolean isMan()
	{
		return SEX_MAN.equals(this.user_sex);
	}

	@Override
	public String toString() {
		// Returns only the nickname, which stays null until setNickname is called, so string
		// concatenation prints "null" for an entity with no nickname.
		return nickname;
	}

	///////////////////////////////////////////////////////////////////////////////
	// 下面的字段未来因应用而异，仅是为了应用对接时的可能会被用到扩展，真实
	// Demo中并不会被用到
	///////////////////////////////////////////////////////////////////////////////

	public String getEx1() {
		return ex1;
	}

	public void setEx1(String ex1) {
		this.ex1 = ex1;
	}

	/**
	 * 强制安卓素有版本升级时存放最新的xxxx.apk [固定字段名]
	 */
	public String getMustVersion4A() {
		return mustVersion4A;
	}

	public void setMustVersion4A(String mustVersion4A) {
		this.mustVersion4A = mustVersion4A;
	}

	/**
	 * 强制安卓素有版本升级时存放最新的desc说明 [固定字段名]
	 */
	public String getMustVersionDesc4A() {
		return mustVersionDesc4A;
	}

	public void setMustVersionDesc4A(String mustVersionDesc4A) {
		this.mustVersionDesc4A = mustVersionDesc4A;
	}

	/**
	 * 自定义头像文件名 [固定字段名]
	 */
	public String getUserAvatarFileName() {
		return userAvatarFileName;
	}

	public void setUserAvatarFileName(String userAvatarFileName) {
		this.userAvatarFileName = userAvatarFileName;
	}

	/**
	 * 个性签名 [固定字段名]
	 */
	public String getWhatsUp() {
		return whatsUp;
	}

	public void setWhatsUp(String whatsUp) {
		this.whatsUp = whatsUp;
	}

	/**	
	 * 最大好友数量 [固定字段名]
	 */
	public String getMaxFriend() {
		return maxFriend;
	}

	public void setMaxFriend(String maxFriend) {
		this.maxFriend = maxFriend;
	}
	
	/**	
	 * 用户描述 [固定字段名]
	 */
	public String getUserDesc() {
		return userDesc;
	}

	public void setUserDesc(String userDesc) {
		this.userDesc = userDesc;
	}
	
	/**	
	 * 用户类型 [固定字段名]
	 */
	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	/**	
	 * 用户最近登陆ip [固定字段名]
	 */
	public String getLatest_login_ip() {
		return latest_login_ip;
	}

	public void setLatest_login_ip(String latest_login_ip) {
		this.latest_login_ip = latest_login_ip;
	}
	
	public String getEx10() {
		return ex10;
	}

	public void setEx10(String ex10) {
		this.ex10 = ex10;
	}

	public Object getEx11() {
		return ex11;
	}


	public void setEx11(String ex11) {
		this.ex11 = ex11;
	}

	public String getEx12() {
		return ex12;
	}

	public void setEx12(String ex12) {
		this.ex12 = ex12;
	}

	public String getEx13() {
		return ex13;
	}

	public void setEx13(String ex13) {
		this.ex13 = ex13;
	}

	public String getEx14() {
		return ex14;
	}

	public void setEx14(String ex14) {
		this.ex14 = ex14;
	}

	public String getEx15() {
		return ex15;
	}

	public void setEx15(String ex15) {
		this.ex15 = ex15;
	}

	@Override
	public Object clone() {
		RosterElementEntity re = new RosterElementEntity();
		re.setEx1(this.ex1);
		re.setEx10(this.ex10);
		re.setEx11(this.ex11);
		re.setEx12(this.ex12);
		re.setEx13(this.ex13);
		re.setEx14(this.ex14);
		re.setEx15(this.ex15);
		re.setMustVersion4A(this.mustVersion4A);
		re.setMustVersionDesc4A(this.mustVersionDesc4A);
		re.setUserAvatarFileName(this.userAvatarFileName);
		re.setWhatsUp(this.whatsUp);
		re.setMaxFriend(this.maxFriend);
		re.setUserDesc(this.userDesc);
		re.setUserType(this.userType);

		// uid and nickname are copied before liveStatus, so setLiveStatus on the copy notifies the
		// observer with the copy's nickname and uid. Cloning therefore pushes a status update just
		// as setting the original's status again would.
		re.setUser_uid(this.user_uid);
		re.setUser_mail(this.user_mail);
		re.setNickname(this.nickname);
		re.setUser_sex(this.user_sex);
		re.setRegister_time(this.register_time);
		re.setLatest_login_time(this.latest_login_time);
		re.setLiveStatus(this.liveStatus);
		re.setToken(this.token);
		return re;
	}

	///////////////////////////////////////////////////////////////////////////////
	// 玩家实时在线状态变更推送
	///////////////////////////////////////////////////////////////////////////////
	public static void setLiveStatusChangeObs(Observer liveStatusChangeObs)
	{
		// Replaces the observer for all instances at once; passing null stops the push from
		// setLiveStatus.
		RosterElementEntity.liveStatusChangeObs = liveStatusChangeObs;
	}
	public static Observer getLiveStatusChangeObs()
	{
		return RosterElementEntity.liveStatusChangeObs;
	}
}
