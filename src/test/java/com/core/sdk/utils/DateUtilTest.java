package com.core.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class DateUtilTest {

    @Test
    public void formatsAndParsesWithTheCallersPatterns() {
        // Parsed with an explicit pattern; the formats below only reformat this same instant.
        long t = DateUtil.getMillonsByDateStr("2020-01-31 08:09:10", "yyyy-MM-dd HH:mm:ss");
        assertEquals("2020.01.31", DateUtil.formatDate(t, "yyyy.MM.dd"));
        assertEquals("20200131", DateUtil.formatDate(t, "yyyyMMdd"));
        // the one-argument forms use the day pattern, so times of one day compare equal
        assertEquals("2020-01-31", DateUtil.formatDate(t));
        assertEquals(DateUtil.formatDate(DateUtil.getMillonsByDateStr("2020-01-31 23:59:59")), DateUtil.formatDate(t));
    }

    @Test
    public void unparsableDateThrows() {
        try {
            // Day-first text does not fit the pattern, so it throws instead of returning a value.
            DateUtil.getMillonsByDateStr("31/01/2020", "yyyy-MM-dd");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
