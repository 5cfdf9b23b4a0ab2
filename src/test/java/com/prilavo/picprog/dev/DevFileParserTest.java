/*
 * Writes .dev text files into a temporary folder and converts them there to XML with
 * DevFileParser.parseFiles. It reads the results with dom4j to check element and attribute values.
 * The last test loads the converted folder with the Devices singleton and builds a DeviceModel for
 * PIC18F452. It loads a hex file into the model and checks reads, writes and the section-change
 * notices.
 */
package com.prilavo.picprog.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.junit.Test;

/**
 * Converting .dev files, loading them with Devices and reading a hex file into a DeviceModel.
 */
public class DevFileParserTest {

	/**
	 * astrFiles holds pairs of file name and contents, so its length must be even or the loop
	 * indexes past the end.
	 */
	static File convert(String[] astrFiles) throws Exception {
		File folder = Files.createTempDirectory("dev").toFile();
		for (int i = 0; i < astrFiles.length; i += 2) {
			Files.write(new File(folder, astrFiles[i]).toPath(), astrFiles[i + 1].getBytes());
		}
		new DevFileParser().parseFiles(folder, folder);
		return folder;
	}

	/**
	 * Reads the converted file <name>.xml; the names passed in are lower case even where the .dev
	 * files were not.
	 */
	static Element root(File folder, String strName) throws Exception {
		return new SAXReader().read(new File(folder, strName + ".xml")).getRootElement();
	}

	@Test
	public void programTypesFollowTheDeviceName() throws Exception {
		String strMem = "pgmmem (region=0x0-0x7ff)\n";
		String[] astrNames = {"pic16f628", "pic16f628a", "pic16f87", "pic16f877", "pic16f877a", "pic16c74",
				"pic18f452", "pic18f8722", "pic18f6621", "pic18f6680"};
		String[] astrTypes = {"16F62X", "16F6XXA", "16F87F88", "16F8XX", "16F87XA", "16C6XC7XC9X",
				"18FXX2_XX4", "18F8722FAM", "18FX525_X621", "18FXX80_XX85"};
		// Room for one name and contents pair per device, plus two pairs for files that must not
		// convert.
		String[] astrFiles = new String[astrNames.length * 2 + 4];
		for (int i = 0; i < astrNames.length; i++) {
			// Upper-case .DEV names check that the output names still come out in lower case.
			astrFiles[i * 2] = astrNames[i].toUpperCase() + ".DEV";
			astrFiles[i * 2 + 1] = strMem;
		}
		astrFiles[astrNames.length * 2] = "pic18c452.dev";
		astrFiles[astrNames.length * 2 + 1] = strMem;
		astrFiles[astrNames.length * 2 + 2] = "notapic.dev";
		astrFiles[astrNames.length * 2 + 3] = strMem;
		File folder = convert(astrFiles);
		for (int i = 0; i < astrNames.length; i++) {
			// Each device name is expected to give its own progtype, so pic16f877 and pic16f877a
			// differ.
			assertEquals(astrNames[i], astrTypes[i], root(folder, astrNames[i]).attributeValue("progtype"));
		}
		assertEquals("PIC16C", root(folder, "pic16c74").attributeValue("type"));
		// pic18c452 and notapic are expected to give no XML at all.
		assertFalse(new File(folder, "pic18c452.xml").exists());
		assertFalse(new File(folder, "notapic.xml").exists());
	}

