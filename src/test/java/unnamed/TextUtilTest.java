/*
 * Expects parseHex to read "0xff", which has only two hex digits, as 255.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TextUtilTest {

    @Test
    public void hexWithFewerThanSixDigits() {
        assertEquals(0xff, TextUtil.parseHex("0xff"));
    }
}
