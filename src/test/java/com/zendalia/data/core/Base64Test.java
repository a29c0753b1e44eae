/*
 * Checks the project's Base64 against known short vectors, line wrapping of long output, and
 * rejection of bad input.
 */
package com.zendalia.data.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class Base64Test {

	@Test
	public void encodesAndDecodesKnownValues() throws Exception {
		String[][] pairs = { { "f", "Zg==" }, { "fo", "Zm8=" }, { "foo", "Zm9v" }, { "foobar", "Zm9vYmFy" } };
		for (String[] pair : pairs) {
			assertEquals(pair[1], Base64.encode(pair[0].getBytes("utf-8"), "utf-8"));
			assertEquals(pair[0], new String(Base64.decode(pair[1].getBytes("utf-8")), "utf-8"));
		}
	}

	@Test
	public void breaksLinesEvery76CharactersAndDecodesAcrossThem() throws Exception {
		// 57 bytes encode to exactly 76 characters, so 115 bytes fill two full lines. The one byte
		// left becomes a third line of 4 characters: 2 data characters and "==".
		byte[] data = new byte[57 * 2 + 1];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (i * 7);
		}
		String encoded = Base64.encode(data);
		String[] lines = encoded.split("\n");
		assertEquals(3, lines.length);
		assertEquals(76, lines[0].length());
		assertEquals(76, lines[1].length());
		// With the newlines removed, the output must match java.util.Base64's basic encoder.
		assertEquals(java.util.Base64.getEncoder().encodeToString(data), encoded.replace("\n", ""));
		assertArrayEquals(data, Base64.decode(encoded.getBytes()));
	}

	@Test
	public void invalidCharacterGivesNull() {
		// '*' is outside the Base64 alphabet, so decode returns null instead of throwing.
		assertNull(Base64.decode("Zm9*".getBytes()));
	}
}
