/*
 * Holds one server reply as a bean: a success flag and an untyped return value.
 */
package com.selsatec.framework.dto;

/**
 * The reply of the HTTP server: whether the request succeeded, and its return value (mostly JSON
 * text). A plain bean, so that it can be sent as JSON.
 */
public class DataFromServer
{
	private boolean success;
	private Object returnValue;

	/**
	 * A failed reply with no return value, for requests that could not be made.
	 */
	public static DataFromServer createDefaultFailed()
	{
		// A fresh instance already reads as failure, since success defaults to false and
		// returnValue to null.
		return new DataFromServer();
	}

	public boolean isSuccess()
	{
		return success;
	}

	public void setSuccess(boolean success)
	{
		this.success = success;
	}

	public Object getReturnValue()
	{
		return returnValue;
	}

	public void setReturnValue(Object returnValue)
	{
		this.returnValue = returnValue;
	}
}
