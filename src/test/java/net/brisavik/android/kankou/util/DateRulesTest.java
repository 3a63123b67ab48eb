package net.brisavik.android.kankou.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DateRulesTest {

    @Test
    public void planPeriodChecksCountCalendarDaysInEitherDateForm() {
        assertEquals(2, DateUtil.differenceDates("2026-03-30", "2026-04-01"));
        assertEquals(-1, DateUtil.differenceDates("20260401", "2026-03-31"));
        assertTrue(DateUtil.checkDate("2028-02-29"));
        assertFalse(DateUtil.checkDate("2026-02-30"));
        assertEquals("2026/04/01", DateUtil.formatDateLabel("2026-04-01"));
        assertEquals("2026-03-01", DateUtil.getTomorrowString(null, "2026-02-28", 1));
    }

    @Test
    public void visitTimesCarryTheirTimeOnlyWhenGiven() {
        assertTrue(DateUtil.isTimeSelect("202604011330"));
        assertFalse(DateUtil.isTimeSelect("20260401"));
        assertEquals("2026/04/01(水) 13:30", DateUtil.getFormatYMDHM(null, "202604011330"));
    }

    @Test
    public void couponWindowTimesAreHourAndMinuteOrRefused() {
        assertEquals(9, CommonUtils.getDigitalHour("9:05"));
        assertEquals(5, CommonUtils.getDigitalMinute("9:05"));
        assertEquals(-1, CommonUtils.getDigitalHour("24:00"));
        assertEquals(-1, CommonUtils.getDigitalMinute("12:60"));
        assertEquals(-1, CommonUtils.getDigitalHour("9時"));
    }
}
