/*
 * Checks that XMLProps loads a bean's typed properties from an XML file and stores them back,
 * using a TestProps that owns one TestBean named "Test" to match the file. Other tests edit a
 * value through a BeanChoiceDef text field, show that a file which fails to parse is neither
 * loaded nor overwritten, and parse single property definitions on their own.
 */
package com.prilavo.xmlprops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.prilavo.xmlprops.gui.BeanChoiceDef;

import java.awt.Font;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.Test;

public class XMLPropsTest {

	/**
	 * The defaults differ from the values in the file, so every check after load() proves that
	 * property was actually read.
	 */
	public static class TestBean extends XMLPropBean {
		String name = "none";
		int count = 1;
		boolean enabled = false;
		Font font = new Font("Dialog", Font.PLAIN, 10);
		String notInFile = "default";
		char letter = ' ';
		int colour = 0;
		public TestBean(XMLProps parent) { super(parent, "Test"); }
		public String getName() { return name; }
		public void setName(String s) { name = s; }
		public int getCount() { return count; }
		public void setCount(int i) { count = i; }
		public boolean getEnabled() { return enabled; }
		public void setEnabled(boolean b) { enabled = b; }
		public Font getFont() { return font; }
		public void setFont(Font f) { font = f; }
		public String getNotInFile() { return notInFile; }
		public void setNotInFile(String s) { notInFile = s; }
		public char getLetter() { return letter; }
		public void setLetter(char c) { letter = c; }
		public int getColour() { return colour; }
		public void setColour(int i) { colour = i; }
	}

	public static class NamedByClassBean extends XMLPropBean {
		public NamedByClassBean(XMLProps parent) { super(parent); }
	}

	/**
	 * m_bean is created only after super(file) returns, because field initializers run after the
	 * superclass constructor; load() is called separately afterwards.
	 */
	static class TestProps extends XMLProps {
		TestBean m_bean = new TestBean(this);
		TestProps(File file) { super(file); }
	}

	/**
	 * The values use forms the parser must convert: hex 0x10 for 16, 1 for true, character code 65
	 * for 'A', and a font given by name, style and size attributes instead of value.
	 */
	static TestProps load(File file) throws Exception {
		Files.write(file.toPath(), ("<XMLProps>\n  <XMLPropBean name=\"Test\">\n" +
				"    <Name type=\"string\" value=\"board\"/>\n" +
				"    <Count type=\"int\" value=\"0x10\"/>\n" +
				"    <Enabled type=\"bool\" value=\"1\"/>\n" +
				"    <Font type=\"font\" name=\"Serif\" style=\"bold+italic\" size=\"14\"/>\n" +
				"    <Letter type=\"char\" value=\"65\"/>\n" +
				"    <Colour type=\"colour\" value=\"0xff0000\"/>\n" +
				"  </XMLPropBean>\n</XMLProps>\n").getBytes());
		TestProps props = new TestProps(file);
		props.load();
		return props;
	}

	@Test
	public void loadAndStoreRoundTrip() throws Exception {
		File file = File.createTempFile("props", ".xml");
		TestProps props = load(file);
		assertEquals("board", props.m_bean.getName());
		assertEquals(16, props.m_bean.getCount());
		assertEquals(true, props.m_bean.getEnabled());
		assertEquals(new Font("Serif", Font.BOLD | Font.ITALIC, 14), props.m_bean.getFont());
		assertEquals('A', props.m_bean.getLetter());
		assertEquals(0xFF0000, props.m_bean.getColour());

		props.m_bean.setName("other");
		props.m_bean.setCount(-1);
		props.m_bean.setEnabled(false);
		props.m_bean.setFont(new Font("Monospaced", Font.PLAIN, 9));
		props.m_bean.setNotInFile("changed");
		props.m_bean.setLetter('z');
		// 0xFF0000FF is the negative int -16776961, so the colour must round-trip through text
		// with its top bit set.
		props.m_bean.setColour(0xFF0000FF);
		props.store();

		TestProps propsLoaded = new TestProps(file);
		propsLoaded.load();
		assertEquals("other", propsLoaded.m_bean.getName());
		assertEquals(-1, propsLoaded.m_bean.getCount());
		assertEquals(false, propsLoaded.m_bean.getEnabled());
		assertEquals(new Font("Monospaced", Font.PLAIN, 9), propsLoaded.m_bean.getFont());
		// setNotInFile changed the bean, yet store() did not write it and the reload keeps the
		// default, so only properties already in the file are stored.
		assertEquals("default", propsLoaded.m_bean.getNotInFile());
		assertEquals('z', propsLoaded.m_bean.getLetter());
		assertEquals(0xFF0000FF, propsLoaded.m_bean.getColour());
		assertFalse(new String(Files.readAllBytes(file.toPath())).contains("NotInFile"));
	}

