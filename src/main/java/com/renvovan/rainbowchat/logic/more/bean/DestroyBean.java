/*
 * Holds the server's JSON answer for the file and message destroy-time setting: a status code, a
 * message and, in DataDTO, one flag per duration option.
 */
package com.renvovan.rainbowchat.logic.more.bean;

/**
 * 文件和消息销毁时间设置的服务端应答（JSON）：code 1成功，-1/-3失败（见msg）.
 */
public class DestroyBean
{
	/**
	 * Integer rather than int, so a reply without a code leaves null, which is distinct from any
	 * real code.
	 */
	private Integer code;
	private String msg;
	private DataDTO data;

	public Integer getCode() { return code; }
	public String getMsg() { return msg; }
	public DataDTO getData() { return data; }

	/** 各时长选项："1"为选中 */
	public static class DataDTO
	{
		/**
		 * Has a setter but no getter, so the user id can be filled in but is not read back through
		 * this class.
		 */
		private String user_id;
		/**
		 * Every duration flag is a string, so checks must compare against the text "1", not a
		 * boolean.
		 */
		private String oneHour;
		private String twelveHours;
		private String oneday;
		private String sevendays;
		private String fifteendays;
		private String amonth;
		private String sixmonths;

		public void setUser_id(String user_id) { this.user_id = user_id; }
		public String getOneHour() { return oneHour; }
		public void setOneHour(String oneHour) { this.oneHour = oneHour; }
		public String getTwelveHours() { return twelveHours; }
		public void setTwelveHours(String twelveHours) { this.twelveHours = twelveHours; }
		public String getOneday() { return oneday; }
		public void setOneday(String oneday) { this.oneday = oneday; }
		public String getSevendays() { return sevendays; }
		public void setSevendays(String sevendays) { this.sevendays = sevendays; }
		public String getFifteendays() { return fifteendays; }
		public void setFifteendays(String fifteendays) { this.fifteendays = fifteendays; }
		public String getAmonth() { return amonth; }
		public void setAmonth(String amonth) { this.amonth = amonth; }
		public String getSixmonths() { return sixmonths; }
		public void setSixmonths(String sixmonths) { this.sixmonths = sixmonths; }
	}
}
