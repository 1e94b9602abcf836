/*
 * Decompresses a complete gzip byte array into a new array. gunzip parses the gzip header, reads
 * the expected output size from the trailer to size the output buffer, then decodes deflate blocks
 * (stored, fixed Huffman or dynamic Huffman) until one carries the final-block bit. All input is
 * read through one bit cursor held in static fields (inPos, bitBuf, bitCount), which readBits,
 * decodeSymbol and readCodeLengths all advance; this is why gunzip resets them first and is
 * synchronized. buildHuffman turns per-symbol code lengths into a flat int array tree that
 * decodeSymbol walks one bit at a time. Each failed check throws an IOException.
 */
package unnamed;

import java.io.IOException;

public final class GzipInflater {

	/**
	 * Extra-bit counts and base values for deflate length codes 257 to 285, indexed by symbol
	 * minus 257; symbol 266 is index 9, so base 13 plus one extra bit gives length 13 or 14.
	 */
	private static final int[] lengthExtraBits = {
			0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2,
			3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5, 0, 99, 99
	};
	private static final int[] lengthBase = {
			3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 15, 17, 19, 23, 27, 31,
			35, 43, 51, 59, 67, 83, 99, 115, 131, 163, 195, 227, 258, 0, 0
	};
	/**
	 * Distance codes 0 to 29 use these two tables the same way; code 4 is base 5 plus one extra
	 * bit, so distance 5 or 6.
	 */
	private static final int[] distExtraBits = {
			0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6,
			7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13
	};
	private static final int[] distBase = {
			1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97, 129, 193,
			257, 385, 513, 769, 1025, 1537, 2049, 3073, 4097, 6145, 8193, 12289, 16385, 24577
	};
	/**
	 * Order in which a dynamic block header lists the 3-bit lengths of the 19 code-length symbols.
	 */
	private static final int[] codeLengthOrder = {
			16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15
	};

	/**
	 * Index of the next unread input byte; bitBuf holds the current byte and bitCount how many of
	 * its bits (0 to 7) are used, where 0 means the next read loads a fresh byte.
	 */
	private static int inPos;
	private static int bitBuf;
	private static int bitCount;

