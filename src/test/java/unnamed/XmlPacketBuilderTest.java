/*
 * Writes one category whose form holds an apostrophe, angle brackets and an ampersand. It then
 * reads the XML back with HtmlTokenizer and expects the CITEM form attribute to be unchanged.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class XmlPacketBuilderTest {

    @Test
    public void itemTitleIsReadBackAsWritten() {
        ServerConfig config = new ServerConfig();
        ItemData item = new ItemData();
        item.form = "Tom's <b> & co";
        config.categories = new ItemData[] {item};
        HtmlTokenizer t = new HtmlTokenizer(new XmlPacketBuilder().toXml(config));
        while (t.nextToken() != 1 && !"CITEM".equals(t.getTagName())) {
        }
        assertEquals("Tom's <b> & co", t.getAttribute("form"));
    }
}
