// Stand-in for the TV portal's streams (the operator's CDN, which can't be had here): the server
// makes a Matroska stream itself, fetching none: two audio tracks (English and Dutch, a tone each,
// 16-bit PCM that needs no decoder) and Dutch subtitles, one cluster a second, with cues to seek by.
package standin;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

final class PortalStream {
    static final int SAMPLE_RATE = 8000;

    private PortalStream() {
    }

    /** A stream of the given length in seconds. */
    static byte[] matroska(int seconds) {
        byte[] info = element(0x1549A966, concat(
                uint(0x2AD7B1, 1_000_000),
                element(0x4489, ByteBuffer.allocate(8).putDouble(seconds * 1000.0).array()),
                element(0x4D80, ascii("standin")),
                element(0x5741, ascii("standin"))));
        byte[] tracks = element(0x1654AE6B, concat(audioTrack(1, "eng", 1), audioTrack(2, "dut", 0),
                element(0xAE, concat(uint(0xD7, 3), uint(0x73C5, 3), uint(0x83, 17), uint(0x88, 0), element(0x86, ascii("S_TEXT/UTF8")),
                        element(0x22B59C, ascii("dut"))))));
        byte[][] clusters = new byte[seconds][];
        for (int s = 0; s < seconds; s++) {
            byte[] blocks = concat(uint(0xE7, s * 1000L), simpleBlock(1, tone(440, s)), simpleBlock(2, tone(660, s)));
            if (s % 5 == 0) {
                // a subtitle every five seconds, shown for two
                byte[] block = concat(new byte[]{(byte) 0x83, 0, 0, 0}, ("Ondertitel " + (s / 5 + 1)).getBytes(StandardCharsets.UTF_8));
                blocks = concat(blocks, element(0xA0, concat(element(0xA1, block), uint(0x9B, 2000))));
            }
            clusters[s] = element(0x1F43B675, blocks);
        }
        // cue positions are relative to the segment's data; each is written in eight bytes, so the
        // cues' size is known before the positions are
        int cuesSize = cues(new long[seconds]).length;
        long[] positions = new long[seconds];
        long position = info.length + tracks.length + cuesSize;
        for (int s = 0; s < seconds; s++) {
            positions[s] = position;
            position += clusters[s].length;
        }
        byte[] segment = element(0x18538067, concat(info, tracks, cues(positions), concat(clusters)));
        byte[] header = element(0x1A45DFA3, concat(uint(0x4286, 1), uint(0x42F7, 1), uint(0x42F2, 4), uint(0x42F3, 8),
                element(0x4282, ascii("matroska")), uint(0x4287, 4), uint(0x4285, 2)));
        return concat(header, segment);
    }

    /** An audio track; only the default one (flagDefault 1) is played unless another is chosen. */
    private static byte[] audioTrack(int number, String language, int flagDefault) {
        return element(0xAE, concat(uint(0xD7, number), uint(0x73C5, number), uint(0x83, 2), uint(0x88, flagDefault), element(0x86, ascii("A_PCM/INT/LIT")),
                element(0x22B59C, ascii(language)),
                element(0xE1, concat(element(0xB5, ByteBuffer.allocate(8).putDouble(SAMPLE_RATE).array()), uint(0x9F, 1), uint(0x6264, 16)))));
    }

    private static byte[] cues(long[] positions) {
        byte[][] points = new byte[positions.length][];
        for (int s = 0; s < positions.length; s++) {
            byte[] position = ByteBuffer.allocate(8).putLong(positions[s]).array();
            points[s] = element(0xBB, concat(uint(0xB3, s * 1000L), element(0xB7, concat(uint(0xF7, 1), element(0xF1, position)))));
        }
        return element(0x1C53BB6B, concat(points));
    }

    /** One second of a sine tone, mono 16-bit little-endian. */
    private static byte[] tone(int hertz, int second) {
        ByteBuffer samples = ByteBuffer.allocate(SAMPLE_RATE * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < SAMPLE_RATE; i++) {
            samples.putShort((short) (8000 * Math.sin(2 * Math.PI * hertz * (second * SAMPLE_RATE + i) / SAMPLE_RATE)));
        }
        return samples.array();
    }

    private static byte[] simpleBlock(int track, byte[] data) {
        return element(0xA3, concat(new byte[]{(byte) (0x80 | track), 0, 0, (byte) 0x80}, data));
    }

    private static byte[] uint(int id, long value) {
        int length = 1;
        while (length < 8 && (value >>> (8 * length)) != 0) length++;
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) data[i] = (byte) (value >>> (8 * (length - 1 - i)));
        return element(id, data);
    }

    /** An EBML element: its id, its size in eight bytes, its data. */
    private static byte[] element(int id, byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int shift = 24; shift >= 0; shift -= 8) {
            if ((id >>> shift) != 0) out.write(id >>> shift);
        }
        out.write(0x01);
        for (int shift = 48; shift >= 0; shift -= 8) out.write((int) ((long) data.length >>> shift));
        out.writeBytes(data);
        return out.toByteArray();
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) out.writeBytes(part);
        return out.toByteArray();
    }
}
