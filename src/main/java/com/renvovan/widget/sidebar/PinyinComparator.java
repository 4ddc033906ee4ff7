/*
 * Orders roster entries by their letters string, treating null as "#" and always sorting "#" after
 * every other value; getInstance shares one comparator that is created lazily.
 */
package com.renvovan.widget.sidebar;

import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;

import java.util.Comparator;

/**
 * 按索引字母给联系人排序，"#"排在最后.
 */
public class PinyinComparator implements Comparator<RosterElementEntity>
{
	private static PinyinComparator instance = null;

	public static PinyinComparator getInstance()
	{
		if(instance == null)
			instance = new PinyinComparator();
		return instance;
	}

	@Override
	public int compare(RosterElementEntity o1, RosterElementEntity o2)
	{
		String l1 = o1.getLetters() == null ? "#" : o1.getLetters();
		String l2 = o2.getLetters() == null ? "#" : o2.getLetters();
		if(l1.equals(l2))
			return 0;
		if(l1.equals("#"))
			return 1;
		if(l2.equals("#"))
			return -1;
		// Other values compare with String.compareTo, so "A" precedes "B" and case matters.
		return l1.compareTo(l2);
	}
}
