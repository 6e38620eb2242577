/*
 * Reads a whole InputStream one byte at a time into a growing buffer and decodes it as UTF-8.
 * getParam pulls key=value pairs out of ';'-separated text. Any failure is printed and yields
 * null.
 */
package unnamed;

import java.io.InputStream;

public final class StreamUtil {
	public static String readString(InputStream stream) {
		String result = null;

		try {
			result = new String(readBytes(stream), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Returns the text between key= and the next ';', or to the end. Example: "a=1;b=2" with key b
	 * gives "2", and a missing key gives null.
	 */
	public static String getParam(String source, String key) {
		String value = null;
		int start = 0;
		int end = 0;

		start = source.indexOf(key + "=");
		end = source.indexOf(";", start);

		if (start != -1) {
			if (end != -1) {
				value = source.substring(start + key.length() + 1, end);
			} else {
				value = source.substring(start + key.length() + 1);
			}
		}

		return value;
	}

	private static byte[] readBytes(InputStream stream) {
		byte[] result = null;

		try {
			int chunkIndex = 0;
			int bytesRead = 1;
			int bufIndex = 0;
			int totalRead = 0;
			byte[] chunk = new byte[1024];
			byte[] accumulated = null;
			byte[] previous = null;
			boolean done = false;

			while (!done) {
				chunkIndex++;
				bytesRead = 1;
				bufIndex = 0;

				// Each read asks for one byte, and a result of 0 or -1 ends the stream. That last
				// call still increments totalRead, hence the minus one below.
				while ((bytesRead > 0) && (bufIndex < 1024)) {
					bytesRead = stream.read(chunk, bufIndex, bytesRead);
					bufIndex++;
					totalRead++;
				}

				if (bytesRead <= 0) {
					result = new byte[totalRead - 1];

					if (totalRead <= 1024) {
						System.arraycopy(chunk, 0, result, 0, totalRead - 1);
					} else {
						System.arraycopy(accumulated, 0, result, 0,
								chunkIndex - 1 << 10);
						System.arraycopy(chunk, 0, result, chunkIndex - 1 << 10,
								bufIndex - 1);
					}

					done = true;
				} else {
					// Each full 1 KB chunk grows accumulated by 1 KB, copying the earlier chunks
					// first.
					accumulated = new byte[chunkIndex << 10];

					if (totalRead > 1024) {
						System.arraycopy(previous, 0, accumulated, 0,
								chunkIndex - 1 << 10);
					}

					System.arraycopy(chunk, 0, accumulated, chunkIndex - 1 << 10,
							1024);
					previous = accumulated;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
}
