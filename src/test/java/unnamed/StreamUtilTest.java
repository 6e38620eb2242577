/*
 * Checks that StreamUtil.readString gives back unchanged a stream of 1023 'a' bytes, one short of
 * what the test name calls a full chunk.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.junit.Test;

public class StreamUtilTest {

    @Test
    public void streamOneByteShortOfAFullChunk() {
        byte[] text = new byte[1023];
        Arrays.fill(text, (byte) 'a');
        assertEquals(new String(text), StreamUtil.readString(new ByteArrayInputStream(text)));
    }
}
