/*
 * Supplies the Huffman-code and checksum helpers of a Deflate encoder. buildLengths turns symbol
 * counts into code lengths, and assignCodes turns those lengths into canonical codes. reverseBits
 * then flips each code so its first bit is bit 0, and buildFixedTables fills the fixed
 * literal/length and distance codes in the same form. The lengthBase and distanceBase tables,
 * searched by findIndex, map a length or distance to its code and extra bits, and crc32 keeps a
 * running CRC-32 over byte ranges using a table the caller owns.
 */
package unnamed;

public final class DeflateUtil {
	/**
	 * Flat (extra bits, base) pairs: pair k sits at indexes 2k and 2k+1, and the bases rise, which
	 * findIndex depends on.
	 */
	public static final int[] lengthBase = {
		    // 长度码的 (额外位数, 基础长度) 对
		    0, 3, 0, 4, 0, 5, 0, 6, 0, 7, 0, 8, 0, 9, 0, 10,
		    1, 11, 1, 13, 1, 15, 1, 17,
		                     2, 19, 2, 23, 2, 27, 2, 31,
		                     3, 35, 3, 43, 3, 51, 3, 59,
		                     4, 67, 4, 83, 4, 99, 4, 115,
		                     5, 131, 5, 163, 5, 195, 5, 227,
		                     0, 258 };

	    /**
	     * Same pair layout for distances, with bases rising from 1 to 24577.
	     */
	    public static final int[] distanceBase = {
		    // 距离码的 (额外位数, 基础距离) 对
		    0, 1, 0, 2, 0, 3, 0, 4, 1, 5, 1, 7, 2, 9, 2, 13,
		                     3, 17, 3, 25, 4, 33, 4, 49,
		                     5, 65, 5, 97, 6, 129, 6, 193,
		                     7, 257, 7, 385, 8, 513, 8, 769,
		                     9, 1025, 9, 1537, 10, 2049, 10, 3073,
		                     11, 4097, 11, 6145, 12, 8193, 12, 12289,
		                     13, 16385, 13, 24577
	};

	    /**
         * 在 base 里找下标
         */
        public static final int findIndex(int[] base, int val) {
            int index = 0;
            // Stops at the first pair whose base exceeds val and returns the pair before it; for
            // lengthBase and val 12, pair 9 has base 13, so pair 8 (1 extra bit, base 11) is
            // returned and the extra value is 1.
            for (; index < base.length >> 1; index++) {
                if (val < base[(index << 1) + 1])
                    break;
            }
            // Gives -1 when val is below the first base, and the last pair when val reaches every
            // base.
            return (index - 1);
        }

	public static final void assignCodes(int[] golist, byte[] codeLens) {
		// count ends as the longest length plus one, the size of the per-length arrays; no length
		// may be negative.
		int count = 0;
		for (int i = 0; i < codeLens.length; i++) {
			count = count > codeLens[i] ? count : codeLens[i];
		}
		count++;

		short[] bl_count = new short[count];
		for (int i = 0; i < codeLens.length; i++) {
			bl_count[codeLens[i]]++;
		}

		int last_code = 0;
		int[] next_code = new int[count];
		// Unused symbols (length 0) must not take code space.
		bl_count[0] = 0;
		for (int i = 1; i < count; i++) {
			// First code of each length: lengths {2,1,3,3} give next_code 0, 2 and 6 for lengths
			// 1, 2 and 3.
			last_code = (last_code + bl_count[i - 1]) << 1;
			next_code[i] = last_code;
		}

		// Equal-length symbols take consecutive codes in symbol order, so the example gives codes
		// 2, 0, 6, 7; entries of length 0 keep their old value, and codeLens must be at least as
		// long as golist.
		for (int i = 0; i < golist.length; i++) {
			byte c;
			if ((c = codeLens[i]) != 0) {
				golist[i] = next_code[c];
				next_code[c]++;
			}
		}
	}

	public static final void reverseBits(int[] golist, byte[] codeLens) {
		for (int i = 0; i < golist.length; i++) {
			int last_code = golist[i];
			int new_code = 0;

			// Bit j is moved in and the result shifted left, and the extra shift is undone after
			// the loop: code 6 (110) of length 3 becomes 3 (011). A length of 0 yields 0.
			for (int j = 0; j < codeLens[i]; j++) {
				new_code |= last_code >>> j & 1;
				new_code <<= 1;
			}
			new_code = new_code >>> 1;
			golist[i] = new_code;
		}
	}

