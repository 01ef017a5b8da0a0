/*
 * Encodes bytes into standard Base64 text with '=' padding, three input bytes to four output
 * characters, using a 64-character alphabet built once in a static block. A second static block
 * builds the reverse table from characters to 6-bit values out of that same alphabet, so it relies
 * on the first block having run before it, which Java's top-to-bottom static initialisation order
 * ensures.
 */
package unnamed;

/**
 * 在需要更高性能的场合，请使用三方库
 */
public final class Base64 {

    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * Index order is A-Z (0-25), a-z (26-51), 0-9 (52-61), then '+' and '/', so each 6-bit value
     * 0-63 picks its character by direct indexing.
     */
    private static char[] ALPHABET;
    static {

        /*
         * 构建ALPHABET
         */
        ALPHABET = new char[64];

        // A-Z
        int i = 0;
        for (char ch = 'A'; ch <= 'Z'; ch++) {

            ALPHABET[i++] = ch;
        }

        // a-z
        for (char ch = 'a'; ch <= 'z'; ch++) {

            ALPHABET[i++] = ch;
        }

        // 0-9
        for (char ch = '0'; ch <= '9'; ch++) {

            ALPHABET[i++] = ch;
        }

        // 62
        ALPHABET[i++] = '+';

        // 63
        ALPHABET[i++] = '/';
    }

    /*
     * 构建DECODE_TABLE 建立ｂａｓｅ６４解密词汇表
     */
    // Translates a Base64 character to its value 0-63, or -1 if not in the alphabet
    private static byte[] DECODE_TABLE = new byte[128];

    static {
        for (int i = 0; i < DECODE_TABLE.length; i++) {
            DECODE_TABLE[i] = -1;
        }

        // Any character outside the 64 listed keeps the -1 set just above.
        for (int i = 0; i < 64; i++) {
            DECODE_TABLE[ALPHABET[i]] = (byte) i;
        }
    }

    /*
     * 标准的ｂａｓｅ６４编码算法
     */
    public static char[] encode(byte[] input) {

        int slen = input.length;
        // One byte gives (4+2)/3 = 2 real characters, two bytes give (8+2)/3 = 3, and three bytes
        // give 4, so no padding is needed.
        int olen = (slen * 4 + 2) / 3; // 不含填充字符的编码长度
        
        // The output is always rounded up to a whole group of four: with one byte, (1+2)/3*4 = 4
        // slots, of which 2 are real and 2 are '='.
        char[] output = new char[(slen + 2) / 3 * 4];

        // 每次处理3个字节, 输出4个字符
        int ioffset = 0;
        int ooffset = 0;
        int b64A, b64B, b64C;

        while (ioffset < slen) {

            // The mask turns a negative byte into 0-255, so the shifts below never copy in sign
            // bits; missing trailing bytes count as 0.
            b64A = input[ioffset++] & 0xff;

            if (ioffset < slen) {
                b64B = input[ioffset++] & 0xff;
            } else {
                b64B = 0;
            }

            if (ioffset < slen) {
                b64C = input[ioffset++] & 0xff;
            } else {
                b64C = 0;
            }

            int out0 = b64A >>> 2;
            // Splits the 24 bits A|B|C into four 6-bit values: out1 is the low 2 bits of A
            // followed by the high 4 bits of B.
            int out1 = (b64A & 3) << 4 | b64B >>> 4;
            int out2 = (b64B & 0xf) << 2 | b64C >>> 6;
            int out3 = b64C & 0x3f;

            char buffer1 = ALPHABET[out0];
            output[ooffset++] = buffer1;

            buffer1 = ALPHABET[out1];
            output[ooffset++] = buffer1;

            // The comparison uses the position in the whole output, but only the last group can
            // reach olen, so padding appears only at the end.
            buffer1 = (ooffset < olen) ? ALPHABET[out2] : '=';
            output[ooffset++] = buffer1;

            buffer1 = (ooffset < olen) ? ALPHABET[out3] : '=';
            output[ooffset++] = buffer1;

        }

        return output;
    }

}
