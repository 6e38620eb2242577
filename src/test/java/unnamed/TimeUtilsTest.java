/*
 * Expects timeDifference to give "7200" seconds from 23:00 on the last day of January to 01:00 the
 * next day, across the month end.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeUtilsTest {

    @Test
    public void spanOverTheEndOfAMonth() {
        assertEquals("7200", TimeUtils.timeDifference("20250131230000", "20250201010000"));
    }
}