	public static final void buildFixedTables(int[] goTris, byte[] codeLens, int[] goDists, byte[] distlens) {
		// Fixed codes: 0–143 take 8 bits from 0x30, 144–255 take 9 bits from 0x190, 256–279 take 7
		// bits from 0, and 280–285 take 8 bits from 0xC0; goTris and codeLens need at least 286
		// entries.
		for (int i = 0; i <= 143; i++) {
			goTris[i] = (0x00000030) + i;
			codeLens[i] = 8;
		}
		for (int i = 144; i <= 255; i++) {
			goTris[i] = (0x00000190) + i - 144;
			codeLens[i] = 9;
		}
		for (int i = 256; i <= 279; i++) {
			goTris[i] = (0x00000000) + i - 256;
			codeLens[i] = 7;
		}
		for (int i = 280; i < 286; i++) {
			goTris[i] = (0x000000C0) + i - 280;
			codeLens[i] = 8;
		}
		reverseBits(goTris, codeLens); // little endian

		// Every distance code is 5 bits long and equals its index.
		for (int i = 0; i < goDists.length; i++) {
			goDists[i] = i;
			distlens[i] = (byte) 5;
		}
		reverseBits(goDists, distlens); // little endian
	}

	public static final void buildLengths(int[] count, byte[] goLens, int max) {
		// cost holds each live node's total count, with MAX_VALUE marking unused or merged nodes;
		// path holds the group id of each symbol, starting as the symbol itself. goLens must start
		// at zero because lengths are only incremented, and count needs at least two entries.
		int[] cost = new int[count.length];
		int[] path = new int[count.length];
		for (short i = 0; i < count.length; i++) {

			if (count[i] != 0) {
				cost[i] = count[i];
			} else {
				cost[i] = Integer.MAX_VALUE;
			}
			path[i] = i;
		}

		while (true) {
			int m1, m2;
			// m1 ends as the cheapest node and m2 as the second cheapest.
			if (cost[0] < cost[1]) {
				m1 = 0;
				m2 = 1;
			} else {
				m1 = 1;
				m2 = 0;
			}

			for (int i = 2; i < count.length; i++) {
				if (cost[i] < cost[m1]) {
					m2 = m1;
					m1 = i;
				} else if (cost[i] < cost[m2]) {
					m2 = i;
				}
			}

			// Fewer than two live nodes remain, so the tree is complete.
			if (cost[m2] == Integer.MAX_VALUE) {
				break;
			}

			// m2 folds into m1 and every symbol in either group sinks one level; counts {5,1,1}
			// merge symbols 1 and 2 first, then 0, giving lengths {1,2,2}.
			cost[m1] += cost[m2];
			int old = path[m2];
			cost[m2] = Integer.MAX_VALUE;

			for (int i = 0; i < count.length; i++) {
				if (path[i] == old) {
					path[i] = path[m1];
					goLens[i]++;
				} else if (path[i] == path[m1]) {
					goLens[i]++;
				}
			}
		}

		// The remaining steps reshape any lengths above max.
		int nTooLong = 0;
		for (int i = 0; i < goLens.length; i++) {
			if (goLens[i] > max)
				nTooLong++;
		}
		if (nTooLong == 0)
			return; // nothing need to optimiz

		short[] too_long = new short[nTooLong];
		int ti = 0;

		for (short i = 0; i < goLens.length; i++) {
			if (goLens[i] > max) {
				too_long[ti++] = i;
			}
		}

		int under = 0;
		for (int i = 0; i < goLens.length; i++) {
			if (goLens[i] == 0)
				continue; // unsed code
			if (goLens[under] > goLens[i]) {
				under = i;
			}
		}

		// Each round lengthens the longest code below max by one bit and gives the longest
		// over-long code that same length, while an equally long over-long code is shortened by
		// one; ti counts the over-long codes still left.
		while (ti != 0) {
			int under1 = under;
			for (int i = 0; i < goLens.length; i++) {
				if (goLens[i] < max && goLens[under1] < goLens[i]) {
					under1 = i;
				}
			}
			// expand under1
			int over = 0;
			int simpleOver = 0;
			for (int i = 0; i < too_long.length; i++) {
				if (goLens[too_long[i]] > goLens[over]) {
					over = too_long[i];
				} else if (goLens[too_long[i]] == goLens[over]) {
					simpleOver = too_long[i];
				}
			}

			// 另外一个分支
			goLens[under1]++;
			goLens[over] = goLens[under1];
			// 降级
			goLens[simpleOver]--;
			ti--;
			if (goLens[simpleOver] == max) {
				ti--;
				continue;
			}

		}
	}

	public static final int crc32(int[] crcMap, int crc, byte[] buf, int offset, int len) {
		// The table is filled on the first call, detected by entry 2 still being zero; crcMap must
		// hold 256 entries, and the same array should be passed on every call.
		if (crcMap[2] == 0) {
			int c;
			int[] crcMap2 = crcMap;

			for (int n = 0; n < 256; n++) {
				c = n;

				for (int k = 0; k < 8; k++) {
					if ((c & 1) == 1) {
						c = 0xedb88320 ^ (c >>> 1);
					} else {
						c = c >>> 1;
					}
				}
				crcMap2[n] = c;
			}
		}

		// Pre- and post-inversion let a returned value be passed back in as crc to continue over
		// further bytes; start with 0.
		int c = crc ^ 0xFFFFFFFF;
		for (int i = 0; i < len; i++) {
			c = crcMap[(c ^ buf[i + offset]) & 0xFF] ^ (c >>> 8);
		}
		crc = c ^ 0xFFFFFFFF;
		return crc;
	}
}
