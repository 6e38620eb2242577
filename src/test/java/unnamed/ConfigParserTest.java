/*
 * Runs ConfigParser.parseUserConfig on short user-config documents, writing into the screenConfig
 * of one reader started once for the class. One document nests a PAPER after a NOTE inside
 * SUBSCRIBE. The others stop in the middle of an element and must still return true within the
 * five-second timeout.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The reader's own parser, on the canvas of a started reader. */
public class ConfigParserTest {
    private static AppCanvas canvas;

    @BeforeClass
    public static void start() throws Exception {
        // All tests share this canvas, so values parsed in one test stay in its screenConfig for
        // the next.
        canvas = Emulator.startReader();
    }

    @Test
    public void subscribedPaperAfterAnotherChild() {
        assertTrue(new ConfigParser(canvas).parseUserConfig("<BMNP><SUBSCRIBE id='1' count='2' form='list'>"
                + "<NOTE>x</NOTE><PAPER item_id='1001' status='1' updatetime='2025-01-31' feeType='0' cancleSMS='TD'"
                + " ServiceCode='1066'></PAPER></SUBSCRIBE></BMNP>"));
        assertEquals("1001", canvas.screenConfig.subscriptions.items[1].itemId);
    }

    // A document cut short ends the parse.

    @Test(timeout = 5000)
    public void documentEndingInsideASkippedElement() {
        assertTrue(new ConfigParser(canvas).parseUserConfig("<BMNP><NOTE>x"));
    }

    @Test(timeout = 5000)
    public void documentEndingInsideAnElementsText() {
        assertTrue(new ConfigParser(canvas).parseUserConfig("<BMNP><USER_INFO><MDN>13800000000"));
        // Text that runs to the end of input with no closing tag is still stored.
        assertEquals("13800000000", canvas.screenConfig.mdn);
    }
}
