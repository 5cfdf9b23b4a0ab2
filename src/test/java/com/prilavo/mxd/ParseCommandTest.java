/*
 * Feeds DebugHandlerDefault.parseCommand lists of Integer character codes and checks two things:
 * how many entries it reports as used, and what text it adds to the handler's document. Each test
 * builds a fresh handler with two registered messages. Message 1 uses every format specifier and
 * message 2 is plain text. The code range given to setCode decides whether the command byte also
 * carries an offset. The added text is read back through DebugMsgHandlerTest.text.
 */
package com.prilavo.mxd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

/**
 * The message formats and offsets that DebugHandler.parseCommand decodes.
 */
public class ParseCommandTest {

	/**
	 * Flattens mixed arguments into one list, with one Integer per character for each String and
	 * any other object added unchanged, so {0x80, "ab"} becomes [0x80, 97, 98].
	 */
	static ArrayList buf(Object[] ao) {
		ArrayList list = new ArrayList();
		for (int i = 0; i < ao.length; i++) {
			if (ao[i] instanceof String) {
				String str = (String) ao[i];
				for (int j = 0; j < str.length(); j++) list.add(Integer.valueOf(str.charAt(j)));
			}
			else list.add(ao[i]);
		}
		return list;
	}

	/**
	 * iFrom..iTo is the range of command codes the handler accepts; message 1 holds every format
	 * plus a literal %% and an unknown %q.
	 */
	static DebugHandlerDefault handler(int iFrom, int iTo) {
		DebugHandlerDefault handler = new DebugHandlerDefault();
		handler.setCode(iFrom, iTo);
		handler.addMessage(new Message(1, "x=%x X=%X B=%B d=%d s=%s 100%% %q", "warn"));
		handler.addMessage(new Message(2, "plain", "debug"));
		return handler;
	}

	@Test
	public void eachFormatIsDecoded() throws Exception {
		DebugHandlerDefault handler = handler(0x80, 0x80);
		// 17 entries in all: the code, id 1, six hex characters, 200, "str", a 0 ending the %s
		// string, then "rest"; the four characters of "rest" are left, so 13 are used.
		ArrayList list = buf(new Object[] {Integer.valueOf(0x80), Integer.valueOf(1), "0f", "aB", "1F", Integer.valueOf(200), "str", Integer.valueOf(0), "rest"});
		assertEquals(list.size() - 4, handler.parseCommand(list));
		// The expected text shows %x keeping "0f", %X upper-casing "aB", %B turning hex "1F" into
		// decimal 31, %% becoming % and %q left as it is.
		assertTrue(DebugMsgHandlerTest.text(handler).endsWith(" - x=0f X=AB B=31 d=200 s=str 100% %q"));
	}

	@Test
	public void offsetsFollowTheDebugCode() throws Exception {
		DebugHandlerDefault handler = handler(0x90, 0x9F);
		// 0x94 in the range 0x90..0x9F gives offset 4 (code minus 0x90) with no extra byte, so
		// only code and id are used.
		assertEquals(2, handler.parseCommand(buf(new Object[] {Integer.valueOf(0x94), Integer.valueOf(2)})));
		assertTrue(DebugMsgHandlerTest.text(handler).endsWith(" - 4 - plain"));
		// 0x9E takes its offset from the next entry, 77, so three entries are used.
		assertEquals(3, handler.parseCommand(buf(new Object[] {Integer.valueOf(0x9E), Integer.valueOf(77), Integer.valueOf(2)})));
		assertTrue(DebugMsgHandlerTest.text(handler).endsWith(" - 77 - plain"));
		assertEquals(2, handler.parseCommand(buf(new Object[] {Integer.valueOf(0x9F), Integer.valueOf(2)})));
		//No offset: the message follows the time stamp
		assertTrue(DebugMsgHandlerTest.text(handler).matches("(?s).*:[0-9]{2}\\.[0-9]{3} - plain"));
	}

	@Test
	public void incompleteInputWaitsAndUnknownCodesAreSkipped() throws Exception {
		DebugHandlerDefault handler = handler(0x80, 0x80);
		int iLength = handler.getDefaultStyledDocument().getLength();
		Object[][] aao = {
			{Integer.valueOf(0x80)},
			{Integer.valueOf(0x41), Integer.valueOf(2)},
			{Integer.valueOf(0x80), Integer.valueOf(1), "0f", "aB", "1"},
			{Integer.valueOf(0x80), Integer.valueOf(1), "zz"},
			{Integer.valueOf(0x80), Integer.valueOf(1), "0f", "aB", "1F", Integer.valueOf(200), "no end"},
		};
		// Expected 0 for each: a lone code, a byte outside the range, hex cut short, non-hex "zz",
		// and a %s string with no 0 after it.
		for (int i = 0; i < aao.length; i++) assertEquals("input " + i, 0, handler.parseCommand(buf(aao[i])));
		// An unchanged document length shows that none of those inputs added text.
		assertEquals(iLength, handler.getDefaultStyledDocument().getLength());
		// 0x9E needs both an offset and a message id; with only the offset present, nothing is
		// used.
		assertEquals(0, handler(0x90, 0x9F).parseCommand(buf(new Object[] {Integer.valueOf(0x9E), Integer.valueOf(5)})));
		//An unknown message code uses the codes only
		assertEquals(3, handler(0x90, 0x9F).parseCommand(buf(new Object[] {Integer.valueOf(0x9E), Integer.valueOf(5), Integer.valueOf(9), "ab"})));
	}
}
