/*
 * Maps a string char by char: ASCII is lower-cased, other chars are encoded to GB2312 and their
 * two-byte code is looked up in SEC_POS to pick a letter.
 */
package com.renvovan.widget.sidebar;

/**
 * 把汉字转成拼音首字母（按GB2312一级汉字的区位码分段），用于联系人的A-Z索引.
 * 英文字母转成小写，其它字符原样保留.
 */
public class CharacterParser
{
	/** 各拼音首字母在GB2312中起始的区位码 */
	private static final int[] SEC_POS = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212,
			3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
	private static final String LETTERS = "abcdefghjklmnopqrstwxyz";

	private static CharacterParser instance = null;

	public static CharacterParser getInstance()
	{
		if(instance == null)
			instance = new CharacterParser();
		return instance;
	}

	/**
	 * @return 每个汉字换成其拼音首字母后的字符串，如"张三abc"得到"zsabc"
	 */
	public String getSelling(String chs)
	{
		StringBuilder sb = new StringBuilder();
		// A null chs throws NullPointerException; an empty one gives "".
		for(char c : chs.toCharArray())
			sb.append(convert(c));
		return sb.toString();
	}

	private char convert(char c)
	{
		if(c < 128)
			return Character.toLowerCase(c);
		try
		{
			byte[] b = String.valueOf(c).getBytes("GB2312");
			if(b.length == 2)
			{
				// Each byte minus 160 gives section and position: bytes 0xB0,0xA1 give 16*100+1 =
				// 1601, the first bound.
				int code = ((b[0] & 0xff) - 160) * 100 + ((b[1] & 0xff) - 160);
				// LETTERS has 23 letters and SEC_POS has 24 bounds, so SEC_POS[i+1] stays in
				// range; code 1700 falls in [1637,1833) and yields b.
				for(int i = 0; i < LETTERS.length(); i++)
				{
					if(code >= SEC_POS[i] && code < SEC_POS[i + 1])
						return LETTERS.charAt(i);
				}
			}
		}
		catch(Exception e)
		{
		}
		// Reached for one-byte results, failed encoding, and codes below 1601 or from 5590 up.
		return c;
	}
}
