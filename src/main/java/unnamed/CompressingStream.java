package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Gzip output. The data is buffered and compressed on close: each block of up to huffmanWindow
 * bytes is coded as LZ77 matches (found through IntShortMap, reaching back at most plainWindow
 * bytes) with dynamic Huffman codes built by DeflateUtil.
 */
public final class CompressingStream extends OutputStream {

    /** The order in which the code length code lengths are sent. */
    private static final int[] ORDER = {16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15};

    private final OutputStream out;
    private final ByteArrayOutputStream buffer;
    private final int plainWindow;
    private final int huffmanWindow;
    private int bitBuf;
    private int bitCount;

    /**
     * type 1 is gzip, the only type there is. A window above 32768 throws
     * IllegalArgumentException.
     */
    public CompressingStream(OutputStream out, int bufferSize, int type, int plainWindow, int huffmanWindow) {
        if (plainWindow > 32768 || huffmanWindow > 32768) {
            throw new IllegalArgumentException("window > 32768");
        }
        this.out = out;
        this.buffer = new ByteArrayOutputStream(bufferSize);
        this.plainWindow = plainWindow;
        this.huffmanWindow = huffmanWindow;
    }

    public void write(int b) {
        buffer.write(b);
    }

    /** Compresses what was written, writes the gzip stream and closes the underlying stream. */
    public void close() throws IOException {
        byte[] data = buffer.toByteArray();
        out.write(new byte[] {0x1f, (byte) 0x8b, 8, 0, 0, 0, 0, 0, 0, (byte) 0xff});
        int start = 0;
        do {
            int end = Math.min(start + huffmanWindow, data.length);
            writeBlock(data, start, end, end == data.length);
            start = end;
        } while (start < data.length);
        if (bitCount > 0) {
            out.write(bitBuf);
        }
        int crc = DeflateUtil.crc32(new int[256], 0, data, 0, data.length);
        for (int i = 0; i < 8; i++) {
            out.write((i < 4 ? crc : data.length) >>> (i % 4 * 8));
        }
        out.close();
    }

