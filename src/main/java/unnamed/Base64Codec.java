package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * Standard Base64 with '+', '/' and '=' padding. encode never inserts line breaks.
 */
public final class Base64Codec {
	final private static String lineSeparator = System.getProperty("line.separator");
	private static char[] alphabet;
	private static byte[] decodeTable;
	
	static {
		alphabet = new char[64];
		
		int i = 0;
		for (char ch = 'A'; ch <= 'Z'; ++ch) alphabet[i++] = ch;
		for (char ch = 'a'; ch <= 'z'; ++ch) alphabet[i++] = ch;
		for (char ch = '0'; ch <= '9'; ++ch) alphabet[i++] = ch;
		alphabet[i++] = '+';
		alphabet[i++] = '/';

		// Fill in decoderOut table with alphabet.
		decodeTable = new byte[128];
		// Every ASCII code not in the alphabet maps to -1, so decodeChars can reject it. '=' maps
		// to -1 too.
		for (int j = 0; j < decodeTable.length; ++j) decodeTable[j] = -1;
		for (int j = 0; j < alphabet.length; j++) decodeTable[alphabet[j]] = (byte)j;
	}
	
	public static String encode(String input) throws UnsupportedEncodingException {
		// The text is turned into UTF-8 bytes first, and decode reads the result back as UTF-8, so
		// non-ASCII text survives a round trip.
		byte[] bytes = input.getBytes("UTF-8");
		return new String(encodeBytes(bytes, bytes.length));
	}
	
	/**
	 * Base64-encodes the given data.
	 *
	 * @param in an array containing the data bytes to be encoded.
	 * @param iLen number of bytes to process in <code>in</code>.
	 * @return A char array containing the Base64-encoded data.
	 */
	private static char[] encodeBytes(byte[] in, int iLen) {
		// Each 3 bytes of input yields 4 bytes of output.
		int oDataLen = (iLen * 4 + 2) / 3;
		
		// Output size:
		char[] out = new char[(iLen + 2) / 3 * 4];

		int iIndex = 0, oIndex = 0;
		// Example: for 4 input bytes, oDataLen is (16+2)/3 = 6 and out has (4+2)/3*4 = 8 chars, so
		// the last 2 chars are '='.
		for (int i = iIndex, iEnd = iIndex + iLen; i < iEnd;) {
			// Collect three bytes into i0, i1, i2.
			int b0 = in[i++] & 0xff;
			// Bytes missing from the last group count as zero. The chars they would feed become
			// '=' below.
			int b1 = i < iEnd ? in[i++] & 0xff : 0;
			int b2 = i < iEnd ? in[i++] & 0xff : 0;
			// Generate 4 6-bit output bytes.
			int o0 = b0 >>> 2;
			int o1 = (b0 & 3) << 4 | b1 >>> 4;
			int o2 = (b1 & 0xF) << 2 | b2 >>> 6;
			int o3 = b2 & 0x3F;
			// Encode into output quadruplet.
			out[oIndex++] = alphabet[o0];
			out[oIndex++] = alphabet[o1];
			// The array index is evaluated before oIndex++, so this writes the current slot and
			// compares that same position with oDataLen.
			out[oIndex] = oIndex++ < oDataLen ? alphabet[o2] : '=';
			out[oIndex] = oIndex++ < oDataLen ? alphabet[o3] : '=';
		}
		
		return out;
	}
	
	/**
	 * Byte sequences that are not valid UTF-8 become replacement characters instead of raising an
	 * error.
	 */
	public static String decode(String input) throws UnsupportedEncodingException {
		char[] arr = input.toCharArray();
		return new String(decodeChars(arr, arr.length), "UTF-8");
	}
	
	/**
	 * Decodes the given Base64 input array 
	 *
	 * @return An array containing the decoded data bytes.
	 * @throws IllegalArgumentException if the input is not valid Base64
	 *         encoded data.
	 */
	private static byte[] decodeChars(char[] in, int length) {
		// Input must be padded to a multiple of 4. Line breaks or spaces make it fail, either here
		// or as illegal characters.
		if (length % 4 != 0) throw new IllegalArgumentException("Length of Base64 encoded input string is not a multiple of 4.");
		
		while (length > 0 && in[length-1] == '=') --length;
		
		// Example: 8 chars ending in "==" leave 6 chars after stripping, so 6*3/4 = 4 output
		// bytes.
		int outDataLen = (length * 3) / 4;
		byte[] out = new byte[outDataLen];
		
		int iIndex = 0, oIndex = 0;
		for (int ip = iIndex, iEnd = iIndex + length; ip < iEnd;) {
			char i0 = in[ip++];
			char i1 = in[ip++];
			// A short last group is filled with 'A', which decodes to 0. Its extra bits are never
			// written because out is already full.
			char i2 = ip < iEnd ? in[ip++] : 'A';
			char i3 = ip < iEnd ? in[ip++] : 'A';
			
			// This check runs before indexing, so a char above 127 cannot index past decodeTable.
			if (i0 > 127 || i1 > 127 || i2 > 127 || i3 > 127)
				throw new IllegalArgumentException ("Illegal character in Base64 encoded data.");
			
			int b0 = decodeTable[i0];
			int b1 = decodeTable[i1];
			int b2 = decodeTable[i2];
			int b3 = decodeTable[i3];
			
			if (b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0) 
				throw new IllegalArgumentException ("Illegal character in Base64 encoded data.");
			
			int oval = (b0 << 2) | (b1 >>> 4);
			out[oIndex++] = (byte) oval;
			
			// These guards stop at outDataLen and drop the bits that came from padding.
			if (oIndex < out.length) {
				oval = ((b1 & 0xF) << 4) | (b2 >>> 2);
				out[oIndex++] = (byte) oval;
			}
			if (oIndex < out.length) {
				oval = ((b2 & 0x3) << 6) | b3;
				out[oIndex++] = (byte) oval;
			}
		}
		
		return out;
	}
}
