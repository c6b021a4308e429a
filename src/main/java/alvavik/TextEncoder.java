package alvavik;

import java.nio.charset.StandardCharsets;

/**
 * Converts between text and UCS-2 big-endian bytes, the order DictatesID3ParserStreamed puts the
 * USLT transcript into.
 */
public class TextEncoder {

    public static byte[] toByteArray(String text) {
        return text.getBytes(StandardCharsets.UTF_16BE);
    }

    public String toString(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_16BE);
    }
}
