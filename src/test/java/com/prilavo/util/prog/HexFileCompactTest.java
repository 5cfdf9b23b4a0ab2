/*
 * Runs small Intel HEX texts through HexFileCompact via temporary files. It checks that records
 * merge into contiguous blocks with extended addresses applied, and that malformed records or a
 * missing file throw IOException.
 */
package com.prilavo.util.prog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;

public class HexFileCompactTest {

	/**
	 * Writes the text to a new temporary file, since HexFileCompact is built from a File.
	 */
	static File hex(String str) throws IOException {
		File f = File.createTempFile("prog", ".hex");
		Files.write(f.toPath(), str.getBytes());
		return f;
	}

	@Test
	public void contiguousRecordsMergeAndExtendedAddressesApply() throws Exception {
		// Exactly two blocks are expected. The two out-of-order records form 0x10..0x13. The
		// segment base 0x1000 << 4 equals the earlier linear base 0x10000, so the two one-byte
		// records at offsets 0 and 1 stay adjacent in a second block.
		HexFileCompact hexFile = new HexFileCompact(hex(
				":020012000304E5\n" +                    //0x0012..0x0013, written before 0x0010
				":020010000102EB\n" +                    //0x0010..0x0011
				":020000040001F9\n" +                    //linear: 0x10000
				":01000000AA55\n" +
				":020000021000EC\n" +                    //segment: 0x10000 (0x1000 << 4)
				":01000100BB43\n" +
				":00000001FF\n" +
				":0100000099FF\n"));                      //after end of file, not read
		ArrayList list = hexFile.getListOfDataBlocks();
		assertEquals(2, list.size());
		HexFileCompact.DataBlock block = (HexFileCompact.DataBlock) list.get(0);
		assertEquals(0x10, block.getStartAddress());
		assertEquals(0x13, block.getEndAddress());
		assertEquals(3, block.getByte(0x12));
		assertEquals(1, block.getBuffer()[0]);
		block = (HexFileCompact.DataBlock) list.get(1);
		assertEquals(0x10000, block.getStartAddress());
		assertEquals(0x10001, block.getEndAddress());
		assertEquals((byte) 0xBB, block.getByte(0x10001));
	}

	@Test
	public void badFilesThrow() throws Exception {
		// In order, the bad lines are: a wrong checksum (0xEB would be right), no leading colon, a
		// record cut short, and a byte count of 3 that leaves no room for a checksum after the
		// data.
		String[] astrBad = {":0200100001020A\n", "0200100001020B\n", ":02001000010\n", ":0300100001029B\n"};
		for (int i = 0; i < astrBad.length; i++) {
			try {
				new HexFileCompact(hex(astrBad[i]));
				fail("accepted " + astrBad[i]);
			} catch (IOException e) {
				// Each error message must name the 1-based line on which parsing failed.
				assertTrue(e.getMessage(), e.getMessage().endsWith("line 1"));
			}
		}
		try {
			new HexFileCompact(new File("/no/such/file.hex"));
			fail("missing file accepted");
		} catch (IOException e) {
		}
	}
}
