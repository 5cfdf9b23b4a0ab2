/*
 * Checks three buffer rules of NetloaderPacket: the 8-bit checksum, masking the offset to 24 bits,
 * and how far compareHdrAndData compares.
 */
package com.prilavo.netloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NetloaderPacketTest {

	@Test
	public void checksumMakesThePacketSumToZero() {
		NetloaderPacket pkt = new NetloaderPacket();
		pkt.setCommand(NetloaderPacket.CMD_WRITE_EEFLASH);
		pkt.setOffset(0xF00012);
		pkt.setDataLength(3);
		pkt.setData((byte) 0xFE, 0);
		pkt.setData((byte) 0x81, 2);
		pkt.calculate8BitChecksum();
		int iSum = 0;
		// Bytes are summed as signed values, but only the low 8 bits are compared, which equals
		// the unsigned sum mod 256.
		for (int i = 0; i < NetloaderPacket.length(); i++) iSum += pkt.getBuffer()[i];
		assertEquals(0, iSum & 0xFF);
		assertEquals(0, pkt.getBuffer()[7]);
	}

	@Test
	public void offsetKeepsTheLow24Bits() {
		NetloaderPacket pkt = new NetloaderPacket();
		pkt.setOffset(0xF000FF);
		assertEquals(0xF000FF, pkt.getOffset());
		// 0x12345678 loses its top byte and reads back as 0x345678.
		pkt.setOffset(0x12345678);
		assertEquals(0x345678, pkt.getOffset());
	}

	@Test
	public void compareChecksHeaderAndDataUpToTheLengthOrTheDataArea() {
		NetloaderPacket tx = new NetloaderPacket(), rx = new NetloaderPacket();
		tx.setDataLength(2);
		tx.setData((byte) 5, 1);
		System.arraycopy(tx.getBuffer(), 0, rx.getBuffer(), 0, 256);
		// With data length 2, index 2 lies outside the compared data, so this difference is
		// ignored; index 1 lies inside.
		rx.setData((byte) 9, 2);
		assertTrue(tx.compareHdrAndData(rx));
		rx.setData((byte) 9, 1);
		assertFalse(tx.compareHdrAndData(rx));

		//An erase of 256 blocks has 255 in its length byte
		tx.clear(); rx.clear();
		tx.setCommand(NetloaderPacket.CMD_ERASE_PROGMEM);
		tx.setDataLength(255);
		rx.setCommand(NetloaderPacket.CMD_ERASE_PROGMEM);
		rx.setDataLength(255);
		assertTrue(tx.compareHdrAndData(rx));
	}
}
