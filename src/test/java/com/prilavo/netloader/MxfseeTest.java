/*
 * Builds a folder of three web files and a filelist.mxweb, loads the list with WebfilesProp and
 * writes an image with Mxfsee. It then parses the image byte by byte. The first test checks the
 * layout: a 5-byte header, an 18-byte entry per file, an end entry, then the file data in entry
 * order. Other tests round-trip store and load, and check the 16-bit length limit for fsys id 1.
 */
package com.prilavo.netloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

import org.junit.Test;

/**
 * Webpage image creation as PaneWebfiles joins WebfilesProp, Webfile and Mxfsee.
 */
public class MxfseeTest {

	static File makeFolder() throws Exception {
		File folder = Files.createTempDirectory("web").toFile();
		StringBuffer strbuf = new StringBuffer();
		for (int i = 0; i < 40; i++) strbuf.append("<p>Hello board</p>\n");
		Files.write(new File(folder, "index.htm").toPath(), strbuf.toString().getBytes());
		Files.write(new File(folder, "logo.gif").toPath(), new byte[] {1, 2, 3, 4, 5});
		Files.write(new File(folder, "style.css").toPath(), "p {}\n".getBytes());
		FileWriter fw = new FileWriter(new File(folder, "filelist.mxweb"));
		fw.write(";web files\nreserved_block = 64\nfsys_id = 1\noutfile = image.img\nfile = style.css\nfile = index.htm /c\nfile = logo.gif\n");
		fw.close();
		return folder;
	}

	/**
	 * Reads iBytes little-endian bytes from iPos, starting from the highest one and shifting left
	 * 8 each step, so {0x34, 0x12} gives 0x1234; & 0xFF stops negative bytes from sign-extending.
	 */
	static int le(byte[] aby, int iPos, int iBytes) {
		int iVal = 0;
		for (int i = iBytes - 1; i >= 0; i--) iVal = (iVal << 8) | (aby[iPos + i] & 0xFF);
		return iVal;
	}

	@Test
	public void imageFollowsTheMxfseeLayout() throws Exception {
		File folder = makeFolder();
		WebfilesProp prop = new WebfilesProp();
		prop.load(new File(folder, "filelist.mxweb"));
		assertEquals(Integer.valueOf(64), prop.getReservedBlock());
		assertTrue(((Webfile) prop.getFiles().get("index.htm")).isCompressed());

		File fileOut = new File(folder, prop.getOutFile());
		assertTrue(new Mxfsee(fileOut, folder.getPath()).createOutputFile(prop.getFiles(), 64, prop.getFsysId().intValue()));
		byte[] aby = Files.readAllBytes(fileOut.toPath());

		//Header: magic word, 16 bit lengths, version, 4 FAT entries
		assertArrayEquals(new byte[] {4, 2, 1, 4, 0}, Arrays.copyOf(aby, 5));
		// Expected order of the entries: names in upper case, with compressed index.htm stored as
		// INDEX.ZHT, and the end entry last.
		String[] astrNames = {"INDEX.ZHT", "LOGO.GIF", "STYLE.CSS", "ENDOFFAT.END"};
		// Addresses in the entries count the 64-byte reserved block, so the first file is at 64 +
		// 72 + 5 = 141, while in the file itself its data starts at 77.
		int iAddress = 64 + 4 * 18 + 5;
		int iData = 5 + 4 * 18;
		byte[][] aabyData = new byte[3][];
		for (int i = 0; i < 4; i++) {
			// Entry layout: one flag byte (0x80 only on the end entry), 12 padded name bytes, a
			// 3-byte address and a 2-byte length.
			int iEntry = 5 + i * 18;
			assertEquals(i == 3 ? (byte) 0x80 : 0, aby[iEntry]);
			assertEquals(astrNames[i], new String(aby, iEntry + 1, 12).trim());
			if (i == 3) break;
			assertEquals(iAddress, le(aby, iEntry + 13, 3));
			int iLength = le(aby, iEntry + 16, 2);
			aabyData[i] = Arrays.copyOfRange(aby, iData, iData + iLength);
			iAddress += iLength;
			iData += iLength;
		}
		// The data of the last file must end exactly at the end of the image.
		assertEquals(aby.length, iData);

		// The compressed entry is a gzip stream that must inflate back to the original index.htm.
		GZIPInputStream gzis = new GZIPInputStream(new ByteArrayInputStream(aabyData[0]));
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int c;
		while ((c = gzis.read()) != -1) baos.write(c);
		assertArrayEquals(Files.readAllBytes(new File(folder, "index.htm").toPath()), baos.toByteArray());
		assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, aabyData[1]);
		assertEquals("p {}\n", new String(aabyData[2]));
	}

	@Test
	public void storedFileListComesBackWithItsSelection() throws Exception {
		File folder = makeFolder();
		WebfilesProp prop = new WebfilesProp();
		prop.setReservedBlock(32);
		prop.setFsysId(2);
		prop.setOutFile("./out.img");
		HashMap map = new HashMap();
		Webfile wf = new Webfile(new File(folder, "index.htm"));
		wf.setCompressed(true);
		map.put("index.htm", wf);
		map.put("logo.gif", new Webfile(new File(folder, "logo.gif")));
		File fileList = new File(folder, "filelist.mxweb");
		assertTrue(prop.store(fileList, map));
		// Storing to a folder instead of a file is expected to fail.
		assertFalse(prop.store(folder, map));

		WebfilesProp propLoaded = new WebfilesProp();
		propLoaded.load(fileList);
		assertEquals(Integer.valueOf(32), propLoaded.getReservedBlock());
		assertEquals(Integer.valueOf(2), propLoaded.getFsysId());
		assertEquals("./out.img", propLoaded.getOutFile());
		assertEquals(2, propLoaded.getFiles().size());
		assertTrue(((Webfile) propLoaded.getFiles().get("index.htm")).isCompressed());
		assertFalse(((Webfile) propLoaded.getFiles().get("logo.gif")).isCompressed());
	}

	@Test
	public void imageFailsForAFileTooLongForSixteenBitLengths() throws Exception {
		File folder = makeFolder();
		// 0x10000 bytes is one more than a 16-bit length holds; fsys id 1 is expected to refuse it
		// and id 2 to accept it.
		Files.write(new File(folder, "big.bin").toPath(), new byte[0x10000]);
		HashMap map = new HashMap();
		map.put("big.bin", new Webfile(new File(folder, "big.bin")));
		assertFalse(new Mxfsee(new File(folder, "image.img"), folder.getPath()).createOutputFile(map, 64, 1));
		assertTrue(new Mxfsee(new File(folder, "image.img"), folder.getPath()).createOutputFile(map, 64, 2));
	}
}