	@Test
	public void pic16WordAddressesBecomeByteAddressesAndKeysMatchWhole() throws Exception {
		// PIC16 word addresses become byte addresses: program 0x0-0x1fff becomes 0x0-0x3fff and
		// config 0x2007 becomes 0x400e-0x400f; the 256 EEPROM words take 0x4200-0x43ff.
		File folder = convert(new String[] {"pic16f877.dev",
				"# comment\n" +
				"pgmmem (region=0x0-0x1fff)\n" +
				"cfgmem (region=0x2007-0x2007)\n" +
				"eedata (region=0x0-0xff)\n" +
				"vpp (range=12.750-13.250  dfltrange=13.000-13.250  nominal=13.000)\n" +
				"devid (region=0x2006-0x2006 idmask=0x3fe0 id=0x0460)\n" +
				"cfgbits (key=CONFIG addr=0x2007 unused=0x0)\n" +
				"  field (key=FOSC mask=0x3 desc=\"Oscillator type\")\n" +
				"    setting (req=0x3 value=0x3 desc=\"RC\")\n",
				"pic18f452.dev", "pgmmem (region=0x0-0x7fff)\needata (region=0x0-0xff)\n"});
		Element eleRoot = root(folder, "pic16f877");
		Element eleMem = eleRoot.element("memory");
		assertEquals("0x0", eleMem.element("program").attributeValue("min"));
		assertEquals("0x3fff", eleMem.element("program").attributeValue("max"));
		assertEquals("0x400e", eleMem.element("config").attributeValue("min"));
		assertEquals("0x400f", eleMem.element("config").attributeValue("max"));
		assertEquals("0x4200", eleMem.element("eeprom").attributeValue("min"));
		assertEquals("0x43ff", eleMem.element("eeprom").attributeValue("max"));
		assertEquals("0x0460", eleMem.element("devid").attributeValue("id"));
		assertEquals("0x3fe0", eleMem.element("devid").attributeValue("idmask"));
		Element eleVpp = eleRoot.element("voltages").element("vpp");
		// range gives min and max, and dfltrange gives defmin and defmax.
		assertEquals("12.750-13.250", eleVpp.attributeValue("min") + "-" + eleVpp.attributeValue("max"));
		assertEquals("13.000-13.250", eleVpp.attributeValue("defmin") + "-" + eleVpp.attributeValue("defmax"));
		assertEquals("13.000", eleVpp.attributeValue("nominal"));
		Element eleBits = eleRoot.element("config").element("bits");
		// The cfgbits address gets the same doubling as the memory regions.
		assertEquals("0x400e", eleBits.attributeValue("addr"));
		assertEquals("Oscillator type", eleBits.element("field").attributeValue("desc"));
		assertEquals("RC", eleBits.element("field").element("settings").attributeValue("desc"));
		Element eleMem18 = root(folder, "pic18f452").element("memory");
		// PIC18 addresses are not doubled; the EEPROM is placed at 0xF00000, so 0xff becomes
		// 0xf000ff.
		assertEquals("0xf000ff", eleMem18.element("eeprom").attributeValue("max"));
	}

	@Test
	public void deviceModelRoutesBytesToSectionsAndNotifies() throws Exception {
		File folder = convert(new String[] {"pic18f452.dev", "pgmmem (region=0x0-0x7fff)\needata (region=0x0-0xff)\n"});
		Devices devices = Devices.getInstance();
		devices.loadDevices(folder);
		PicDeviceInfo info = (PicDeviceInfo) devices.getDeviceInfo("PIC18F452");
		assertEquals(0x8000, info.getProgramMemorySize());
		DeviceModel model = DeviceModel.createDeviceModel(info);
		final ArrayList listChanged = new ArrayList();
		model.addDeviceModelListener(new DeviceModelListener() {
			public void sectionChanged(String strSection) { listChanged.add(strSection); }
		});

		File fileHex = File.createTempFile("prog", ".hex");
		// 0x11 0x22 0x33 0x44 go to address 0, the type 4 record moves to 0xF00000, and 0xAA 0xBB
		// are stored there.
		Files.write(fileHex.toPath(), (":040000001122334452\n:0200000400F00A\n:02000000AABB99\n:00000001FF\n").getBytes());
		model.load(new com.prilavo.util.prog.HexFileCompact(fileHex));
		assertTrue(listChanged.contains("program") && listChanged.contains("eeprom"));
		assertEquals(0x22, model.getMemory(1));
		// Words are little-endian, so 0xAA then 0xBB reads as 0xBBAA; 0x9000 lies outside the
		// 0x8000 program bytes and reads -1.
		assertEquals(0xBBAA, model.getMemoryWord(0xF00000));
		assertEquals(-1, model.getMemory(0x9000));

		listChanged.clear();
		// 0x34 lands at the last program byte; the high byte would go to 0x8000, which lies
		// outside and still reads -1.
		model.setMemoryWord(0x7FFF, 0x1234);
		assertEquals(0x34, model.getMemory(0x7FFF));
		assertEquals(0, model.getMemory(0x8000) + 1);
		model.setMemory(0xF00001, (byte) 0x55);
		assertEquals(0x55, model.getMemory(0xF00001));
		// A write inside the EEPROM range is expected to raise its last notice for "eeprom".
		assertEquals("eeprom", listChanged.get(listChanged.size() - 1));
	}
}
