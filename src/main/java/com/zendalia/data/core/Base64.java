package com.zendalia.data.core;

import java.io.UnsupportedEncodingException;

/**
 * Base64编解码，编码时每76个字符插入一个换行
 */
public final class Base64 {

	/** The equal sign. */
	private final static byte EQUALS_SIGN = (byte) '=';

	/** The 64 valid Base64 values. */
	private final static byte[] ALPHABET = { (byte) 'A', (byte) 'B', (byte) 'C', (byte) 'D', (byte) 'E', (byte) 'F', (byte) 'G', (byte) 'H', (byte) 'I', (byte) 'J', (byte) 'K', (byte) 'L', (byte) 'M', (byte) 'N', (byte) 'O',
	        (byte) 'P', (byte) 'Q', (byte) 'R', (byte) 'S', (byte) 'T', (byte) 'U', (byte) 'V', (byte) 'W', (byte) 'X', (byte) 'Y', (byte) 'Z', (byte) 'a', (byte) 'b', (byte) 'c', (byte) 'd', (byte) 'e', (byte) 'f',
	        (byte) 'g', (byte) 'h', (byte) 'i', (byte) 'j', (byte) 'k', (byte) 'l', (byte) 'm', (byte) 'n', (byte) 'o', (byte) 'p', (byte) 'q', (byte) 'r', (byte) 's', (byte) 't', (byte) 'u', (byte) 'v', (byte) 'w',
	        (byte) 'x', (byte) 'y', (byte) 'z', (byte) '0', (byte) '1', (byte) '2', (byte) '3', (byte) '4', (byte) '5', (byte) '6', (byte) '7', (byte) '8', (byte) '9', (byte) '+', (byte) '/' };

	private Base64() {
	}

	/**
	 * Encodes a byte array into Base64 notation. Does not GZip-compress data.
	 * 
	 * @param source
	 *            The data to convert
	 * @param charsetName
	 *            charset of the returned string, or null for the default charset
	 * @return The data in Base64-encoded form
	 * @throws NullPointerException
	 *             if source array is <tt>null</tt>
	 */
	public static String encode(byte[] source, String charsetName) throws UnsupportedEncodingException {
		// Lots of bit-bashing below
		int len2 = (source.length * 4) / 3;
		byte[] result = new byte[len2 + (len2 / 76 + 3)];
		int len43 = source.length - source.length % 3;
		int outOffset = 0;
		int lineLength = 0;

		for (int i = 0; i < len43; i += 3) {
			int inBuff = ((source[i] & 0xff) << 8 | source[i + 1] & 0xff) << 8 | source[i + 2] & 0xff;

			result[outOffset] = ALPHABET[inBuff >> 18 & 0x3f];
			result[outOffset + 1] = ALPHABET[inBuff >> 12 & 0x3f];
			result[outOffset + 2] = ALPHABET[inBuff >> 6 & 0x3f];
			result[outOffset + 3] = ALPHABET[inBuff & 0x3f];
			outOffset += 4;
			if ((outOffset - lineLength) % 76 == 0 && outOffset != 0) {// 每行76个\n
				result[outOffset] = '\n';
				lineLength++;
				outOffset++;
			}
		}

		switch (source.length % 3) {
		case 2: // 2 left
			int inBuff = (source[len43] & 0xff) << 16 | (source[len43 + 1] & 0xff) << 8;
			result[outOffset] = ALPHABET[inBuff >> 18 & 0x3f];
			result[outOffset + 1] = ALPHABET[inBuff >> 12 & 0x3f];
			result[outOffset + 2] = ALPHABET[inBuff >> 6 & 0x3f];
			result[outOffset + 3] = EQUALS_SIGN;
			outOffset += 4;
			break;
		case 1: // 1 left:
			inBuff = (source[len43] & 0xff) << 16;
			result[outOffset] = ALPHABET[inBuff >> 18 & 0x3f];
			result[outOffset + 1] = ALPHABET[inBuff >> 12 & 0x3f];
			result[outOffset + 2] = EQUALS_SIGN;
			result[outOffset + 3] = EQUALS_SIGN;
			outOffset += 4;
			break;
		default:
			break;
		}

		if (charsetName != null) {
			return new String(result, 0, outOffset, charsetName);
		}

		return new String(result, 0, outOffset);
	}

	/**
	 * Encodes a byte array into Base64 notation using the default charset.
	 * 
	 * @param source
	 *            The data to convert
	 * @return The data in Base64-encoded form
	 * @throws NullPointerException
	 *             if source array is <tt>null</tt>
	 */
	public static String encode(byte[] source) throws UnsupportedEncodingException {
		return encode(source, null);
	}

	/**
	 * Decodes Base64 data, ignoring whitespace. Returns null on an invalid character.
	 */
	public static byte[] decode(byte[] data) {
		return decode(data, data.length);
	}

	public static byte[] decode(byte[] input, int inputSize) {
		int outputSize = inputSize / 4 * 3;

		if (outputSize == 0) {
			return new byte[0];
		}
		byte[] result = new byte[outputSize];

		int outBuffPosn = 0;

		// Try to determine # significant bytes, stripping trailing whitespace and equal signs
		outputSize = inputSize;
		int paddingCount = 0;
		while (true) {
			byte last = input[outputSize - 1];
			if (last == '\n' || last == '\r' || last == ' ' || last == '\t') {
				--outputSize;
			} else if (last == EQUALS_SIGN) {
				++paddingCount;
				--outputSize;
			} else {
				break;
			}
		}

		int outBuffer = 0;
		int inputCount = 0;
		for (int i = 0; i < outputSize; i++) {
			byte sixBit = input[i];
			if (sixBit == '\n' || sixBit == '\r' || sixBit == ' ' || sixBit == '\t') {
				continue;
			}

			if (sixBit >= 'A' && sixBit <= 'Z') {
				sixBit -= 'A';
			} else if (sixBit >= 'a' && sixBit <= 'z') {
				sixBit -= 'a';
				sixBit += 26;
			} else if (sixBit >= '0' && sixBit <= '9') {
				sixBit -= '0';
				sixBit += 52;
			} else if (sixBit == '+') {
				sixBit = 62;
			} else if (sixBit == '/') {
				sixBit = 63;
			} else {
				return null; // Error
			}

			outBuffer = outBuffer << 6 | sixBit;

			if (inputCount % 4 == 3) {
				result[outBuffPosn++] = (byte) (outBuffer >> 16 & 0xff);
				result[outBuffPosn++] = (byte) (outBuffer >> 8 & 0xff);
				result[outBuffPosn++] = (byte) (outBuffer & 0xff);
			}
			inputCount++;
		}

		// Strip off chars at end
		if (paddingCount > 0) {
			int last6bitsChar = outBuffer << 6 * paddingCount;

			result[outBuffPosn++] = (byte) (last6bitsChar >> 16 & 0xff);
			if (paddingCount == 1) {
				result[outBuffPosn++] = (byte) (last6bitsChar >> 8 & 0xff);
			}
		}

		byte[] arrayResult = new byte[outBuffPosn];
		System.arraycopy(result, 0, arrayResult, 0, outBuffPosn);

		return arrayResult;
	}
}
