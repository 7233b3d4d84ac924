/*
 * Checks the date, time, identity-number, nickname and rounding helpers, mostly at the edges of
 * their ranges: a second past each time boundary, month ends, check characters and malformed
 * input.
 */
package com.fennonor.car.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

public class CommonTest {

    private static final long MINUTE = 60 * 1000L;

    @Test
    public void publishTimeCountsBackFromNow() {
        long now = System.currentTimeMillis();
        assertEquals("刚刚", Common.getPublishTimeString(new Date(now - 30 * 1000L)));
        // Each past time lies one second beyond the whole unit, so the few milliseconds the test
        // takes cannot push it below the count expected.
        assertEquals("5分钟前", Common.getPublishTimeString(new Date(now - 5 * MINUTE - 1000)));
        assertEquals("3小时前", Common.getPublishTimeString(new Date(now - 3 * 60 * MINUTE - 1000)));
        assertEquals("2天前", Common.getPublishTimeString(new Date(now - 2 * 24 * 60 * MINUTE - 1000)));
        Date old = Common.parseStringToDate("2018-01-02", "yyyy-MM-dd");
        assertEquals("2018-01-02", Common.getPublishTimeString(old));
    }

    @Test
    public void serverTimesSplitIntoDayAndClock() {
        assertEquals("08:05", Common.getHMTime("2018-11-02 08:05:59"));
        assertEquals("2018-11-02", Common.getDate("2018-11-02 08:05:59"));
        assertEquals(2, Common.getDay("2018-11-02"));
        assertEquals(11, Common.getMonth("2018-11-02"));
        assertEquals("星期五", Common.getWeek("2018-11-02"));
        // Text that is not a server time gives an empty string, and a date with the wrong
        // separators gives null.
        assertEquals("", Common.getHMTime("not a time"));
        assertNull(Common.parseStringToDate("2018/11/02", "yyyy-MM-dd"));
    }

    @Test
    public void simExpiryIsCountedInWholeDaysAndMonths() {
        long now = System.currentTimeMillis();
        // The extra minute keeps the count at 10 days however long the call takes; a date a day in
        // the past gives less than 1.
        assertEquals(10, Common.getIntervalDaysToNowTime(new Date(now + 10 * 24 * 60 * MINUTE + MINUTE)));
        assertTrue(Common.getIntervalDaysToNowTime(new Date(now - 24 * 60 * MINUTE)) < 1);
        assertEquals(3, Common.getIntervalMinToNowTime(new Date(now - 3 * MINUTE - 1000)));
        Date jan31 = Common.parseStringToDate("2018-01-31", "yyyy-MM-dd");
        // From 31 January, 30 March counts as one month and 31 March as two, so a month counts
        // only once its day of the month is reached.
        assertEquals(1, Common.getMonth(jan31, Common.parseStringToDate("2018-03-30", "yyyy-MM-dd")));
        assertEquals(2, Common.getMonth(jan31, Common.parseStringToDate("2018-03-31", "yyyy-MM-dd")));
    }

    @Test
    public void identityNumberNeedsDateAndCheckCharacter() {
        assertTrue(Common.isIdentityNumberValid("11010519491231002X"));
        assertTrue(Common.isIdentityNumberValid("11010519491231002x"));
        // A wrong check character, month 13 and 16 digits are all refused; the 15-digit form with
        // a two-digit year is accepted.
        assertFalse(Common.isIdentityNumberValid("110105194912310021"));
        assertFalse(Common.isIdentityNumberValid("110105194913310028"));
        assertFalse(Common.isIdentityNumberValid("1101051949123100"));
        assertTrue(Common.isIdentityNumberValid("110105491231002"));
    }

    @Test
    public void nickNameAndRounding() {
        assertTrue(Common.isValidNickName("小明_01"));
        assertFalse(Common.isValidNickName("名字 有空格"));
        assertFalse(Common.isValidNickName("abcdefghijk"));
        // 12.25 becomes 12.3, so the half rounds up.
        assertEquals(12.3f, Common.formatOnePoint(12.25), 0f);
        assertEquals("07", StringUtils.leftPad("7", 2, "0"));
    }
}
