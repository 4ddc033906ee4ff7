/*
 * A plain mutable record of one list entry. AlarmsProvider finds entries by alarmType plus dataId,
 * orders them by alwaysTop and then date, and keeps the unread count as a string in flagNum.
 * extraString1 holds the avatar file name that chat entries pass in.
 */
package com.renvovan.rainbowchat.logic.alarm.meta;

import com.renvovan.rainbowchat.http.logic.dto.TimeToolKit;

/**
 * 首页"消息"列表中的一条（保存在alarms_history中）.
 * alarmType：1加好友请求，2加好友被拒，4好友聊天，6/7新闻/系统，8临时聊天，9群聊.
 */
public class AlarmDto
{
	private int alarmType;
	/** 会话对方的uid（或gid） */
	private String dataId;
	private String title;
	private String alarmContent;
	private long date;
	/** 未读数 */
	private String flagNum;
	private String extraString1;
	/** 是否置顶 */
	private boolean alwaysTop;

	public int getAlarmType() { return alarmType; }
	public void setAlarmType(int alarmType) { this.alarmType = alarmType; }
	public String getDataId() { return dataId; }
	public void setDataId(String dataId) { this.dataId = dataId; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getAlarmContent() { return alarmContent; }
	public void setAlarmContent(String alarmContent) { this.alarmContent = alarmContent; }
	public long getDate() { return date; }
	public void setDate(long date) { this.date = date; }
	public String getFlagNum() { return flagNum; }
	public void setFlagNum(String flagNum) { this.flagNum = flagNum; }
	public String getExtraString1() { return extraString1; }
	public void setExtraString1(String extraString1) { this.extraString1 = extraString1; }
	public boolean isAlwaysTop() { return alwaysTop; }
	public void setAlwaysTop(boolean alwaysTop) { this.alwaysTop = alwaysTop; }

	/** 给人看的时间：今天的显示时刻，更早的显示昨天、星期或日期 */
	public String getDateHuman()
	{
		// Converts the millisecond date through TimeToolKit, with the two flags choosing its short
		// form.
		return TimeToolKit.getTimeStringAutoShort2(TimeToolKit.getDateTime(date), false, true);
	}
}