	@Test
	public void intTypedInBeanChoiceDefReachesTheBean() throws Exception {
		TestProps props = load(File.createTempFile("props", ".xml"));
		// Built for property "Count" from the bean's loaded element; component 1 is the text field
		// holding the current value.
		BeanChoiceDef choice = new BeanChoiceDef(null, props.m_bean, "Count", props.m_bean.getXMLPropBeanDom4jElement());
		JTextField txtfld = (JTextField) choice.getComponent(1);
		assertEquals("16", txtfld.getText());
		txtfld.setText("250");
		KeyListener[] alistener = txtfld.getKeyListeners();
		// Calling the listeners directly does not insert '0' into the field; it only triggers
		// their keystroke handling, which reads the "250" set above.
		for (int i = 0; i < alistener.length; i++) alistener[i].keyTyped(new KeyEvent(txtfld, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, '0'));
		//The field is read on the event thread
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {} });
		// The empty task runs only after work queued before it on the event thread, so the bean
		// has been updated by now.
		assertEquals(250, props.m_bean.getCount());

		//A bean without a font yet still gets its panel
		props.m_bean.setFont(null);
		// Passes as long as building the panel for a null font does not throw.
		new BeanChoiceDef(null, props.m_bean, "Font", props.m_bean.getXMLPropBeanDom4jElement());
	}

	@Test
	public void unreadableFileFailsLoadAndIsNotOverwritten() throws Exception {
		File file = File.createTempFile("props", ".xml");
		Files.write(file.toPath(), "<XMLProps>".getBytes());
		TestProps props = new TestProps(file);
		try {
			props.load();
			fail();
		} catch (DocumentException e) { }
		assertFalse(props.werePropsLoadedFromFile());
		assertNull(props.getXMLPropBeanDom4jElement("Test"));
		// After the failed load, store() must leave the file exactly as written.
		props.store();
		assertEquals("<XMLProps>", new String(Files.readAllBytes(file.toPath())));
	}

	/**
	 * Builds one property definition named P from a bare Test element, with no props file and a
	 * null first argument.
	 */
	static XMLPropBeanProperty property(String strAttributes) throws Exception {
		Element eleBean = DocumentHelper.parseText("<Test><P " + strAttributes + "/></Test>").getRootElement();
		return new XMLPropBeanProperty(null, "P", eleBean);
	}

	@Test
	public void propertyDefinitionsGiveTheirTypeOrNothing() throws Exception {
		assertEquals(Short.valueOf((short) 7), property("type=\"short\" value=\"7\"").getPropertyInXML());
		// 0xff0000ff is 4278190335, above Integer.MAX_VALUE, yet it must parse to the int with the
		// same bits.
		assertEquals(Integer.valueOf(0xFF0000FF), property("type=\"colour\" value=\"0xff0000ff\"").getPropertyInXML());
		Calendar cal = Calendar.getInstance();
		cal.setTime((Date) property("type=\"time\" value=\"13:30:00\"").getPropertyInXML());
		assertEquals(13, cal.get(Calendar.HOUR_OF_DAY));
		// The date part is today's date formatted in the default locale, so the test relies on the
		// parser reading month names in that locale; only the hour is checked.
		cal.setTime((Date) property("type=\"datetime\" value=\"" + new java.text.SimpleDateFormat("dd-MMM-yyyy").format(new Date()) + " 18:00:00\"").getPropertyInXML());
		assertEquals(18, cal.get(Calendar.HOUR_OF_DAY));

		//Without a value, or with an empty type
		assertNull(property("type=\"float\"").getPropertyInXML());
		assertNull(property("type=\"bool\" value=\"\"").getPropertyInXML());
		assertNull(property("type=\"char\" value=\"\"").getPropertyInXML());
		assertEquals(100, property("type=\"\"").getDataType());

		//A bean named by its class takes listeners
		new NamedByClassBean(null).addPropertyChangeListener(new java.beans.PropertyChangeListener() {
			public void propertyChange(java.beans.PropertyChangeEvent evt) { }
		});
	}
}