	public static synchronized byte[] gunzip(byte[] data) throws IOException {
		bitCount = 0;
		bitBuf = 0;
		inPos = 0;

		// Fewer than 18 bytes cannot hold the 10-byte header plus the 8-byte trailer.
		if (data == null || data.length < 18) {
			throw new IOException("Invalid GZIP format");
		}

		// Parse gzip header
		if (readBits(data, 16) != 0x8b1f || readBits(data, 8) != 8) {
			throw new IOException("Invalid GZIP format");
		}
		// Bits come least significant first, so the two magic bytes read back as 0x8b1f and the
		// method byte must be 8; after these 32 bits bitCount is 0 again, so the header skips
		// below can move inPos directly.
		int flg = readBits(data, 8);
		inPos += 6; // skip MTIME(4), XFL(1), OS(1)

		if ((flg & 0x04) != 0) { // FEXTRA
			// FEXTRA starts with a little-endian 16-bit count of bytes to skip.
			int xlen = readBits(data, 16);
			inPos += xlen;
		}
		if ((flg & 0x08) != 0) { // FNAME
			// Name and comment are zero-terminated; the loop leaves inPos just past the
			// terminator.
			while (data[inPos++] != 0) {
			}
		}
		if ((flg & 0x10) != 0) { // FCOMMENT
			while (data[inPos++] != 0) {
			}
		}
		if ((flg & 0x02) != 0) { // FHCRC
			inPos += 2;
		}

		int headerEnd = inPos;
		// At least the 8-byte trailer must remain after the header.
		if (headerEnd < 0 || headerEnd > data.length - 8) {
			throw new IOException("Invalid GZIP format");
		}

		// Read original size from last 4 bytes (ISIZE)
		inPos = data.length - 4;
		int b0 = readBits(data, 8);
		int b1 = readBits(data, 8);
		int b2 = readBits(data, 8);
		int b3 = readBits(data, 8);
		// ISIZE is little-endian; a value of 2^31 or more turns negative here and is rejected
		// below, as is any size above 1032 times the bytes after the header.
		int origSize = b0 | (b1 << 8) | (b2 << 16) | (b3 << 24);

		// Deflate cannot expand data by more than 1032:1
		if (origSize < 0 || origSize > (long) (data.length - headerEnd) * 1032L) {
			throw new IOException("Invalid GZIP format");
		}

		// The whole output is allocated once from ISIZE, so every write below is checked against
		// out.length instead of growing the buffer.
		byte[] out = new byte[origSize];
		int outPos = 0;

		// The cursor goes back to the first deflate byte; bitCount is still 0 after the
		// byte-aligned trailer reads.
		inPos = headerEnd;

		// Decompress deflate blocks
		boolean lastBlock;
		do {
			lastBlock = readBits(data, 1) != 0;
			int blockType = readBits(data, 2);

			// For a stored block, zeroing bitCount drops the rest of the current byte so LEN
			// starts on a byte boundary; NLEN is read only to step past it.
			if (blockType == 0) {
				// Stored (uncompressed)
				bitCount = 0;
				int len = readBits(data, 16);
				readBits(data, 16); // nlen
				if (len > data.length - inPos || len > out.length - outPos) {
					throw new IOException("Invalid GZIP format");
				}
				System.arraycopy(data, inPos, out, outPos, len);
				inPos += len;
				outPos += len;
			} else {
				// Compressed block
				int[] litTree;
				int[] distTree;

				// A dynamic header gives the HLIT, HDIST and HCLEN counts, then the code-length
				// code that decodes the run-length-coded literal and distance lengths.
				if (blockType == 2) {
					// Dynamic Huffman
					int hlit = readBits(data, 5) + 257;
					int hdist = readBits(data, 5) + 1;
					int hclen = readBits(data, 4) + 4;

					byte[] codeLens = new byte[19];
					for (int i = 0; i < hclen; i++) {
						codeLens[codeLengthOrder[i]] = (byte) readBits(data, 3);
					}
					int[] clTree = buildHuffman(codeLens, 18);

					// Each tree is built over only its hlit or hdist symbols, matching the length
					// array just read.
					litTree = buildHuffman(readCodeLengths(data, clTree, hlit), hlit - 1);
					distTree = buildHuffman(readCodeLengths(data, clTree, hdist), hdist - 1);
				} else {
					// Fixed Huffman
					byte[] litLens = new byte[288];
					// Fixed code lengths from the deflate format: 8, 9, 7 and 8 bits over the
					// literal ranges, and 5 bits for all 32 distance codes.
					for (int i = 0; i < 144; i++) litLens[i] = 8;
					for (int i = 144; i < 256; i++) litLens[i] = 9;
					for (int i = 256; i < 280; i++) litLens[i] = 7;
					for (int i = 280; i < 288; i++) litLens[i] = 8;
					litTree = buildHuffman(litLens, 287);

					byte[] distLens = new byte[32];
					for (int i = 0; i < 32; i++) distLens[i] = 5;
					distTree = buildHuffman(distLens, 31);
				}

				int sym;
				// Symbols below 256 are literal bytes, 256 ends the block, and 257 and up start a
				// length/distance pair.
				while ((sym = decodeSymbol(data, litTree)) != 256) {
					if (sym > 256) {
						sym -= 257;
						if (sym >= 29) {
							throw new IOException("Invalid GZIP format");
						}
						int len = lengthBase[sym];
						int extra = lengthExtraBits[sym];
						if (extra > 0) len += readBits(data, extra);

						sym = decodeSymbol(data, distTree);
						if (sym >= 30) {
							throw new IOException("Invalid GZIP format");
						}
						int dist = distBase[sym];
						extra = distExtraBits[sym];
						if (extra > 0) dist += readBits(data, extra);

						// The distance may not reach before the start of output, and the length
						// may not overrun the ISIZE buffer.
						if (dist > outPos || len > out.length - outPos) {
							throw new IOException("Invalid GZIP format");
						}
						// Overlapping copies double the span each pass, because the bytes from
						// 'from' onward repeat with the original distance as period; dist 2, len 7
						// copies 2 bytes, then 4, then the last 1.
						int from = outPos - dist;
						// Copy handles overlapping by doubling
						while (dist < len) {
							System.arraycopy(out, from, out, outPos, dist);
							outPos += dist;
							len -= dist;
							dist <<= 1;
						}
						System.arraycopy(out, from, out, outPos, len);
						outPos += len;
					} else {
						if (outPos >= out.length) {
							throw new IOException("Invalid GZIP format");
						}
						out[outPos++] = (byte) sym;
					}
				}
			}
		} while (!lastBlock);

		return out;
	}

