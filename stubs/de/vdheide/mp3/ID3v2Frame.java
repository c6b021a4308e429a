package de.vdheide.mp3;

/**
 * Stand-in for one ID3v2 frame read by ID3v2: the frame's data after its 10-byte header.
 */
public class ID3v2Frame {

    private final byte[] content;

    ID3v2Frame(byte[] content) {
        this.content = content;
    }

    public byte[] getContent() {
        return content;
    }
}
