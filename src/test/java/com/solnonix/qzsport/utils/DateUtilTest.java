/*
 * Checks DateUtil's day helpers across the leap-day boundary. Day lists run back from the given
 * date, and a day ends one millisecond before the next one starts. A duration string must also
 * read back through CommonUtil as whole minutes: 2 h 5 min 59 s gives 125.
 */
package com.solnonix.qzsport.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class DateUtilTest {

	@Test
	public void dayPagesRunNewestFirstAndDayBoundsCoverTheDate() {
		assertEquals(Arrays.asList("2024-03-01", "2024-02-29", "2024-02-28"),
				DateUtil.calcDaysFromDate("2024-03-01", 2));
		long start = DateUtil.startDayTime("2024-03-01");
		assertEquals(start + 24 * 3600 * 1000L - 1, DateUtil.endDayTime("2024-03-01"));
		assertEquals(1, DateUtil.dateDiff(DateUtil.endDayTime("2024-02-29"), start));
		assertTrue(DateUtil.isToday(DateUtil.getCurrentTime()));
	}

	@Test
	public void durationTextReadsBackAsWholeMinutes() {
		String text = DateUtil.longToTime((2 * 3600 + 5 * 60 + 59) * 1000L);
		assertEquals("02:05:59", text);
		assertEquals(125, CommonUtil.timeToMin(text));
	}
}