	/**
	 * Returns the next n bits, least significant first, by taking the unused high bits of bitBuf
	 * and ORing whole bytes above them; with bitCount 5 and n 6, 3 bits come from the old byte and
	 * 8 from the next, bitCount becomes 3, and the low 6 bits are returned.
	 */
	private static int readBits(byte[] data, int n) {
		int val;
		if (bitCount == 0) {
			bitBuf = data[inPos++] & 0xFF;
			val = bitBuf;
		} else {
			val = bitBuf >> bitCount;
		}

		int filled = 8 - bitCount;
		while (filled < n) {
			bitBuf = data[inPos++] & 0xFF;
			val |= bitBuf << filled;
			filled += 8;
		}

		bitCount = (bitCount + n) & 7;
		return val & ((1 << n) - 1);
	}

	/**
	 * From the root, an internal node keeps its 0-branch index in the high 16 bits and its
	 * 1-branch index in the low 16 bits; a leaf has the sign bit set, which ends the loop, and its
	 * low bits hold the symbol.
	 */
	private static int decodeSymbol(byte[] data, int[] tree) {
		int node = tree[0];
		while (node >= 0) {
			if (bitCount == 0) {
				bitBuf = data[inPos++] & 0xFF;
			}
			int bit = (bitBuf & (1 << bitCount)) != 0 ? 1 : 0;
			bitCount = (bitCount + 1) & 7;
			node = bit != 0 ? tree[node & 0xFFFF] : tree[node >> 16];

		}
		return node & 0xFFFF;
	}

	/**
	 * Expands code-length symbols into count lengths: 0 to 15 are lengths, 16 repeats the previous
	 * length 3 to 6 times, 17 writes 3 to 10 zeros and 18 writes 11 to 138 zeros, with runs cut
	 * off at count.
	 */
	private static byte[] readCodeLengths(byte[] data, int[] clTree, int count) {
		byte[] result = new byte[count];
		int idx = 0;
		int prevLen = 0;
		while (idx < count) {
			int val = decodeSymbol(data, clTree);
			if (val >= 16) {
				int len;
				switch (val) {
					case 16:
						len = 3 + readBits(data, 2);
						val = prevLen;
						break;
					case 17:
						len = 3 + readBits(data, 3);
						val = 0;
						break;
					default:
						len = 11 + readBits(data, 7);
						val = 0;
						break;
				}
				while (len-- > 0 && idx < count) result[idx++] = (byte) val;
			} else {
				result[idx++] = (byte) val;
			}
			// After a run, prevLen takes the repeated value, so a following 16 repeats that value.
			prevLen = val;
		}
		return result;
	}

	/**
	 * Builds a canonical Huffman tree: it counts codes per length, derives the first code of each
	 * length, then gives consecutive codes to symbols in index order and inserts each code most
	 * significant bit first.
	 */
	private static int[] buildHuffman(byte[] lengths, int maxSym) {
		int[] count = new int[17];
		for (int i = 0; i < lengths.length; i++) {
			count[lengths[i]]++;
		}
		// Zero-length symbols have no code, so they must not shift the starting codes.
		count[0] = 0;

		int[] nextCode = new int[17];
		int code = 0;
		for (int i = 1; i <= 16; i++) {
			// Lengths {2,1,3,3} give count[1]=1, count[2]=1, count[3]=2 and next codes 0, 2, 6, so
			// the symbols get codes 10, 0, 110 and 111.
			code = (code + count[i - 1]) << 1;
			nextCode[i] = code;
		}

		int[] tree = new int[maxSym * 2 + 16];
		// Node 0 is the root, so a child index of 0 means that branch has not been created yet.
		int freeNode = 1;

		for (int i = 0; i <= maxSym; i++) {
			int len = lengths[i];
			if (len == 0) continue;

			code = nextCode[len]++;
			int node = 0;
			for (int bit = len - 1; bit >= 0; bit--) {
				int b = code & (1 << bit);
				if (b == 0) {
					int l = tree[node] >> 16;
					if (l == 0) {
						tree[node] |= freeNode << 16;
						node = freeNode++;
					} else {
						node = l;
					}
				} else {
					int r = tree[node] & 0xFFFF;
					if (r == 0) {
						tree[node] |= freeNode;
						node = freeNode++;
					} else {
						node = r;
					}
				}
			}
			// The last node reached becomes a leaf; its negative value is what stops decodeSymbol.
			tree[node] = 0x80000000 | i;
		}
		return tree;
	}
}