    private void writeBlock(byte[] data, int start, int end, boolean last) throws IOException {
        // LZ77: lens[t] is a match length (0 for a literal), vals[t] the distance or the byte.
        int[] lens = new int[end - start];
        int[] vals = new int[end - start];
        int tokens = 0;
        IntShortMap map = new IntShortMap(end - start);
        for (int i = start; i < end;) {
            int bestLen = 0;
            int bestDist = 0;
            ListNode node = i + 2 < end ? map.get(key(data, i)) : null;
            for (int c = node == null ? -1 : node.count - 1; c >= 0 && c >= node.count - 32; c--) {
                int p = start + node.data[c];
                if (i - p > plainWindow) {
                    break;
                }
                int l = 0;
                while (l < 258 && i + l < end && data[p + l] == data[i + l]) {
                    l++;
                }
                if (l > bestLen) {
                    bestLen = l;
                    bestDist = i - p;
                }
            }
            lens[tokens] = bestLen;
            vals[tokens++] = bestLen > 0 ? bestDist : data[i] & 0xFF;
            for (int k = Math.max(bestLen, 1); k > 0; k--, i++) {
                if (i + 2 < end) {
                    map.put(key(data, i), (short) (i - start));
                }
            }
        }

        int[] litFreq = new int[286];
        int[] distFreq = new int[30];
        for (int t = 0; t < tokens; t++) {
            if (lens[t] == 0) {
                litFreq[vals[t]]++;
            } else {
                litFreq[257 + DeflateUtil.findIndex(DeflateUtil.lengthBase, lens[t])]++;
                distFreq[DeflateUtil.findIndex(DeflateUtil.distanceBase, vals[t])]++;
            }
        }
        litFreq[256]++;
        byte[] litLens = lengths(litFreq, 15);
        byte[] distLens = lengths(distFreq, 15);
        int hlit = 286;
        while (litLens[hlit - 1] == 0) {
            hlit--;
        }
        int hdist = 30;
        while (hdist > 1 && distLens[hdist - 1] == 0) {
            hdist--;
        }

        // The code lengths of both codes, run-length coded with symbols 16, 17 and 18.
        byte[] all = new byte[hlit + hdist];
        System.arraycopy(litLens, 0, all, 0, hlit);
        System.arraycopy(distLens, 0, all, hlit, hdist);
        int[] clSyms = new int[all.length];
        int[] clExtra = new int[all.length];
        int[] clFreq = new int[19];
        int m = 0;
        for (int i = 0, prev = -1; i < all.length; m++) {
            int v = all[i];
            int run = 1;
            while (i + run < all.length && all[i + run] == v && run < (v == 0 ? 138 : 6)) {
                run++;
            }
            if (run >= 3 && (v == 0 || v == prev)) {
                clSyms[m] = v != 0 ? 16 : run >= 11 ? 18 : 17;
                clExtra[m] = run - (clSyms[m] == 18 ? 11 : 3);
            } else {
                clSyms[m] = v;
                run = 1;
            }
            clFreq[clSyms[m]]++;
            prev = v;
            i += run;
        }
        byte[] clLens = lengths(clFreq, 7);
        int hclen = 19;
        while (hclen > 4 && clLens[ORDER[hclen - 1]] == 0) {
            hclen--;
        }

        writeBits(last ? 1 : 0, 1);
        writeBits(2, 2);
        writeBits(hlit - 257, 5);
        writeBits(hdist - 1, 5);
        writeBits(hclen - 4, 4);
        for (int i = 0; i < hclen; i++) {
            writeBits(clLens[ORDER[i]], 3);
        }
        int[] clCodes = codes(clLens);
        for (int i = 0; i < m; i++) {
            writeBits(clCodes[clSyms[i]], clLens[clSyms[i]]);
            if (clSyms[i] >= 16) {
                writeBits(clExtra[i], clSyms[i] == 16 ? 2 : clSyms[i] == 17 ? 3 : 7);
            }
        }
        int[] litCodes = codes(litLens);
        int[] distCodes = codes(distLens);
        for (int t = 0; t < tokens; t++) {
            if (lens[t] == 0) {
                writeBits(litCodes[vals[t]], litLens[vals[t]]);
            } else {
                int k = DeflateUtil.findIndex(DeflateUtil.lengthBase, lens[t]);
                writeBits(litCodes[257 + k], litLens[257 + k]);
                writeBits(lens[t] - DeflateUtil.lengthBase[2 * k + 1], DeflateUtil.lengthBase[2 * k]);
                int d = DeflateUtil.findIndex(DeflateUtil.distanceBase, vals[t]);
                writeBits(distCodes[d], distLens[d]);
                writeBits(vals[t] - DeflateUtil.distanceBase[2 * d + 1], DeflateUtil.distanceBase[2 * d]);
            }
        }
        writeBits(litCodes[256], litLens[256]);
    }

    /** Huffman code lengths of at most max bits; at least two symbols get a code. */
    private static byte[] lengths(int[] freq, int max) {
        int used = 0;
        for (int i = 0; i < freq.length; i++) {
            used += freq[i] > 0 ? 1 : 0;
        }
        for (int i = 0; used < 2; i++) {
            if (freq[i] == 0) {
                freq[i] = 1;
                used++;
            }
        }
        byte[] lens = new byte[freq.length];
        DeflateUtil.buildLengths(freq, lens, max);
        return lens;
    }

    /** The codes for the lengths, bit-reversed for writing least significant bit first. */
    private static int[] codes(byte[] lens) {
        int[] codes = new int[lens.length];
        DeflateUtil.assignCodes(codes, lens);
        DeflateUtil.reverseBits(codes, lens);
        return codes;
    }

    private static int key(byte[] data, int i) {
        return (data[i] & 0xFF) << 16 | (data[i + 1] & 0xFF) << 8 | data[i + 2] & 0xFF;
    }

    private void writeBits(int value, int n) throws IOException {
        bitBuf |= value << bitCount;
        bitCount += n;
        while (bitCount >= 8) {
            out.write(bitBuf);
            bitBuf >>>= 8;
            bitCount -= 8;
        }
    }
}
