package juno.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.text.ParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import org.junit.Test;

public class ConvertDatesTest {

    @Test
    public void convertIsLenient() {
        assertEquals(0, Convert.toInt(null));
        assertEquals(0, Convert.toInt("  "));
        assertEquals(0, Convert.toInt("abc"));
        assertEquals(42, Convert.toInt(" 42 "));
        assertEquals(9100, Convert.toInt(new StringBuilder(), 9100));
        assertEquals(-1, Convert.toInt("x1", -1));
        assertEquals(1.5f, Convert.toFloat("1,5"), 0f);
        assertEquals(0f, Convert.toFloat(""), 0f);
        assertEquals(-1f, Convert.toFloat("^FO", -1), 0f);
        assertEquals(0L, Convert.toLong(null, 0));
        assertTrue(Convert.toBool("1"));
        assertTrue(Convert.toBool("TRUE"));
        assertFalse(Convert.toBool("0"));
        assertEquals("", Convert.toString(null));
    }

    @Test
    public void datesFormatAndParse() throws Exception {
        Calendar c = new GregorianCalendar(2024, Calendar.MARCH, 5, 14, 7, 9);
        assertEquals("2024-03-05 14:07:09", Dates.dateTimeFormat(c.getTimeInMillis()));
        assertEquals("05/03/2024", Dates.format("dd/MM/yyyy", c));
        assertEquals("2024-03-05", Dates.format("yyyy-MM-dd", c.getTime()));
        assertEquals(Dates.format("yyyy-MM-dd", new GregorianCalendar(2024, Calendar.MARCH, 5)),
                Dates.format("yyyy-MM-dd", Dates.parseDate("2024-03-05", "yyyy-MM-dd")));
        Calendar today = Dates.calendarWithoutTime();
        assertEquals(0, today.get(Calendar.HOUR_OF_DAY) + today.get(Calendar.MINUTE)
                + today.get(Calendar.SECOND) + today.get(Calendar.MILLISECOND));
        try {
            Dates.parseDate("not a date", "yyyy-MM-dd");
            fail();
        } catch (ParseException expected) {
        }
    }
}
