/*
 * Wraps one ArrayList and forwards its changes to java.util.Observable observers. Each mutating
 * method changes the list first and then, when notify is true, calls notifyObservers, which is
 * overridden to call setChanged so every call reaches observers. Adds report the element with type
 * add; removals, clear and replacement report unknow, with the element or null.
 */
package com.selsatec.android;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * A list that tells its observers when it changes, unless a change is made with notify false.
 * Observers get an {@link UpdateDataToObserver} saying what changed.
 */
public class ArrayListObservable<T> extends Observable
{
	/** Kept as one instance for good: adapters hold it through getDataList(). */
	private final ArrayList<T> dataList = new ArrayList<T>();

	public ArrayList<T> getDataList()
	{
		return dataList;
	}

	public T get(int index)
	{
		return dataList.get(index);
	}

	public void add(T element)
	{
		// Appends at the end and always notifies.
		add(dataList.size(), element, true);
	}

	public void add(int index, T element)
	{
		add(index, element, true);
	}

	public void add(int index, T element, boolean notify)
	{
		dataList.add(index, element);
		// Observers run synchronously on the calling thread, after the list already holds the
		// element.
		if (notify)
			notifyObservers(new UpdateDataToObserver<T>(UpdateTypeToObserver.add, element));
	}

	/**
	 * An out-of-range index throws before any notification is sent.
	 */
	public T remove(int index, boolean notify)
	{
		T removed = dataList.remove(index);
		if (notify)
			notifyObservers(new UpdateDataToObserver<T>(UpdateTypeToObserver.unknow, removed));
		return removed;
	}

	/**
	 * Removes by equals and sends nothing when the element was absent; with T as Integer, passing
	 * a primitive int selects the index overload instead.
	 */
	public boolean remove(T element, boolean notify)
	{
		boolean removed = dataList.remove(element);
		if (removed && notify)
			notifyObservers(new UpdateDataToObserver<T>(UpdateTypeToObserver.unknow, element));
		return removed;
	}

	public void clear()
	{
		dataList.clear();
		// clear has no notify flag and always notifies, with null data.
		notifyObservers(new UpdateDataToObserver<T>(UpdateTypeToObserver.unknow, null));
	}

	/**
	 * Replaces the whole content with the given list (the list instance itself is kept).
	 */
	public void putDataList(ArrayList<T> list, boolean notify)
	{
		// Clearing and refilling keeps dataList as the same object, and a null list simply empties
		// it.
		dataList.clear();
		if (list != null)
			dataList.addAll(list);
		if (notify)
			notifyObservers(new UpdateDataToObserver<T>(UpdateTypeToObserver.unknow, null));
	}

	public void removeObserver(Observer observer)
	{
		deleteObserver(observer);
	}

	/**
	 * Notifies every observer, whether or not setChanged() was called.
	 */
	@Override
	public void notifyObservers(Object data)
	{
		// Without setChanged the base class would skip the observers, because hasChanged would be
		// false.
		setChanged();
		super.notifyObservers(data);
	}

	/** What kind of change an observer is told about. */
	public enum UpdateTypeToObserver
	{
		/** an element was added; the extra data is that element */
		add,
		/** any other change */
		unknow
	}

	/** The argument observers receive: the kind of change and the element concerned. */
	public static class UpdateDataToObserver<T>
	{
		private UpdateTypeToObserver updateType;
		private T extraData;

		public UpdateDataToObserver(UpdateTypeToObserver updateType, T extraData)
		{
			this.updateType = updateType;
			this.extraData = extraData;
		}

		public UpdateTypeToObserver getUpdateType()
		{
			return updateType;
		}

		public T getExtraData()
		{
			return extraData;
		}
	}
}
