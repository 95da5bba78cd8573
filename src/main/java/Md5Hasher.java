// MD5 digest of a string, returned as lowercase hex
public final class Md5Hasher
{
    /**
     * Lookup table for nibbles, giving lowercase output.
     */
    private String hexDigits = "0123456789abcdef";

    // Hex form of one 32-bit word, low byte first
    private String toHex(final int n) {
        String buf = "";
        for (int i = 0; i <= 3; ++i) {
            // For byte i the high nibble comes from bits i*8+4 and the low nibble from bits i*8,
            // so 0x12345678 yields "78563412".
            buf = new StringBuffer(String.valueOf(buf)).append(this.hexDigits.charAt(n >> (i << 3) + 4 & 0xF)).append(this.hexDigits.charAt(n >> (i << 3) & 0xF)).toString();
        }
        return buf;
    }
    
    /**
     * Adds the low 31 bits of each value and XORs both sign bits into the carry bit, which gives a
     * + b modulo 2^32.
     */
    private static int safeAdd(final int a, final int b) {
        return (a & Integer.MAX_VALUE) + (b & Integer.MAX_VALUE) ^ (a & Integer.MIN_VALUE) ^ (b & Integer.MIN_VALUE);
    }
    
    /**
     * Adds a, the round function value, the message word and the step constant, rotates the sum
     * left by s bits, then adds b.
     */
    private int transform(final int f, final int a, final int b, final int x, final int s, final int t) {
        final int sum = safeAdd(safeAdd(a, f), safeAdd(x, t));
        return safeAdd(sum << s | sum >>> 32 - s, b);
    }
    
    /**
     * Each bit of b chooses the matching bit of c when set, of d when clear.
     */
    private int roundF(final int a, final int b, final int c, final int d, final int x, final int s, final int t) {
        return this.transform(b & c | (~b & d), a, b, x, s, t);
    }
    
    /**
     * Each bit of d chooses the matching bit of b when set, of c when clear.
     */
    private int roundG(final int a, final int b, final int c, final int d, final int x, final int s, final int t) {
        return this.transform((b & d) | (c & ~d), a, b, x, s, t);
    }
    
    /**
     * Bitwise parity of the three values.
     */
    private int roundH(final int a, final int b, final int c, final int d, final int x, final int s, final int t) {
        return this.transform(b ^ c ^ d, a, b, x, s, t);
    }
    
    /**
     * c XOR (b OR NOT d), the fourth MD5 round function.
     */
    private int roundI(final int a, final int b, final int c, final int d, final int x, final int s, final int t) {
        return this.transform(c ^ (b | ~d), a, b, x, s, t);
    }
    
