/*
 * Carries one client request as a bean whose setters return the object itself, so a request is
 * built in one chain from n(). The chain sets processor, job dispatch and action ids, the data
 * text and whether a reply is awaited. Fields left unset stay 0 or null.
 */
package com.selsatec.framework.dto;

/**
 * The request sent to the HTTP server: which processor, job and action handle it, and the data
 * (mostly JSON text). A plain bean, so that it can be sent as JSON.
 */
public class DataFromClient
{
	private int processorId;
	private int jobDispatchId;
	private int actionId;
	private String newData;
	/** false means the client does not wait for a return value */
	private boolean doInput = true;

	/**
	 * Shorthand for the constructor, so a chain can start without new.
	 */
	public static DataFromClient n()
	{
		return new DataFromClient();
	}

	public int getProcessorId()
	{
		return processorId;
	}

	public DataFromClient setProcessorId(int processorId)
	{
		this.processorId = processorId;
		return this;
	}

	public int getJobDispatchId()
	{
		return jobDispatchId;
	}

	public DataFromClient setJobDispatchId(int jobDispatchId)
	{
		this.jobDispatchId = jobDispatchId;
		return this;
	}

	public int getActionId()
	{
		return actionId;
	}

	public DataFromClient setActionId(int actionId)
	{
		this.actionId = actionId;
		return this;
	}

	public String getNewData()
	{
		return newData;
	}

	public DataFromClient setNewData(String newData)
	{
		this.newData = newData;
		return this;
	}

	public boolean isDoInput()
	{
		return doInput;
	}

	public DataFromClient setDoInput(boolean doInput)
	{
		this.doInput = doInput;
		return this;
	}
}
