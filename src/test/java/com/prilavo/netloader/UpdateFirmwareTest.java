package com.prilavo.netloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prilavo.BoardStandIn;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;

/**
 * Firmware upgrade through UpdateFirmware as PaneFirmware runs it, against the board stand-in.
 */
public class UpdateFirmwareTest {

	/**
	 * Builds one HEX line: count, address high and low byte, type and data, then a checksum that
	 * is the two's complement of the byte sum; record(0, 1, {}) sums to 1 and gives ":00000001FF".
	 */
	static String record(int iAdr, int iType, int[] aiData) {
		int[] ai = new int[aiData.length + 4];
		ai[0] = aiData.length; ai[1] = (iAdr >> 8) & 0xFF; ai[2] = iAdr & 0xFF; ai[3] = iType;
		System.arraycopy(aiData, 0, ai, 4, aiData.length);
		StringBuffer strbuf = new StringBuffer(":");
		int iSum = 0;
		for (int i = 0; i < ai.length; i++) { strbuf.append(String.format("%02X", ai[i])); iSum += ai[i]; }
		return strbuf.append(String.format("%02X", (-iSum) & 0xFF)).append('\n').toString();
	}

	static File writeHex(String strContents) throws Exception {
		File f = File.createTempFile("firmware", ".hex");
		FileWriter fw = new FileWriter(f);
		fw.write(strContents);
		fw.close();
		return f;
	}

	@Test
	public void upgradeProgramsFlashAndEepromOnlyWhenAsked() throws Exception {
		File folderBoard = BoardStandIn.start();
		int[] aiCode = new int[300];
		for (int i = 0; i < aiCode.length; i++) aiCode[i] = (i * 7) & 0xFF;
		// Type 4 records set the upper address bits: 0x0000 for the code at 0x800, then 0x00F0, so
		// record 0x10 lands at 0xF00010 in the EEPROM range; type 1 ends the file.
		File fileHex = writeHex(record(0, 4, new int[] {0, 0})
				+ hexData(0x800, aiCode) + record(0, 4, new int[] {0, 0xF0}) + record(0x10, 0, new int[] {9, 8, 7})
				+ record(0, 1, new int[0]));

		final ArrayList listMsgs = new ArrayList();
		UpdateFirmware uf = new UpdateFirmware("127.0.0.1", 54211, 65536);
		uf.addUpdateFirmwareListener(new UpdateFirmwareListener() {
			public void firmwareUpdated() { }
			public void progressMessage(String str) { listMsgs.add(str); }
			public void progressMessageSameLine(String str) { }
			public boolean cancelCheck() { return false; }
		});

		assertEquals(0, uf.connect());
		assertTrue(listMsgs.contains("Found: SBC65EC, Hardware V3.40 (PIC18F6722)"));
		assertTrue(listMsgs.contains("Bootloader V2.5"));
		assertTrue(uf.eraseFlash());
		// Third argument false: the EEPROM image is removed before exit and must still be absent
		// afterwards.
		assertEquals(0, uf.program(fileHex, true, false));
		assertTrue(listMsgs.contains("Target successfully programmed!"));
		new File(folderBoard, "eeprom.bin").delete();
		assertEquals(0, uf.exitBootloaderMode());

		byte[] aby = Files.readAllBytes(new File(folderBoard, "program.bin").toPath());
		// The test expects program.bin to end four bytes after the 300 code bytes, filled with
		// 0xFF.
		assertEquals(0x800 + 304, aby.length);
		for (int i = 0; i < 300; i++) assertEquals("byte " + i, (byte) aiCode[i], aby[0x800 + i]);
		assertEquals((byte) 0xFF, aby[0x800 + 300]);
		assertFalse(new File(folderBoard, "eeprom.bin").exists());

		assertEquals(0, uf.connect());
		// Third argument true, so the three bytes at EEPROM offset 0x10 must reach eeprom.bin.
		assertEquals(0, uf.program(fileHex, true, true));
		assertEquals(0, uf.exitBootloaderMode());
		byte[] abyEe = Files.readAllBytes(new File(folderBoard, "eeprom.bin").toPath());
		assertArrayEquals(new byte[] {9, 8, 7}, java.util.Arrays.copyOfRange(abyEe, 0x10, 0x13));
	}

	/**
	 * Splits the data into records of at most 16 bytes with rising addresses; 300 bytes give 19
	 * records, the last with 12 bytes.
	 */
	static String hexData(int iAdr, int[] ai) {
		StringBuffer strbuf = new StringBuffer();
		for (int i = 0; i < ai.length; i += 16) {
			int[] aiLine = java.util.Arrays.copyOfRange(ai, i, Math.min(i + 16, ai.length));
			strbuf.append(record(iAdr + i, 0, aiLine));
		}
		return strbuf.toString();
	}

	@Test
	public void programRefusesABadHexFile() throws Exception {
		BoardStandIn.start();
		UpdateFirmware uf = new UpdateFirmware("127.0.0.1", 54211, 65536);
		assertEquals(0, uf.connect());
		// The bytes sum to 0xAE, so the checksum would be 0x52; FF fails and program returns -1.
		assertEquals(-1, uf.program(writeHex(":0400000011223344FF\n"), true, false));
	}

	@Test
	public void eraseRejectsIllegalRanges() {
		UpdateFirmware uf = new UpdateFirmware("127.0.0.1", 54211, 65536);
		// No connect comes first; each call is expected to return -1, and eraseFlash to fail.
		assertEquals(-1, uf.erase(0x4000, 0));
		assertEquals(-1, uf.erase(0x4000, 257));
		assertEquals(-1, uf.erase(0xFFC0, 2));
		assertFalse(uf.eraseFlash());
	}

	@Test
	public void connectFailsForABoardWithoutDeviceInfo() throws Exception {
		//A bootloader that echoes the ID request, so it answers hardware id 0 0 0
		final java.net.DatagramSocket socket = new java.net.DatagramSocket(0);
		// Receives one packet, sends it back unchanged to its sender and ends; exceptions,
		// including the one from closing the socket, are ignored.
		new Thread() {
			public void run() {
				try {
					java.net.DatagramPacket packet = new java.net.DatagramPacket(new byte[256], 256);
					socket.receive(packet);
					socket.send(new java.net.DatagramPacket(packet.getData(), 256, packet.getSocketAddress()));
				} catch (Exception e) { }
			}
		}.start();
		UpdateFirmware uf = new UpdateFirmware("127.0.0.1", socket.getLocalPort(), 65536);
		// Echoed ids give no device info, so connect is expected to return -1.
		assertEquals(-1, uf.connect());
		socket.close();
	}
}
