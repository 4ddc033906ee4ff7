/*
 * The result fields of a server reply; code is an Integer, so it is null when never set.
 */
package besa;

/**
 * 服务端应答（JSON）.
 */
public class RequestResBean
{
	/** 应答的结果：code 1成功，-1/-3失败，msg为说明 */
	public static class ReturnValueBean
	{
		private Integer code;
		private String msg;

		public Integer getCode() { return code; }
		public String getMsg() { return msg; }
	}
}
