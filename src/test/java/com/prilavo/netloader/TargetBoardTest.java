/*
 * Builds TargetBoard from three id numbers and checks the name it shows and the PicDeviceInfo it
 * returns. The expected names read the first number as the board and the other two as the hardware
 * version, with the last number in two digits, so (2, 1) gives V2.01. An unknown board id gives
 * "Unknow" as both board and chip name, and no device info.
 */
package com.prilavo.netloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.prilavo.picprog.dev.PicDeviceInfo;

import org.junit.Test;

/**
 * TargetBoard maps the bootloader's hardware id bytes to a board name and a shipped device file.
 */
public class TargetBoardTest {

	@Test
	public void sbc65ecRevision3Asm40IsAPic18f6722() {
		TargetBoard board = new TargetBoard(1, 3, 40);
		assertEquals("SBC65EC, Hardware V3.40 (PIC18F6722)", board.getFullNameRevAsm());
		PicDeviceInfo info = board.getDeviceInfo();
		// 0x20000 bytes of program memory, with the EEPROM range starting at 0xF00000 and holding
		// 1024 bytes.
		assertEquals(0x20000, info.getProgramMemorySize());
		assertEquals(0xF00000, info.getEepromAdrRange().min);
		assertEquals(1024, info.getEepromSize());
	}

	@Test
	public void hardwareIdsMapToTheirDevices() {
		assertEquals("SBC65EC, Hardware V2.01 (PIC18F6621)", new TargetBoard(1, 2, 1).getFullNameRevAsm());
		assertEquals(0x10000, new TargetBoard(1, 2, 1).getDeviceInfo().getProgramMemorySize());
		assertEquals("SBC65EC, Hardware V2.12 (PIC18F6627)", new TargetBoard(1, 2, 12).getFullNameRevAsm());
		assertEquals(0x18000, new TargetBoard(1, 9, 5).getDeviceInfo().getProgramMemorySize());
		assertEquals("SBC68EC, Hardware V3.20 (PIC18F6680)", new TargetBoard(2, 3, 20).getFullNameRevAsm());
		assertEquals("pic18f6680", new TargetBoard(2, 7, 7).getDeviceInfo().getName());
		TargetBoard boardUnknown = new TargetBoard(9, 1, 1);
		// Board id 9 is not mapped, so the name falls back and getDeviceInfo returns null.
		assertEquals("Unknow, Hardware V1.01 (Unknow)", boardUnknown.getFullNameRevAsm());
		assertNull(boardUnknown.getDeviceInfo());
	}
}
