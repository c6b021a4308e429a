package de.vdheide.mp3;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ID3v2 tag reader that DictatesID3ParserStreamed uses. It reads the ID3v2 tag
 * at the start of a stream: the header "ID3", version, flags and syncsafe size, then ID3v2.3
 * frames (4-character id, 4-byte big-endian size, 2 flag bytes, data) until padding or the end.
 */
public class ID3v2 {

    private boolean tag = false;
    private final Map<String, List<ID3v2Frame>> frames = new HashMap<String, List<ID3v2Frame>>();

    public ID3v2(InputStream input) throws IOException {
        DataInputStream data = new DataInputStream(input);
        byte[] header = new byte[10];
        data.readFully(header);
        if (header[0] != 'I' || header[1] != 'D' || header[2] != '3') {
            return;
        }
        tag = true;
        int size = (header[6] & 0x7f) << 21 | (header[7] & 0x7f) << 14 | (header[8] & 0x7f) << 7 | (header[9] & 0x7f);
        byte[] body = new byte[size];
        data.readFully(body);
        ByteBuffer buffer = ByteBuffer.wrap(body);
        // a zero byte where an id should start is padding
        while (buffer.remaining() >= 10 && body[buffer.position()] != 0) {
            byte[] id = new byte[4];
            buffer.get(id);
            byte[] content = new byte[buffer.getInt()];
            buffer.getShort();
            buffer.get(content);
            String name = new String(id, StandardCharsets.ISO_8859_1);
            if (!frames.containsKey(name)) {
                frames.put(name, new ArrayList<ID3v2Frame>());
            }
            frames.get(name).add(new ID3v2Frame(content));
        }
    }

    public boolean hasTag() {
        return tag;
    }

    /**
     * @return the frames with this id in tag order, or null where the tag has none.
     */
    public List<ID3v2Frame> getFrame(String id) {
        return frames.get(id);
    }
}
