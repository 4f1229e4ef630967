/*
 * Converts UTF-8 bytes to UTF-16 char indexes and parses hex digits, with a few thin public
 * wrappers over okio types. scanCharIndex decodes one code point per step and counts how many
 * UTF-16 chars it needs. It returns early once the requested code point index is reached. It also
 * stops at malformed input or at disallowed control characters.
 */
package net.pelvevik.androidcolocator.ioutil;

import okio.Buffer;
import okio.ByteString;

public final class Utf8Hex {
    /**
     * Lowercase digits indexed by nibble value, 0 to 15.
     */
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static final char[] hexDigits() {
        return HEX_DIGITS;
    }

    /**
     * Copies byteCount bytes of the ByteString's backing array, starting at offset, into the
     * buffer.
     */
    public static final void drainTo(ByteString source, Buffer sink, int offset, int byteCount) {
        sink.write(source.internalArray$okio(), offset, byteCount);
    }

    public static final int utf8CharIndex(byte[] bytes, int targetCharIndex) {
        return scanCharIndex(bytes, targetCharIndex);
    }

    public static final int hexValue(char ch) {
        return parseHexDigit(ch);
    }

    /**
     * Walks the UTF-8 bytes and returns the number of UTF-16 chars that precede the given
     * code point index, or -1 if a malformed sequence or a control character other than
     * CR/LF is met before it.
     */
    private static final int scanCharIndex(byte[] bytes, int targetCharIndex) {
        int length = bytes.length;
        int pos = 0;
        int charCount = 0;
        int codePointCount = 0;
        outer:
        while (pos < length) {
            byte byte0 = bytes[pos];
            int nextCount;
            // A non-negative byte is a single-byte (ASCII) code point.
            if (byte0 >= 0) {
                nextCount = codePointCount + 1;
                // The target is checked before validity, so the character at the target index
                // itself is never tested.
                if (codePointCount == targetCharIndex) {
                    return charCount;
                }
                // Rejects 0 to 31 except LF (10) and CR (13), and also 127.
                if (byte0 != 10 && byte0 != 13 && (byte0 >= 0 && 31 >= byte0 || 127 <= byte0 && 159 >= byte0) || byte0 == 65533) {
                    return -1;
                }
                charCount += byte0 < 65536 ? 1 : 2;
                pos++;
                // Fast path over a run of single-byte characters
                while (true) {
                    codePointCount = nextCount;
                    // A negative byte starts a multi-byte sequence, so control goes back to the
                    // outer loop to decode it.
                    if (pos >= length || bytes[pos] < 0) {
                        continue outer;
                    }
                    byte next = bytes[pos];
                    nextCount = codePointCount + 1;
                    if (codePointCount == targetCharIndex) {
                        return charCount;
                    }
                    if (next != 10 && next != 13 && (next >= 0 && 31 >= next || 127 <= next && 159 >= next) || next == 65533) {
                        return -1;
                    }
                    charCount += next < 65536 ? 1 : 2;
                    pos++;
                }
            }
            // The lead byte has the pattern 110xxxxx; for example 0xC3 as a signed byte is -61,
            // and -61 >> 5 is -2.
            if (byte0 >> 5 == -2) {
                int lastIndex = pos + 1;
                if (length <= lastIndex) {
                    // For a truncated or malformed sequence, the result is charCount only when the
                    // target index is exactly here; otherwise it is -1.
                    return codePointCount == targetCharIndex ? charCount : -1;
                }
                byte byte1 = bytes[lastIndex];
                if ((byte1 & 0xc0) != 128) {
                    return codePointCount == targetCharIndex ? charCount : -1;
                }
                // XOR with 0xf80 cancels the sign extension and the marker bits; C3 A9 decodes to
                // 0xE9.
                int codePoint = byte1 ^ 0xf80 ^ byte0 << 6;
                // Overlong encoding: a value below 128 must not use two bytes.
                if (codePoint < 128) {
                    return codePointCount == targetCharIndex ? charCount : -1;
                }
                nextCount = codePointCount + 1;
                if (codePointCount == targetCharIndex) {
                    return charCount;
                }
                if (codePoint != 10 && codePoint != 13 && (codePoint >= 0 && 31 >= codePoint || 127 <= codePoint && 159 >= codePoint) || codePoint == 65533) {
                    return -1;
                }
                charCount += codePoint < 65536 ? 1 : 2;
                pos += 2;
            } else if (byte0 >> 4 == -2) {
                int lastIndex = pos + 2;
                if (length <= lastIndex) {
                    return codePointCount == targetCharIndex ? charCount : -1;
                }
                byte byte1 = bytes[pos + 1];
                if ((byte1 & 0xc0) != 128) {
                    return codePointCount == targetCharIndex ? charCount : -1;
                }
                byte byte2 = bytes[lastIndex];
                if ((byte2 & 0xc0) != 128) {
                    return codePointCount == targetCharIndex ? charCount : -1;
                }
                // E2 82 AC decodes to 0x20AC; the constant strips the sign-extended lead bits and
                // the marker bits.
                int codePoint = byte2 ^ 0xfffe1f80 ^ byte1 << 6 ^ byte0 << 12;
                // Overlong: three bytes are only valid for values of 2048 and above.
                if (codePoint < 2048) {
                    return codePointCount == targetCharIndex ? charCount : -1;
                }
                // Values 0xD800 to 0xDFFF are surrogates and are not allowed as encoded code
                // points.
                if (55296 <= codePoint && 57343 >= codePoint) {
                    return codePointCount == targetCharIndex ? charCount : -1;
                }
                nextCount = codePointCount + 1;
                if (codePointCount == targetCharIndex) {
                    return charCount;
                }
                if (codePoint != 10 && codePoint != 13 && (codePoint >= 0 && 31 >= codePoint || 127 <= codePoint && 159 >= codePoint) || codePoint == 65533) {
                    return -1;
                }
                charCount += codePoint < 65536 ? 1 : 2;
                pos += 3;
            } else {
                // Anything other than a 11110xxx lead byte, including a stray continuation byte,
                // is treated as malformed.
                if (byte0 >> 3 != -2) {
                    return codePointCount == targetCharIndex ? charCount : -1;
                }
                int lastIndex = pos + 3;
                if (length <= lastIndex) {
                    return codePointCount == targetCharIndex ? charCount : -1;
                }
                byte byte1 = bytes[pos + 1];
                if ((byte1 & 0xc0) != 128) {
                    return codePointCount == targetCharIndex ? charCount : -1;
                }
                byte byte2 = bytes[pos + 2];
                if ((byte2 & 0xc0) != 128) {
                    return codePointCount == targetCharIndex ? charCount : -1;
                }
                byte byte3 = bytes[lastIndex];
                if ((byte3 & 0xc0) != 128) {
                    return codePointCount == targetCharIndex ? charCount : -1;
                }
                // F0 9F 98 80 decodes to 0x1F600.
                int codePoint = byte3 ^ 0x381f80 ^ byte2 << 6 ^ byte1 << 12 ^ byte0 << 18;
                // Values above U+10FFFF lie outside Unicode.
                if (codePoint > 1114111) {
                    return codePointCount == targetCharIndex ? charCount : -1;
                }
                if (55296 <= codePoint && 57343 >= codePoint) {
                    return codePointCount == targetCharIndex ? charCount : -1;
                }
                // Overlong: four bytes are only valid for values of 0x10000 and above.
                if (codePoint < 65536) {
                    return codePointCount == targetCharIndex ? charCount : -1;
                }
                nextCount = codePointCount + 1;
                if (codePointCount == targetCharIndex) {
                    return charCount;
                }
                if (codePoint != 10 && codePoint != 13 && (codePoint >= 0 && 31 >= codePoint || 127 <= codePoint && 159 >= codePoint) || codePoint == 65533) {
                    return -1;
                }
                // Supplementary code points need a surrogate pair, so they count as 2 UTF-16
                // chars.
                charCount += codePoint < 65536 ? 1 : 2;
                pos += 4;
            }
            // The code point count advances only after a full sequence has been accepted.
            codePointCount = nextCount;
        }
        // If the target is past the end, the total UTF-16 length of the input is returned.
        return charCount;
    }

    /**
     * Accepts either case; for example 'c' gives 99 - 97 + 10 = 12.
     */
    private static final int parseHexDigit(char c) {
        if ('0' <= c && '9' >= c) {
            return c - 48;
        } else if ('a' <= c && 'f' >= c) {
            return c - 97 + 10;
        } else if ('A' <= c && 'F' >= c) {
            return c - 65 + 10;
        } else {
            // Any character outside 0-9, a-f and A-F fails here.
            throw new IllegalArgumentException("Unexpected hex digit: " + c);
        }
    }
}