    public final String hash(final String s) {
        int i = 0;
        // Word count is 16 per 64-byte block, with room for the 0x80 byte and the 8-byte length;
        // e.g. 3 chars give 11 bytes and one block, 56 chars give 64 and two blocks.
        final int[] w = new int[(i = s.length() + 8) - (i & 0x3F) + 64 >> 6 << 4];
        for (i = 0; i < w.length; ++i) {
            w[i] = 0;
        }
        i = 0;
        while (i < s.length()) {
            // Character i goes into byte i % 4 of word i / 4, lowest byte first; e.g. index 5
            // lands in word 1 shifted 8 bits.
            w[i >> 2] |= s.charAt(i) << (i % 4 << 3);
            ++i;
        }
        // The padding byte 0x80 goes right after the last character.
        w[i >> 2] |= 128 << (i % 4 << 3);
        // Message length in bits fills the low half of the 64-bit length field; the last word
        // stays zero.
        w[w.length - 2] = s.length() << 3;
        int a;
        int b;
        int c;
        int d;
        int aa;
        int bb;
        int cc;
        int dd;
        // Starts from the standard MD5 initial state and handles one 16-word block per pass; after
        // each block the saved values are added back into a, b, c and d.
        for (a = 1732584193, b = -271733879, c = -1732584194, d = 271733878, i = 0; i < w.length; i += 16, a = safeAdd(a, aa), b = safeAdd(b, bb), c = safeAdd(c, cc), d = safeAdd(d, dd)) {
            // Saved so the block's result can be added to the state entering it.
            aa = a;
            bb = b;
            cc = c;
            dd = d;
            // Round one takes words 0 to 15 in order with rotations 7, 12, 17 and 22.
            a = this.roundF(a, b, c, d, w[i + 0], 7, -680876936);
            d = this.roundF(d, a, b, c, w[i + 1], 12, -389564586);
            c = this.roundF(c, d, a, b, w[i + 2], 17, 606105819);
            b = this.roundF(b, c, d, a, w[i + 3], 22, -1044525330);
            a = this.roundF(a, b, c, d, w[i + 4], 7, -176418897);
            d = this.roundF(d, a, b, c, w[i + 5], 12, 1200080426);
            c = this.roundF(c, d, a, b, w[i + 6], 17, -1473231341);
            b = this.roundF(b, c, d, a, w[i + 7], 22, -45705983);
            a = this.roundF(a, b, c, d, w[i + 8], 7, 1770035416);
            d = this.roundF(d, a, b, c, w[i + 9], 12, -1958414417);
            c = this.roundF(c, d, a, b, w[i + 10], 17, -42063);
            b = this.roundF(b, c, d, a, w[i + 11], 22, -1990404162);
            a = this.roundF(a, b, c, d, w[i + 12], 7, 1804603682);
            d = this.roundF(d, a, b, c, w[i + 13], 12, -40341101);
            c = this.roundF(c, d, a, b, w[i + 14], 17, -1502002290);
            b = this.roundF(b, c, d, a, w[i + 15], 22, 1236535329);
            // Round two starts at word 1 and steps by 5 modulo 16, rotating by 5, 9, 14 and 20.
            a = this.roundG(a, b, c, d, w[i + 1], 5, -165796510);
            d = this.roundG(d, a, b, c, w[i + 6], 9, -1069501632);
            c = this.roundG(c, d, a, b, w[i + 11], 14, 643717713);
            b = this.roundG(b, c, d, a, w[i + 0], 20, -373897302);
            a = this.roundG(a, b, c, d, w[i + 5], 5, -701558691);
            d = this.roundG(d, a, b, c, w[i + 10], 9, 38016083);
            c = this.roundG(c, d, a, b, w[i + 15], 14, -660478335);
            b = this.roundG(b, c, d, a, w[i + 4], 20, -405537848);
            a = this.roundG(a, b, c, d, w[i + 9], 5, 568446438);
            d = this.roundG(d, a, b, c, w[i + 14], 9, -1019803690);
            c = this.roundG(c, d, a, b, w[i + 3], 14, -187363961);
            b = this.roundG(b, c, d, a, w[i + 8], 20, 1163531501);
            a = this.roundG(a, b, c, d, w[i + 13], 5, -1444681467);
            d = this.roundG(d, a, b, c, w[i + 2], 9, -51403784);
            c = this.roundG(c, d, a, b, w[i + 7], 14, 1735328473);
            b = this.roundG(b, c, d, a, w[i + 12], 20, -1926607734);
            // Round three starts at word 5 and steps by 3 modulo 16, rotating by 4, 11, 16 and 23.
            a = this.roundH(a, b, c, d, w[i + 5], 4, -378558);
            d = this.roundH(d, a, b, c, w[i + 8], 11, -2022574463);
            c = this.roundH(c, d, a, b, w[i + 11], 16, 1839030562);
            b = this.roundH(b, c, d, a, w[i + 14], 23, -35309556);
            a = this.roundH(a, b, c, d, w[i + 1], 4, -1530992060);
            d = this.roundH(d, a, b, c, w[i + 4], 11, 1272893353);
            c = this.roundH(c, d, a, b, w[i + 7], 16, -155497632);
            b = this.roundH(b, c, d, a, w[i + 10], 23, -1094730640);
            a = this.roundH(a, b, c, d, w[i + 13], 4, 681279174);
            d = this.roundH(d, a, b, c, w[i + 0], 11, -358537222);
            c = this.roundH(c, d, a, b, w[i + 3], 16, -722521979);
            b = this.roundH(b, c, d, a, w[i + 6], 23, 76029189);
            a = this.roundH(a, b, c, d, w[i + 9], 4, -640364487);
            d = this.roundH(d, a, b, c, w[i + 12], 11, -421815835);
            c = this.roundH(c, d, a, b, w[i + 15], 16, 530742520);
            b = this.roundH(b, c, d, a, w[i + 2], 23, -995338651);
            // Round four starts at word 0 and steps by 7 modulo 16, rotating by 6, 10, 15 and 21.
            a = this.roundI(a, b, c, d, w[i + 0], 6, -198630844);
            d = this.roundI(d, a, b, c, w[i + 7], 10, 1126891415);
            c = this.roundI(c, d, a, b, w[i + 14], 15, -1416354905);
            b = this.roundI(b, c, d, a, w[i + 5], 21, -57434055);
            a = this.roundI(a, b, c, d, w[i + 12], 6, 1700485571);
            d = this.roundI(d, a, b, c, w[i + 3], 10, -1894986606);
            c = this.roundI(c, d, a, b, w[i + 10], 15, -1051523);
            b = this.roundI(b, c, d, a, w[i + 1], 21, -2054922799);
            a = this.roundI(a, b, c, d, w[i + 8], 6, 1873313359);
            d = this.roundI(d, a, b, c, w[i + 15], 10, -30611744);
            c = this.roundI(c, d, a, b, w[i + 6], 15, -1560198380);
            b = this.roundI(b, c, d, a, w[i + 13], 21, 1309151649);
            a = this.roundI(a, b, c, d, w[i + 4], 6, -145523070);
            d = this.roundI(d, a, b, c, w[i + 11], 10, -1120210379);
            c = this.roundI(c, d, a, b, w[i + 2], 15, 718787259);
            b = this.roundI(b, c, d, a, w[i + 9], 21, -343485551);
        }
        // Joins a, b, c, d, each with its low byte first, into 32 hex characters.
        return new StringBuffer(String.valueOf(new StringBuffer(String.valueOf(new StringBuffer(String.valueOf(this.toHex(a))).append(this.toHex(b)).toString())).append(this.toHex(c)).toString())).append(this.toHex(d)).toString();
    }
}
