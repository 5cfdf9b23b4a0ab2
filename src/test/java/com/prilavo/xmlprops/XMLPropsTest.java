package com.prilavo.xmlprops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.prilavo.xmlprops.gui.BeanChoiceDef;

import java.awt.Font;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class XMLPropsTest {

	public static class TestBean extends XMLPropBean {
		String name = "none";
		int count = 1;
		boolean enabled = false;
		Font font = new Font("Dialog", Font.PLAIN, 10);
		String notInFile = "default";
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
	}

	static class TestProps extends XMLProps {
		TestBean m_bean = new TestBean(this);
		TestProps(File file) { super(file); }
	}

	static TestProps load(File file) throws Exception {
		Files.write(file.toPath(), ("<XMLProps>\n  <XMLPropBean name=\"Test\">\n" +
				"    <Name type=\"string\" value=\"board\"/>\n" +
				"    <Count type=\"int\" value=\"0x10\"/>\n" +
				"    <Enabled type=\"bool\" value=\"1\"/>\n" +
				"    <Font type=\"font\" name=\"Serif\" style=\"bold+italic\" size=\"14\"/>\n" +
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

		props.m_bean.setName("other");
		props.m_bean.setCount(-1);
		props.m_bean.setEnabled(false);
		props.m_bean.setFont(new Font("Monospaced", Font.PLAIN, 9));
		props.m_bean.setNotInFile("changed");
		props.store();

		TestProps propsLoaded = new TestProps(file);
		propsLoaded.load();
		assertEquals("other", propsLoaded.m_bean.getName());
		assertEquals(-1, propsLoaded.m_bean.getCount());
		assertEquals(false, propsLoaded.m_bean.getEnabled());
		assertEquals(new Font("Monospaced", Font.PLAIN, 9), propsLoaded.m_bean.getFont());
		assertEquals("default", propsLoaded.m_bean.getNotInFile());
		assertFalse(new String(Files.readAllBytes(file.toPath())).contains("NotInFile"));
	}

	@Test
	public void intTypedInBeanChoiceDefReachesTheBean() throws Exception {
		TestProps props = load(File.createTempFile("props", ".xml"));
		BeanChoiceDef choice = new BeanChoiceDef(null, props.m_bean, "Count", props.m_bean.getXMLPropBeanDom4jElement());
		JTextField txtfld = (JTextField) choice.getComponent(1);
		assertEquals("16", txtfld.getText());
		txtfld.setText("250");
		KeyListener[] alistener = txtfld.getKeyListeners();
		for (int i = 0; i < alistener.length; i++) alistener[i].keyTyped(new KeyEvent(txtfld, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, '0'));
		//The field is read on the event thread
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {} });
		assertEquals(250, props.m_bean.getCount());
	}
}
