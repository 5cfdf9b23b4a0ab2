/*
 * Feeds byte sequences through a DebugMsgHandler that has a default handler and a TCP handler for
 * codes 0x90 to 0x9F. It then checks the text in each handler's document and in the TCP state
 * fields. receive wires the handlers and delivers the bytes on the Swing event thread before the
 * assertions run.
 */
package com.prilavo.mxd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Serial input routed as MainPanel joins DebugMsgHandler, DebugHandlerDefault and DebugHandlerTcp.
 */
public class DebugMsgHandlerTest {

	static String text(DebugHandler handler) throws Exception {
		return handler.getDefaultStyledDocument().getText(0, handler.getDefaultStyledDocument().getLength());
	}

	static byte[] bytes(Object[] ao) {
		java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
		// Each String adds its bytes and each Integer adds one byte, taken from its low 8 bits by
		// write(int).
		for (int i = 0; i < ao.length; i++) {
			if (ao[i] instanceof String) baos.write(((String) ao[i]).getBytes(), 0, ((String) ao[i]).length());
			else baos.write(((Integer) ao[i]).intValue());
		}
		return baos.toByteArray();
	}

	/**
	 * JUnit makes a new instance for each test, so each test starts with fresh handlers.
	 */
	final DebugMsgHandler handler = new DebugMsgHandler();
	final DebugHandlerDefault handlerDefault = new DebugHandlerDefault();
	final DebugHandlerTcp handlerTcp = new DebugHandlerTcp();

	void receive(Object[] ao) throws Exception {
		handler.addDefaultDebugHandler(handlerDefault);
		// Message 1 is added on every call, after any messages a test added itself.
		handlerTcp.addMessage(new Message(1, "State %s", "info"));
		handlerTcp.setCode(0x90, 0x9F);
		handlerTcp.setName("TCP");
		handler.addDebugHandler(handlerTcp);
		final byte[] aby = bytes(ao);
		// invokeAndWait runs addByteArray on the event thread and returns only when it is done, so
		// the assertions see the finished documents.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() { handler.addByteArray(aby); }
		});
	}

	@Test
	public void textGoesToDefaultAndCommandsToTheirHandler() throws Exception {
		// The test expects code 0x93, message 1 and the zero-ended string LISTEN to appear as
		// socket 3 in state LISTEN in both handlers.
		receive(new Object[] {"Booting\n", Integer.valueOf(0x93), Integer.valueOf(1), "LISTEN", Integer.valueOf(0), "Next\n"});

		String strDefault = text(handlerDefault);
		assertTrue(strDefault, strDefault.contains("Booting\n"));
		assertTrue(strDefault, strDefault.contains("TCP: 3 - State LISTEN"));
		assertTrue(strDefault, strDefault.endsWith("Next\n"));
		assertTrue(text(handlerTcp).contains("3 - State LISTEN"));
		assertEquals("3: LISTEN", ((JTextField) handlerTcp.listTcpStatePanes.get(3)).getText());
		// Socket 2 got no message, so its field is expected to show a dash.
		assertEquals("2: -", ((JTextField) handlerTcp.listTcpStatePanes.get(2)).getText());
	}

	@Test
	public void unknownCodesAreDroppedAndLaterInputArrives() throws Exception {
		//Debug code 0xC0 has no handler, message code 7 is not in the TCP handler's table
		receive(new Object[] {Integer.valueOf(0xC0), Integer.valueOf(1), "After code\n", Integer.valueOf(0x9F), Integer.valueOf(7),
			"After message\n", Integer.valueOf(0x95), Integer.valueOf(1), "CLOSED", Integer.valueOf(0), "Next\n"});

		String strDefault = text(handlerDefault);
		assertTrue(strDefault, strDefault.contains("After code\n"));
		assertTrue(strDefault, strDefault.contains("After message\n"));
		assertTrue(strDefault, strDefault.contains("TCP: 5 - State CLOSED"));
		assertTrue(strDefault, strDefault.endsWith("Next\n"));
	}

	@Test
	public void stateMessagesFillTheFieldOfTheSocketInFrontOfState() throws Exception {
		//A line number in front of the socket number, "is" before the state name, then "state" and no number
		handlerTcp.addMessage(new Message(2, "::::971 - Socket %d state is %s", "info"));
		handlerTcp.addMessage(new Message(3, "No state", "info"));
		receive(new Object[] {Integer.valueOf(0x9F), Integer.valueOf(2), Integer.valueOf(7), "ESTABLISHED", Integer.valueOf(0),
			Integer.valueOf(0x9F), Integer.valueOf(3), "Next\n"});

		// Field 7 comes from the socket number argument, and the 971 earlier in the message text
		// is expected to be ignored.
		assertEquals("7: ESTABLISHED", ((JTextField) handlerTcp.listTcpStatePanes.get(7)).getText());
		String strDefault = text(handlerDefault);
		assertTrue(strDefault, strDefault.contains("TCP: No state"));
		assertTrue(strDefault, strDefault.endsWith("Next\n"));
	}
}
