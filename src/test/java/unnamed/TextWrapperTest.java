/*
 * Wraps "WW" to a 1-pixel width, narrower than either letter, and expects one "W" per line. The
 * timeout fails a wrap that never ends.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import javax.microedition.lcdui.Font;

import org.junit.Test;
import org.microemu.app.Headless;

public class TextWrapperTest {

    @Test(timeout = 10000)
    public void characterWiderThanTheLineGetsALineOfItsOwn() {
        Headless.main(new String[] {"--resizableDevice", "240", "320"}); // the device's fonts
        assertEquals(Arrays.asList("W", "W"), TextWrapper.wrapText("WW", Font.getDefaultFont(), 1));
    }
}
