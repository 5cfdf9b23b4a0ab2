package com.prilavo.util.prog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * Reads an Intel HEX file into a compact list of data blocks. Data records (00), the end of file
 * record (01), and extended segment (02) and extended linear (04) address records are used; other
 * record types are skipped. Data at contiguous addresses is merged into one block, and the blocks
 * are kept in address order.
 */
public class HexFileCompact {

	private static Logger m_logger = null;

	/** List of DataBlock objects, in address order */
	ArrayList m_listDataBlocks = new ArrayList();

	/**
	 * Reads the given hex file.
	 *
	 * @param fileHex The Intel HEX file to read
	 * @throws IOException if the file can not be read, a line is malformed or a record checksum is wrong
	 */
	public HexFileCompact(File fileHex) throws IOException {
		//Address of each data byte, in address order. A later byte for the same address replaces the earlier one.
		TreeMap mapBytes = new TreeMap();
		int iUpperAdr = 0;
		int iLineNr = 0;

		BufferedReader bufrd = new BufferedReader(new FileReader(fileHex));
		try {
			String strLine;
			records:
			while ((strLine = bufrd.readLine()) != null) {
				iLineNr++;
				strLine = strLine.trim();
				if (strLine.length() == 0) continue;

				byte[] aby = decodeLine(strLine, iLineNr);
				int iLength = aby[0] & 0xFF;
				int iOffset = ((aby[1] & 0xFF) << 8) | (aby[2] & 0xFF);
				int iType = aby[3] & 0xFF;

				switch (iType) {
				case 0x00:	//Data record
					for (int i = 0; i < iLength; i++) {
						mapBytes.put(new Integer(iUpperAdr + iOffset + i), new Byte(aby[4 + i]));
					}
					break;
				case 0x01:	//End of file record
					break records;
				case 0x02:	//Extended segment address record, gives bits 4 to 19 of the address
					iUpperAdr = (((aby[4] & 0xFF) << 8) | (aby[5] & 0xFF)) << 4;
					break;
				case 0x04:	//Extended linear address record, gives bits 16 to 31 of the address
					iUpperAdr = (((aby[4] & 0xFF) << 8) | (aby[5] & 0xFF)) << 16;
					break;
				default:
					getLogger().debug("Skipping record type " + iType + " on line " + iLineNr);
				}
			}
		}
		finally {
			bufrd.close();
		}

		//Merge bytes at contiguous addresses into data blocks
		DataBlock dataBlock = null;
		for (Iterator iter = mapBytes.entrySet().iterator(); iter.hasNext(); ) {
			Map.Entry entry = (Map.Entry) iter.next();
			int iAdr = ((Integer) entry.getKey()).intValue();
			if ((dataBlock == null) || (iAdr != dataBlock.m_iEndAdr + 1)) {
				dataBlock = new DataBlock(iAdr);
				m_listDataBlocks.add(dataBlock);
			}
			dataBlock.append(((Byte) entry.getValue()).byteValue());
		}
	}

	protected static Logger getLogger() {
		if (m_logger == null) {
			m_logger = Logger.getLogger(HexFileCompact.class);
		}
		return m_logger;
	}

	/**
	 * Decodes one ":LLAAAATT<data>CC" line into its bytes, and checks its length and checksum.
	 */
	private static byte[] decodeLine(String strLine, int iLineNr) throws IOException {
		if ((strLine.charAt(0) != ':') || (strLine.length() < 11) || ((strLine.length() & 1) == 0)) {
			throw new IOException("Malformed hex record on line " + iLineNr);
		}

		byte[] aby = new byte[(strLine.length() - 1) / 2];
		int iSum = 0;
		try {
			for (int i = 0; i < aby.length; i++) {
				aby[i] = (byte) Integer.parseInt(strLine.substring(1 + i * 2, 3 + i * 2), 16);
				iSum += aby[i];
			}
		}
		catch (NumberFormatException e) {
			throw new IOException("Malformed hex record on line " + iLineNr);
		}

		//Length byte, 2 address bytes, type byte, data and checksum byte
		if (aby.length != (aby[0] & 0xFF) + 5) {
			throw new IOException("Wrong record length on line " + iLineNr);
		}
		if ((iSum & 0xFF) != 0) {
			throw new IOException("Checksum error on line " + iLineNr);
		}
		return aby;
	}

	/**
	 * Returns the data blocks of this hex file, in address order.
	 *
	 * @return ArrayList of DataBlock objects
	 */
	public ArrayList getListOfDataBlocks() {
		return m_listDataBlocks;
	}

	/**
	 * A block of data bytes at contiguous addresses.
	 */
	public static class DataBlock {
		int m_iStartAdr;
		int m_iEndAdr;
		byte[] m_abyBuf = new byte[64];

		DataBlock(int iStartAdr) {
			m_iStartAdr = iStartAdr;
			m_iEndAdr = iStartAdr - 1;
		}

		void append(byte b) {
			int iIndex = m_iEndAdr + 1 - m_iStartAdr;
			if (iIndex == m_abyBuf.length) {
				byte[] abyNew = new byte[m_abyBuf.length * 2];
				System.arraycopy(m_abyBuf, 0, abyNew, 0, m_abyBuf.length);
				m_abyBuf = abyNew;
			}
			m_abyBuf[iIndex] = b;
			m_iEndAdr++;
		}

		/** Returns the address of the first byte of this block */
		public int getStartAddress() {
			return m_iStartAdr;
		}

		/** Returns the address of the last byte of this block */
		public int getEndAddress() {
			return m_iEndAdr;
		}

		/**
		 * Returns the byte at the given absolute address, which must lie in this block.
		 */
		public byte getByte(int iAddress) {
			return m_abyBuf[iAddress - m_iStartAdr];
		}

		/**
		 * Returns the data of this block. Index 0 holds the byte at the start address.
		 */
		public byte[] getBuffer() {
			return m_abyBuf;
		}
	}

}
