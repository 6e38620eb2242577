/*
 * Feeds HtmlTokenizer short strings and checks the token kind nextToken returns, with tag name,
 * attributes and text. A full element yields open tag, text, close tag, then the trailing text,
 * and 1 marks the end of input. Input cut inside a comment, a tag name or a quoted value must also
 * return 1 within five seconds, keeping what was read.
 */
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
        // After the trailing text, the next call reports the end.
        assertEquals(1, t.nextToken());
    }

    // Input that ends early ends the token with the end state.

    @Test(timeout = 5000)
    public void unclosedCommentEndsAtTheEndOfInput() {
        assertEquals(1, new HtmlTokenizer("<!-- note").nextToken());
    }

    @Test(timeout = 5000)
    public void tagNameEndsAtTheEndOfInput() {
        HtmlTokenizer t = new HtmlTokenizer("<PAPER");
        assertEquals(1, t.nextToken());
        // The name read before the input ran out is kept.
        assertEquals("PAPER", t.getTagName());
    }

    @Test(timeout = 5000)
    public void unclosedAttributeValueEndsAtTheEndOfInput() {
        HtmlTokenizer t = new HtmlTokenizer("<A b='1");
        assertEquals(1, t.nextToken());
        assertEquals("1", t.getAttribute("b"));
    }
}
