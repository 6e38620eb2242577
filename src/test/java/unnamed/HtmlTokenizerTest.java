package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HtmlTokenizerTest {

    @Test
    public void tagAttributeTextCloseTagAndTrailingText() {
        HtmlTokenizer t = new HtmlTokenizer("<A b='1'>x</A>tail");
        assertEquals(t.stateOpenTag, t.nextToken());
        assertEquals("A", t.getTagName());
        assertEquals("1", t.getAttribute("b"));
        assertEquals(t.stateText, t.nextToken());
        assertEquals("x", t.text);
        assertEquals(t.stateCloseTag, t.nextToken());
        assertEquals("A", t.getTagName());
        assertEquals(t.stateText, t.nextToken());
        assertEquals("tail", t.text);
        assertEquals(1, t.nextToken());
    }
}
