package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * A hand-rolled text-wrapping utility class
 */
public final class TextWrapper {

	/**
	 * Construct a list of wrapped lines for the input text, given the font being
	 * used and the maximum line length.
	 * 
	 * @param inStr The input String.
	 * @param font The Font used to measure string lengths.
	 * @param maxLineLength The maximum length of each line.
	 * @return A List of wrapped lines (as Strings). Lines are split at any
	 *	      character.
	 */
	public static Vector wrapText(String inStr, Font font, int maxLineLength) {

		// Lines are measured one character at a time. When a line overflows, i is stepped back so
		// the overflowing character begins the next line. Empty input yields one empty line.
		final Vector vector = new Vector();

		int lineBegin = 0;
		String outStr = null;
		
		// The <= bound lets the final pass emit the last partial line.
		for (int i = 0; i <= inStr.length(); i++) {
			outStr = inStr.substring(lineBegin, i);
			int lineLength = font.stringWidth(outStr);
			
			if (lineLength > maxLineLength) {
				i--;
				// A character wider than the whole line gets a line of its own.
				if (i == lineBegin) i++;
				vector.addElement(inStr.substring(lineBegin, i));
				lineBegin = i;
			} else if (i == inStr.length()) {
				vector.addElement(outStr);
			}
		}
		return vector;
	}

}
