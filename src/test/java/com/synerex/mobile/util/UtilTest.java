/*
 * Checks static helpers of Util, StringUtils, Base64Utils, CalendarUtil, DateUtil and
 * CharacterParser against fixed inputs and expected outputs. Only taskRemainDay and the
 * getDayOfCurrentWeek checks depend on today's date, and they build their inputs from the current
 * clock.
 */
package com.synerex.mobile.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.synerex.mobile.AppTest;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilTest extends AppTest {
	@Test
	public void signParts() {
		// Util.md5 returns uppercase hex, which is why the chat id check lowercases its expected
		// values.
		assertEquals("900150983CD24FB0D6963F7D28E17F72", Util.md5("abc"));
		assertEquals("YWJj", Base64Utils.encode("abc".getBytes()));
		// formatTimeString yields exactly 14 digits with no separators.
		assertTrue(Util.formatTimeString().matches("\\d{14}"));
	}

	@Test
	public void inputChecks() {
		assertTrue(Util.isMobileNO("13812345678"));
		// A ten-digit number starting with 2 is rejected as a mobile number.
		assertFalse(Util.isMobileNO("2381234567"));
		assertTrue(Util.isEmail("a.b@mail.example"));
		// A domain without a dot is rejected.
		assertFalse(Util.isEmail("a@b"));
		// StringFilter drops angle brackets, the quote and the outer spaces; input made only of
		// symbols becomes the empty string.
		assertEquals("任务一", Util.StringFilter(" 任务<一>' "));
		assertEquals("", Util.StringFilter("#$%"));
		assertEquals("ab", Util.deleteCRLF("a\r\nb"));
		assertTrue(Util.checkEndsWithInStringArray("a.jpg", new String[] { ".png", ".jpg" }));
		// Only the final suffix counts: "a.jpg.txt" ends in .txt.
		assertFalse(Util.checkEndsWithInStringArray("a.jpg.txt", new String[] { ".jpg" }));
		// Day numbers map to names with 7 as Sunday, so "1,3,7" gives Monday, Wednesday and
		// Sunday.
		assertEquals("每周一,三,日", Util.getWeekdayname("1,3,7"));
		assertEquals(3, StringUtils.toInt("3"));
		assertEquals(0, StringUtils.toInt(null));
	}

	@Test
	public void taskRemainDay() {
		Task t = new Task();
		// An empty end date gives the in-progress text, and the 2050-01-01 value gives the
		// no-deadline text.
		t.setEndDate("");
		assertEquals("进行中", Util.getTaskRemainDay(t));
		t.setEndDate("2050-01-01 00:00:00");
		assertEquals("无期限", Util.getTaskRemainDay(t));
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The date format drops milliseconds, and the extra hour keeps the whole-day count at 3
		// while time passes before the call; the minus-one-hour case below works the same way for
		// overdue.
		t.setEndDate(f.format(new Date(System.currentTimeMillis() + 3 * 86400000L + 3600000L)));
		assertEquals("剩余3天", Util.getTaskRemainDay(t));
		t.setEndDate(f.format(new Date(System.currentTimeMillis() - 2 * 86400000L - 3600000L)));
		assertEquals("超期2天", Util.getTaskRemainDay(t));
		// Status "2" outranks the overdue date and gives the completed text.
		t.setStatus("2");
		assertEquals("已完成", Util.getTaskRemainDay(t));
	}

	@Test
	public void chatMembersLeaveOutSelfAndAddCreater() {
		List<ContactPeople> list = new ArrayList<ContactPeople>(Arrays.asList(cp("1", "h1"), cp("2", "h2")));
		// The creator "3"/"h3" is appended, so two members become 3.
		list = Util.getChatUserIds("3", "h3", list);
		assertEquals(3, list.size());
		// The user "1" is left out of the ids, giving "2,3".
		assertEquals("2,3", Util.getLocalMembers(list, "1"));
		// Each remaining id gets the prefix "cootask_user" and is hashed and lowercased; user "1"
		// is again left out.
		assertEquals(Arrays.asList(Util.md5("cootask_user2").toLowerCase(), Util.md5("cootask_user3").toLowerCase()),
				Util.getRegisterHuanxinUserIds(list, "1"));
		assertEquals("h1,h2,h3", Util.getChatGroupHeadsId(list));
		// An empty member list gives null, not a list holding only the creator.
		assertEquals(null, Util.getChatUserIds("3", "h3", new ArrayList<ContactPeople>()));
	}

	@Test
	public void dates() throws ParseException {
		CalendarUtil cu = CalendarUtil.getInstance();
		assertEquals("2015年01月19日", cu.transFormat("2015-01-19 08:30:00", CalendarUtil.defaultDateFormat, "yyyy年MM月dd日"));
		// 19 January 2015 was a Monday and gives 1; the following Sunday gives 7.
		assertEquals(1, CalendarUtil.DateToWeek("2015-01-19 08:30:00"));
		assertEquals(7, CalendarUtil.DateToWeek("2015-01-25 08:30:00"));
		assertEquals(8, CalendarUtil.getHour("2015-01-19 08:30:00"));
		assertEquals(5, CalendarUtil.getMonthofDate("2015-05-03"));
		// 2016 is a leap year, so February has 29 days.
		assertEquals(29, cu.getCalDayByYearAndMonth("2016-02"));
		// The day after 31 January rolls over into February.
		assertEquals("20150201", cu.dateFormat(cu.getNextDay(CalendarUtil.parse("20150131", "yyyyMMdd")), "yyyyMMdd"));
		assertEquals("星期一", DateUtil.getWeekOfDate(CalendarUtil.parse("2015-01-19", "yyyy-MM-dd")));
		assertEquals(1, CalendarUtil.DateToWeek(cu.getDayOfCurrentWeek(1)));
		assertEquals(7, CalendarUtil.DateToWeek(cu.getDayOfCurrentWeek(7)));
	}

	/**
	 * The input does not match the pattern "yyyy-MM-dd", so transFormat throws ParseException.
	 */
	@Test(expected = ParseException.class)
	public void badDateThrows() throws ParseException {
		CalendarUtil.getInstance().transFormat("19/01/2015", "yyyy-MM-dd", "MM-dd");
	}

	@Test
	public void pinyinSortKeys() {
		CharacterParser p = CharacterParser.getInstance();
		// Chinese characters become lowercase pinyin with no separators, Latin letters are kept, ü
		// is written as v, and null gives the empty string.
		assertEquals("zhangsan", p.getSelling("张三"));
		assertEquals("Alvli", p.getSelling("A吕李"));
		assertEquals("", p.getSelling(null));
	}

	private static ContactPeople cp(String id, String head) {
		ContactPeople c = new ContactPeople();
		c.setUserId(id);
		c.setHeadId(head);
		return c;
	}
}
