/*
 * Stand-in for sun.misc.BASE64Decoder, the JDK's internal Base64 decoder that is gone since Java 9.
 * Only the member the code calls: decodeBuffer(String) hands on to java.util.Base64's MIME decoder,
 * which, like the old class, skips line breaks; malformed input is an IOException, as it was.
 * Compiled into its own folder and put into the JDK with --patch-module jdk.unsupported=<folder>.
 */
package sun.misc;

import java.io.IOException;
import java.util.Base64;

public class BASE64Decoder {

	public byte[] decodeBuffer(String s) throws IOException {
		try {
			return Base64.getMimeDecoder().decode(s);
		} catch (IllegalArgumentException e) {
			throw new IOException(e.getMessage(), e);
		}
	}
}
