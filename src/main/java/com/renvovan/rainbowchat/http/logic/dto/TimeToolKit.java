/*
 * Turns times into display strings for chat lists: seconds into minute:second, millisecond
 * timestamps into formatted dates, and dates into short relative labels. The labels are a moment,
 * yesterday, the day before, a weekday or a date. Every date formatter goes through getTimeString,
 * which formats in the default time zone and yields an empty string on failure. The relative
 * methods compare the date's year, month and day with a fresh calendar for now, and read localized
 * words from string resources through the static context. They choose patterns by whether the
 * default locale language is Chinese, and errors are printed and leave the result empty.
 */
package com.renvovan.rainbowchat.http.logic.dto;

import android.content.Context;

import com.selsatec.epc.common.util.CommonUtils;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class TimeToolKit {
	/**
	 * Taken once when the class is initialized, then reused for every string-resource lookup
	 * below.
	 */
	static Context context = MyApplication.getInstance2();

	/**
	 * 将秒数转换成“分:秒”格式的字符串.
	 * 
	 * @param sec
	 * @return 如：0:05、1:01，负数时返回00:00
	 */
	public static String getMMSSFromSS(int sec) {
		// Negative input returns "00:00". Otherwise minutes are not padded and may exceed 59, so 5
		// gives "0:05", 61 gives "1:01" and 3725 gives "62:05".
		if (sec < 0)
			return "00:00";

		return String.format("%d", sec / 60) + ":"
				+ String.format("%02d", sec % 60);
	}

	/**
	 * 将毫秒时间戳字符串按给定格式转换为默认时区下的时间字符串.
	 */
	public static String convertTimstampToDefaultTimeZone(String ts,
			String formatPattern) {
		// A null timestamp yields "" without parsing; otherwise the string is read as epoch
		// milliseconds and formatted with the given pattern.
		if (ts == null)
			return "";

		Date d = getDateTime(ts);
		return TimeToolKit.getTimeString(d, formatPattern);
	}

	/**
	 * 获得给定日期在默认时区下的字符串表现形式.
	 * 
	 * @param d
	 * @param formatPattern
	 *            日期样式，参考java.text.SimpleDateFormat类
	 * @return 出错时返回空字符串
	 */
	public static String getTimeString(Date d, String formatPattern) {
		// Starts empty, so a null date or an invalid pattern, either of which makes
		// SimpleDateFormat throw, returns "" rather than an exception.
		String result = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(formatPattern);
			sdf.setTimeZone(TimeZone.getDefault());
			result = sdf.format(d);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 根据给定的日期字段取得一个Date对象.
	 * 
	 * @param stringTime
	 *            不能为空，是长整形表示的毫秒数.
	 * @return
	 */
	public static Date getDateTime(String stringTime) {
		return getDateTime(CommonUtils.getLongValue(stringTime));
	}

	/**
	 * 根据给定的时间毫秒数来取回Date对象.
	 * 
	 * @param ms
	 * @return
	 */
	public static Date getDateTime(long ms) {
		// ms counts milliseconds since the epoch, so 0 gives 1970-01-01 00:00 UTC.
		Date dr = new Date(ms);
		return dr;
	}

	/**
	 * 根据指定的时间对象，返回一个以当前时间为基准、用于在消息列表等地方显示的时间字符串。
	 * 要显示的时间规则是如果是今天，就只显示“HH:mm”，如果是昨天就显示“昨天”，如果更早，就显示“M/d
	 * ”，其中的M表示数字表示的月份，d表示dayofmonth.<br>
	 * 
	 * @param time
	 *            不可为空，是Date类型日期
	 * @return eg: 4/6、昨天、18:04
	 */
	public static String getTimeStringAutoShort(Date time) {
		// Say it is now 15:00. A time 30 seconds ago today gives the moment text, and 09:15 today
		// gives "09:15". One calendar day back gives the yesterday text and two days back the
		// day-before text. An earlier date this year gives month/day with no padding, such as
		// "2/20", and any other year gives "yy/M/d HH:mm".
		String sTime = "";

		try {
			// 取得当前时刻的日历对象
			GregorianCalendar gcCurrent = new GregorianCalendar();
			// 设置为当前日期
			gcCurrent.setTime(new Date());

			// 取得当前日期的相关值
			int currentYear = gcCurrent.get(GregorianCalendar.YEAR);
			// MONTH is 0-based here, but both calendars use the same field and only equality is
			// tested, so no offset is needed.
			int currentMonth = gcCurrent.get(GregorianCalendar.MONTH);
			int currentDayOfMonth = gcCurrent.get(GregorianCalendar.DATE);

			// 创建另外一个日历对象，用于和当前的日历做比较的目标
			GregorianCalendar measure = new GregorianCalendar();
			measure.setTime(time);

			// 取得给定日期的相关值
			int measureYear = measure.get(GregorianCalendar.YEAR);
			int measureMonth = measure.get(GregorianCalendar.MONTH);
			int measureDayOfMonth = measure.get(GregorianCalendar.DATE);

			// 状态1：如果是同一年
			if (currentYear == measureYear) {
				// 计算毫秒数的差
				long diff = gcCurrent.getTimeInMillis()
						- measure.getTimeInMillis();

				// 状态1-1：如果是同月同日（即今天）
				if (currentMonth == measureMonth
						&& currentDayOfMonth == measureDayOfMonth) {
					// 如果消息是刚刚发出来的，就专门弄个时间字符串表示
					if (diff < (60 * 1000)) {
						// diff is under one minute for any time less than 60 seconds ago, and also
						// for any later time today, because diff is then negative.
						sTime = context.getString(R.string.moment);
					}
					// 否则就显示当前时间
					else {
						sTime = TimeToolKit.getTimeString(time, "HH:mm");
					}
				}
				// 状态1-2：同年但不同一天
				else {
					// 如果是昨天
					int diffDay = gcCurrent.get(GregorianCalendar.DAY_OF_YEAR)
							- measure.get(GregorianCalendar.DAY_OF_YEAR);
					// diffDay counts calendar days back within the same year: 1 gives
					// yesterday, 2 gives the day before, and anything else falls through to M/d.
					if (diffDay == 1) {
						sTime = context.getString(R.string.yesterday);
					} else if (diffDay == 2) {
						sTime = context.getString(R.string.before_yesterday);
					} else {
						sTime = TimeToolKit.getTimeString(time, "M/d");
					}
				}
			}
			// 状态2：不同年份
			else {
				// Any difference in year lands here, so a time from 31 December viewed on 1
				// January shows the full date rather than the yesterday text.
				sTime = TimeToolKit.getTimeString(time, "yy/M/d HH:mm");
			}

		} catch (Exception e) {
			System.err.println("【DEBUG-getTimeStringAutoShort】计算出错："
					+ e.getMessage() + " 【NO】");
		}

		return sTime;
	}

	/**
	 * 将指定时间与当前系统时间作比较，获得一个人类易读的自适应时间字串。
	 * 
	 * @param source
	 *            要分析的源时间
	 * @param withTime
	 *            非今天的日期后是否附加具体时间
	 * @param useTimeSegmentHumanPattern
	 *            附加的时间中是否显示时间段作为时间概念
	 * @return 返回的结果字串实例：上午10:23，昨天 10:23，星期五 10:23，04-01，13-02-18
	 */
	public static String getTimeStringAutoShort2(Date source,
			boolean withTime, boolean useTimeSegmentHumanPattern) {
		String sTime = "";

		try {
			// Say it is Friday and the locale is Chinese. Today 09:05 gives the morning word plus
			// "09:05". Yesterday gives the yesterday text plus the suffix, and Monday of this week
			// gives the Monday text. Eight or more days back gives "MM-dd", or "M/d" outside
			// Chinese, and another year gives a two-digit-year date.
			boolean isChineseLanguage = isChineseLanguage();

			// 取得当前时刻的日历对象
			GregorianCalendar gcCurrent = new GregorianCalendar();
			gcCurrent.setTime(new Date());

			// 取得当前日期的相关值
			int currentYear = gcCurrent.get(GregorianCalendar.YEAR);
			// Adding 1 makes months 1-based so they match the yesterday and day-before checks
			// below, which add 1 in the same way.
			int currentMonth = gcCurrent.get(GregorianCalendar.MONTH) + 1;
			int currentDayOfMonth = gcCurrent.get(GregorianCalendar.DATE);

			// 创建另外一个日历对象，用于和当前的日历做比较的目标
			GregorianCalendar measure = new GregorianCalendar();
			measure.setTime(source);

			// 取得给定日期的相关值
			int measureYear = measure.get(GregorianCalendar.YEAR);
			int measureMonth = measure.get(GregorianCalendar.MONTH) + 1;
			int measureDayOfMonth = measure.get(GregorianCalendar.DATE);

			// The suffix is built once and appended by every branch except today. Today always
			// passes true for the time-of-day prefix and ignores both flags, while other branches
			// get no time at all when withTime is false.
			String sTimeSuffix = withTime ? (" " + getTimeHH24Human(
					source, useTimeSegmentHumanPattern)) : "";

			// 状态1：如果是同一年
			if (currentYear == measureYear) {
				// 计算毫秒数的差（用于判断是否在7天内）
				long diff = gcCurrent.getTimeInMillis()
						- measure.getTimeInMillis();

				// 状态1-1：如果是同月同日（即今天）
				if (currentMonth == measureMonth
						&& currentDayOfMonth == measureDayOfMonth) {
					// 显示时间
					sTime = getTimeHH24Human(source, true);
				}
				// 状态1-2：同年但不同一天
				else {
					// 计算好昨天的日历对象哟
					GregorianCalendar gcYesterday = new GregorianCalendar();
					// Subtracting a day through the calendar rolls over month ends, so on the 1st
					// the yesterday calendar holds the last day of the previous month. After that
					// only month and day are compared.
					gcYesterday.add(GregorianCalendar.DATE, -1);// 关键！
					// 计算好前天的日历对象哟
					GregorianCalendar gcBeforeyesterday = new GregorianCalendar();
					gcBeforeyesterday.add(GregorianCalendar.DATE, -2);

					// 如果是昨天
					if (measureMonth == (gcYesterday
									.get(GregorianCalendar.MONTH) + 1)
							&& measureDayOfMonth == gcYesterday
									.get(GregorianCalendar.DATE)) {
						sTime = context.getString(R.string.yesterday)
								+ sTimeSuffix;
					}
					// 如果更之前的时间就要根据具体情况及语言了
					else {
						// 如果是前天
						if (measureMonth == (gcBeforeyesterday
										.get(GregorianCalendar.MONTH) + 1)
								&& measureDayOfMonth == gcBeforeyesterday
										.get(GregorianCalendar.DATE)) {
							sTime = context.getString(R.string.before_yesterday)
									+ sTimeSuffix;
						} else {
							// 时间差超过7天（即：大于7X24小时）
							if (diff / (1000 * 60 * 60) >= (24 * 7)) {
								// 就显示：04-01 12:03
								sTime = TimeToolKit.getTimeString(source,
										isChineseLanguage ? "MM-dd"
												: "M/d")
										+ sTimeSuffix;
							} else {
								// Reached when fewer than 168 whole hours have passed but the date
								// is neither yesterday nor the day before. DAY_OF_WEEK runs from 1
								// for Sunday to 7 for Saturday, so subtracting 1 indexes this
								// Sunday-first array.
								String weekDay = (new String[] {
										context.getString(R.string.on_sunday),
										context.getString(R.string.monday),
										context.getString(R.string.tuesday),
										context.getString(R.string.wednesday),
										context.getString(R.string.thursday),
										context.getString(R.string.friday),
										context.getString(R.string.on_saturday) })[measure
										.get(GregorianCalendar.DAY_OF_WEEK) - 1];
								// 时间差在7X24小时内就显示礼拜几：星期五 12:03
								sTime = weekDay + sTimeSuffix;
							}
						}
					}
				}
			}
			// 状态2：不同年份
			else {
				sTime = (TimeToolKit.getTimeString(source,
						isChineseLanguage ? "yy-MM-dd"
								: "yy/M/d")
						+ sTimeSuffix);
			}

		} catch (Exception e) {
			System.err.println("【DEBUG-getTimeStringAutoShort】计算出错："
					+ e.getMessage() + " 【NO】");
		}

		return sTime;
	}

	/**
	 * 格式化一个HH24:mm格式的时间字串。
	 * 
	 * @param source
	 * @param isAddTimeSegmentNotice
	 * @return 格式如：14:34或上午14:34
	 */
	private static String getTimeHH24Human(Date source,
			boolean isAddTimeSegmentNotice) {
		// Returns "HH:mm", prefixed with a time-of-day word only when the flag is set and the
		// locale is Chinese; for example 14:34 becomes the afternoon word followed by "14:34".
		String sTime = "";

		try {
			sTime = TimeToolKit.getTimeString(source, "HH:mm");
			sTime = ((isAddTimeSegmentNotice && isChineseLanguage()) ? getTimeSegmentStr(sTime)
					: "")
					+ sTime;
		} catch (Exception e) {
			System.err.println("【DEBUG-getTimeHH24Human】计算出错："
					+ e.getMessage() + " 【NO】");
		}

		return sTime;
	}

	/**
	 * 根据传入的HH24:mm时间字符串的小时数判断所处的时间段，返回对应的时间段说明。
	 * 
	 * @param time
	 *            格式如：10:49、19:21等。
	 * @return 时间段说明，如：上午；无法判定时返回空字符串
	 */
	private static String getTimeSegmentStr(String time) {
		String sTime = "";

		// The hour is read from the first two characters. A "HH:mm" string always supplies two
		// digits, while input such as "9:05" gives "9:", fails to parse and leaves "".
		if (time != null && time.length() >= 2) {
			try {
				int measureHH24 = Integer.parseInt(time.substring(0, 2));

				// Hour bands are 0–6 early morning, 7–12 morning, 13 noon, 14–18 afternoon and
				// 19–24 night; for example "10:49" gives morning and "19:21" gives night.
				if (measureHH24 >= 0 && measureHH24 <= 6)
					sTime = context.getString(R.string.early_morning); // 凌晨
				else if (measureHH24 > 6 && measureHH24 <= 12)
					sTime = context.getString(R.string.morning); // 上午
				else if (measureHH24 > 12 && measureHH24 <= 13)
					sTime = context.getString(R.string.noon); // 中午
				else if (measureHH24 > 13 && measureHH24 <= 18)
					sTime = context.getString(R.string.in_the_afternoon); // 下午
				else if (measureHH24 > 18 && measureHH24 <= 24)
					sTime = context.getString(R.string.at_night); // 晚上
			} catch (Exception e) {
				System.err.println("【DEBUG-getTimeSegmentStr】计算出错："
						+ e.getMessage() + " 【NO】");
			}
		}

		return sTime;
	}

	/**
	 * true表示当前系统语言设置为中文，否则肯定为英语或其它。
	 * 
	 * @return
	 */
	private static boolean isChineseLanguage() {
		// Starts true, so if reading the default locale throws, the language is treated as
		// Chinese.
		boolean b = true;
		try {
			String defaultLanguage = java.util.Locale.getDefault()
					.getLanguage();
			Locale l = new java.util.Locale("zh");

			// Only language codes are compared, so any "zh" locale counts as Chinese whatever its
			// region or script.
			b = defaultLanguage.equals(l.getLanguage());
		} catch (Exception e) {
			System.err
					.println("【DEBUG-isChineseLanguage】" + e.getMessage());
		}

		return b;
	}

	public static void main(String[] args) throws Exception {

	}
}
