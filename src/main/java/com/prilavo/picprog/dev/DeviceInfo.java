package com.prilavo.picprog.dev;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;

/**
 * Provide information about a device, for example the address width etc.
 */
public abstract class DeviceInfo {
	/**
	 * Created lazily by getLogger() and shared by all subclasses.
	 */
	private static Logger m_logger = null;

	File m_fileSrc;
	Document m_docXml = null;
	
	/**
	 * The root element of the XML file.
	 */
	Element m_eleRoot;

	protected static Logger getLogger() {
		if (m_logger == null)  m_logger = Logger.getLogger(DeviceInfo.class);
		return m_logger;
	}
	
	/**
	 * Defaults to 16, the same value DevFileParser always writes as adrwidth.
	 */
	int m_iAdrWidth = 16;

	Map m_mapMemsec = new HashMap();

	public Set getMemorySectionSet() {
		// Returns a new sorted set, so changes to it never affect m_mapMemsec. The keys must be
		// mutually comparable.
		return new TreeSet(m_mapMemsec.keySet());
	}

	/**
	 * Indicates if the passed in memorysection, for example "PROGMEM", exists or not. 
	 * @param strMemsec Name of the memorysection.
	 * @return True if the memorysection exists, false if it does not.
	 */
	public abstract boolean getMemsecRange(Range pageRange, String strMemsec);

	public int getAdrWidth() {
		return m_iAdrWidth;
	}

	/**
	 * Get the type of this device.
	 * @return Device type, e.g. PIC16F, or "unknown" if can not be determined
	 */
	public String getDevType() {
		// On the root 'device' element, get the attribute called 'type'
		String strName = null;
		// The absolute path is resolved against the document root, so any element of the document
		// gives the same result.
		Node node = m_eleRoot.selectSingleNode("/device");
		if (node != null && node.getNodeType() == Node.ELEMENT_NODE) strName = ((Element)node).attributeValue("type");
		return ((strName == null) ? "unknown" : strName);
	}

	/**
	 * Get the name of this device.
	 * @return Device name, e.g. pic16f877, or "unknown" if can not be determined 
	 */
	public String getName() {
		// On the root 'device' element, get the attribute called 'name'
		String strName = null;
		Node node = m_eleRoot.selectSingleNode("/device");
		if (node != null && node.getNodeType() == Node.ELEMENT_NODE) strName = ((Element)node).attributeValue("name");
		return ((strName == null) ? "unknown" : strName);
	}

	public static class Range {
		public int min=0;
		public int max=0;

		/**
		 * Both bounds are inclusive: with min=0x0 and max=0xff, both 0x0 and 0xff are contained.
		 */
		public boolean contains(int iValue) {
			if (iValue < min || iValue > max) return false;
			return true;
		}
	}

}
