/*
 * Pull tokenizer for simple HTML-like markup: each nextToken call moves one cursor through the
 * input string and reports an opening tag, a closing tag, a text run or end of input. The tag
 * name, text and attributes are left in fields for the caller to read. nextChar and peekChar are
 * the only readers of the input; readWord collects tag and attribute names, and readUntil collects
 * text and attribute values, applying the '%' and backslash escapes. The inTag flag carries over
 * between calls, so a tag ending in "/>" yields an open token and then a close token.
 */
package unnamed;

import java.util.Hashtable;

/***************************************************************************
 * HtmlTokenizer
 **************************************************************************/
public final class HtmlTokenizer {
    private int stateStart = 0; // 开始状态
    public int stateEnd = 1; // 结束状态

    /**
     * Codes that nextToken returns besides stateEnd: an opening tag, a closing tag (also the '>'
     * ending a "/>" tag) and a run of text.
     */
    public int stateOpenTag = 2;
    public int stateCloseTag = 3;
    public int stateText = 4;

    /**
     * Stays true after an open tag that stopped on '/', so the following '>' is reported as
     * stateCloseTag with tagName kept.
     */
    private boolean inTag = false; // 在tag中

    public String tagName = null; // 当前Tag名

    public String text = null; // 当前Text

    private Hashtable attributes = new Hashtable();

    private int current = 0;

    /**
     * Last token code; nextChar sets it to stateEnd on reading past the input, and every reading
     * loop checks it to stop.
     */
    private int state = 0;

    private String input = null;

    private int position = 0;

    public HtmlTokenizer(final String source) {
        input = source;
        // Starts before index 0 so the first nextChar reads the first character.
        position = -1;
    }

    private char nextChar() {
        if (++position < input.length()) {
            return input.charAt(position);
        }

        state = stateEnd;
        // (char) -1 is 0xFFFF; together with state set to stateEnd it marks end of input.
        return (char) -1;
    }

    /**
     * Looks ahead without moving position or touching state; used to tell whether an attribute
     * value is quoted.
     */
    private char peekChar() {
        if (position + 1 < input.length()) {
            return input.charAt(position + 1);
        }

        return (char) -1;
    }

    /**
     * Reads the next token and returns its state.
     */
    public final int nextToken() {
        current = nextChar();
        // Characters up to 32 (space and control characters) between tokens are skipped; running
        // off the end sets stateEnd, which is returned just below.
        if (current <= 32) {
            do {
                current = nextChar();
            } while (current <= 32 && current != -1);
        }

        if (state == stateEnd) {
            return state;
        }

        // Anything other than '<', or '/' inside an unfinished tag, is either the '>' closing a
        // "/>" tag or the start of text.
        if ((current != 60) && !(current == '/' && inTag)) {
            if (current == '>' && inTag) {
                state = stateCloseTag;
                inTag = false;
            } else {
                tagName = null;
                attributes.clear();
                if (current == '\r' || current == '\n') {
                    nextChar();
                    nextToken();
                } else {
                    state = stateText;

                    // Text runs up to the next '<', which is left for the next call, or to the
                    // end of input, which the next call reports.
                    text = readUntil(60, 60);
                    if (current == 60) position--; else state = stateText;
                }
            }
        } else {
            inTag = true;
            tagName = null;
            text = null;
            attributes.clear();
            // The '<' is consumed here; this branch is also entered on '/' inside a tag, where
            // there is no '<'.
            if (current == '<') {
                current = nextChar();
            }

            // Closing tag: the name runs to '>', so "</p>" gives tagName "p" with current left on
            // '>'.
            if (current == '/') {
                state = stateCloseTag;
                current = nextChar();
                tagName = readWord(62);
            } else if (current == '?' || current == '!') {
                do {
                    current = nextChar();
                    if (state == stateEnd) break;
                } while (current != '>');

                // The recursive call's token code is what this call returns, since it is left in
                // the state field.
                nextToken();
            } else {
                state = stateOpenTag;

                tagName = readWord(32);
                String attributeName = null;
                String attributeValue = null;

                // Each pass starts on a space before a name=value pair; e.g. <img src="a.png" w=5>
                // stores src as a.png and w as 5 and ends with current on '>'.
                while (current == ' ') {
                    current = nextChar();
                    attributeName = readWord(61);
                    // peekChar looks past the '=' on which readWord(61) stopped; for a quoted
                    // value both '=' and the quote are consumed, the value ends at either quote
                    // kind or '>', and one more nextChar steps past the closing quote.
                    if (peekChar() == '\'') {
                        current = nextChar();
                        current = nextChar();
                        attributeValue = readUntil(39, 34);
                        current = nextChar();
                    } else if (peekChar() == '\"') {
                        current = nextChar();
                        current = nextChar();
                        attributeValue = readUntil(39, 34);
                        current = nextChar();
                    } else {
                        // Unquoted value: step over '=' and read until a space, a double quote or
                        // '>'.
                        current = nextChar();
                        attributeValue = readUntil(32, 34);
                    }

                    // A repeated attribute name keeps its last value.
                    attributes.put(attributeName, attributeValue);
                }

                // Ending on '/' (as in <br/>) leaves inTag set so the next call turns the '>' into
                // stateCloseTag; otherwise current is on '>' and the tag is finished.
                if (current != '/') {
                    inTag = false;
                }
            }
        }

        return state;
    }

    public final String getTagName() {
        return tagName;
    }

    /**
     * Looks up a value stored by the latest open tag; the table is cleared whenever text or a new
     * tag starts, and a missing name gives null.
     */
    public final String getAttribute(final String name) {
        if (null == attributes) {
            return null;
        }

        return (String) attributes.get(name);
    }

    /**
     * Reads text until the end character; '%' escapes the next character and
     * '\\' copies it literally.
     */
    private String readUntil(final int endChar, final int endChar2) {
        char preChar = 0;
        StringBuffer sb = new StringBuffer("");
        // Two modes: the text case (60, 60) ends only at endChar, and a '%' right before it keeps
        // it as content; with endChar2 of 34 (attribute values) endChar, a double quote or '>'
        // ends the run.
        if (endChar2 != 34) {
            do {
                if (state == stateEnd) break;
                if (current == endChar && !(current == endChar && preChar == '%')) {
                    break;
                }

                // A backslash copies the next character as is, but a backslash before '<' ends the
                // run with current on that '<'.
                if (current == '\\') {
                    current = nextChar();
                    if (current == '<') {
                        break;
                    }

                    sb.append((char) current);
                } else if (current == '%') {
                    // A held '%' is written out only before an ordinary character; e.g. "a%<b<"
                    // reads "a<b" and stops on the second '<', while "5%x" stays "5%x".
                    if (preChar == '%') {
                        sb.append((char) current);
                    }
                } else if (current == '<') {
                    if (preChar == '%') {
                        sb.append((char) current);
                    }
                } else {
                    if (preChar == '%') {
                        sb.append(preChar);
                    }

                    sb.append((char) current);
                }

                preChar = (char) current;
                current = nextChar();
            } while (true);
        } else {
            do {
                if (state == stateEnd) break;
                if (current == endChar || current == endChar2 || current == '>') {
                    return sb.toString();
                }

                if (current == '\\') {
                    current = nextChar();
                    if (current == '<') {
                        break;
                    }

                    sb.append((char) current);
                } else if (current == '%') {
                    if (preChar == '%') {
                        sb.append((char) current);
                    }
                } else if (current == '<') {
                    if (preChar == '%') {
                        sb.append((char) current);
                    }
                } else {
                    if (preChar == '%') {
                        sb.append(preChar);
                    }

                    sb.append((char) current);
                }

                preChar = (char) current;
                current = nextChar();
            } while (true);
        }

        return sb.toString();
    }

    /**
     * The current character is taken first unless the input has ended. Reading stops at the end of
     * input or at endChar, '>' (62) or '/' (47), with current left on that stop character.
     */
    private String readWord(final int endChar) {
        StringBuffer sb = new StringBuffer("");
        do {
            if (state == stateEnd) break;
            sb.append((char) current);
        } while ((current = nextChar()) != endChar && current != 62 && current != 47);

        return sb.toString();
    }

}
