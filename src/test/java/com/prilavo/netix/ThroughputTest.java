package com.prilavo.netix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prilavo.BoardStandIn;
import com.prilavo.netix.prop.AppProps;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The throughput tests as PaneTcpUdpThroughput runs them, against the stand-in's udptpt firmware.
 */
public class ThroughputTest {

	/**
	 * Set once in startThreads and shared by every test in the class.
	 */
	static UdpThroughputTest m_udpThread;
	static TcpThroughputTest m_tcpThread;
	/**
	 * Written from both worker threads, so each access locks on the list itself.
	 */
	static final List m_listMsgs = new ArrayList();

	@BeforeClass
	public static void startThreads() throws Exception {
		BoardStandIn.start();
		AppProps.getInstance().getUdpTermProp().setTargetIpAddress("127.0.0.1");
		AppProps.getInstance().getUdpTermProp().setDstPort(54123);
		AppProps.getInstance().getUdpTermProp().setSrcPort(54124);
		// One listener for both threads, so the messages of UDP and TCP runs land in the same
		// list.
		MessageListener listener = new MessageListener() {
			public void progressMessage(String strMsg) {
				synchronized (m_listMsgs) { m_listMsgs.add(strMsg); }
			}
		};
		m_udpThread = new UdpThroughputTest();
		m_udpThread.addMessageListener(listener);
		m_udpThread.start();
		m_tcpThread = new TcpThroughputTest();
		m_tcpThread.addMessageListener(listener);
		m_tcpThread.start();
	}

	@AfterClass
	public static void stopThreads() throws Exception {
		// The stop flags ask both threads to end; join waits up to 5 s each and does not fail if a
		// thread is still running.
		m_udpThread.m_bStopUdpRx = true;
		m_tcpThread.m_bStopTcpRx = true;
		m_udpThread.join(5000);
		m_tcpThread.join(5000);
	}

	/** Waits until the given number of messages starting with strStart have arrived, and returns them */
	static List waitFor(String strStart, int iCount) throws Exception {
		long tEnd = System.currentTimeMillis() + 10000;
		List list = new ArrayList();
		// The match list is rebuilt on each pass so nothing is counted twice; after 10 s it
		// returns what it has and leaves the count check to the caller.
		while (System.currentTimeMillis() < tEnd) {
			list.clear();
			synchronized (m_listMsgs) {
				for (int i = 0; i < m_listMsgs.size(); i++) {
					if (((String) m_listMsgs.get(i)).startsWith(strStart)) list.add(m_listMsgs.get(i));
				}
			}
			if (list.size() >= iCount) break;
			Thread.sleep(20);
		}
		// Clears every collected message, matching or not, so the next call starts from an empty
		// list.
		synchronized (m_listMsgs) { m_listMsgs.clear(); }
		return list;
	}

	/**
	 * Turns TCP monitoring off and waits until the TCP thread reports it stopped, then requests
	 * UDP monitoring and waits until it is on.
	 */
	static void monitorUdp() throws Exception {
		m_tcpThread.m_bRxMonitor = false;
		while (m_tcpThread.m_bRxMonitoring) Thread.sleep(10);
		m_udpThread.m_bRxMonitor = true;
		waitMonitoring(m_udpThread);
	}

	/**
	 * Picks the flag by comparing the thread with m_udpThread, so any other thread reads the TCP
	 * flag; fails with "no socket" after 5 s.
	 */
	static void waitMonitoring(Thread thread) throws Exception {
		long tEnd = System.currentTimeMillis() + 5000;
		while (!(thread == m_udpThread ? m_udpThread.m_bRxMonitoring : m_tcpThread.m_bRxMonitoring)) {
			assertTrue("no socket", System.currentTimeMillis() < tEnd);
			Thread.sleep(10);
		}
	}

	/**
	 * Expects exactly two messages, a byte rate grouped in threes such as "Received 12,345 bytes
	 * per second" and a bit rate.
	 */
	static void assertRate(List list) {
		assertEquals(2, list.size());
		assertTrue((String) list.get(0), ((String) list.get(0)).matches("Received [0-9]{1,3}(,[0-9]{3})* bytes per second"));
		assertTrue((String) list.get(1), ((String) list.get(1)).endsWith(" bits per second"));
	}

	@Test
	public void udpReceiveTest() throws Exception {
		monitorUdp();
		m_udpThread.startUdpRx1Test(40);
		assertRate(waitFor("Received ", 2));
	}

	@Test
	public void udpLoopbackTest() throws Exception {
		monitorUdp();
		m_udpThread.startUdpLoopbackTest(30);
		assertRate(waitFor("Received ", 2));
	}

	@Test
	public void udpEightMessageCheck() throws Exception {
		monitorUdp();
		m_udpThread.startUdpRx8Test();
		// Eight results are expected, the first for an 8-byte message and the last for a 769-byte
		// one.
		List list = waitFor("Received ", 8);
		assertEquals(8, list.size());
		assertEquals("Received 8 byte message OK!", list.get(0));
		assertEquals("Received 769 byte message OK!", list.get(7));
	}

	@Test
	public void tcpReceiveTest() throws Exception {
		m_udpThread.m_bRxMonitor = false;
		while (m_udpThread.m_bRxMonitoring) Thread.sleep(10);
		m_tcpThread.m_bRxMonitor = true;
		waitMonitoring(m_tcpThread);
		m_tcpThread.startRx1Test(5000);
		assertRate(waitFor("Received ", 2));

		//More than the two byte count holds
		m_tcpThread.startRx1Test(70000);
		assertRate(waitFor("Received ", 2));
	}

	@Test
	public void tcpConnectionClosedByTheTargetIsMadeAgain() throws Exception {
		// Both threads are off first, so the TCP thread next connects to a local ServerSocket on a
		// free port instead of the board.
		m_udpThread.m_bRxMonitor = false;
		m_tcpThread.m_bRxMonitor = false;
		while (m_udpThread.m_bRxMonitoring || m_tcpThread.m_bRxMonitoring) Thread.sleep(10);
		java.net.ServerSocket server = new java.net.ServerSocket(0);
		server.setSoTimeout(5000);
		AppProps.getInstance().getUdpTermProp().setDstPort(server.getLocalPort());
		try {
			m_tcpThread.m_bRxMonitor = true;
			// The first connection is closed from the server side at once, and the second accept
			// succeeds only if the thread connects again; each accept throws after the 5 s
			// timeout.
			server.accept().close();
			server.accept().close();
		} finally {
			// Stops monitoring and restores port 54123, so later tests reach the board again even
			// when an accept failed.
			m_tcpThread.m_bRxMonitor = false;
			while (m_tcpThread.m_bRxMonitoring) Thread.sleep(10);
			AppProps.getInstance().getUdpTermProp().setDstPort(54123);
			server.close();
		}
	}

	@Test
	public void targetAddressCheckAndDigitGrouping() throws Exception {
		Method metIp = UdpThroughputTest.class.getDeclaredMethod("getTargetIpByteArray", new Class[] {String.class});
		metIp.setAccessible(true);
		assertArrayEquals(new byte[] {127, 0, 0, 1}, (byte[]) metIp.invoke(m_udpThread, new Object[] {"127.0.0.1"}));
		// Three octets, a trailing dot, an octet above 255, letters and five octets; each is
		// expected to give null.
		String[] astrBad = {"10.1.0", "10.1.0.", "10.1.0.256", "a.b.c.d", "10.1.0.1.5"};
		for (int i = 0; i < astrBad.length; i++) assertNull(astrBad[i], metIp.invoke(m_udpThread, new Object[] {astrBad[i]}));

		Method metFormat = UdpThroughputTest.class.getDeclaredMethod("formatDecimalString", new Class[] {long.class});
		metFormat.setAccessible(true);
		// Groups of three digits with commas, none below 1000: 999 stays "999" and 12345678
		// becomes "12,345,678".
		assertEquals("0", metFormat.invoke(m_udpThread, new Object[] {Long.valueOf(0)}));
		assertEquals("999", metFormat.invoke(m_udpThread, new Object[] {Long.valueOf(999)}));
		assertEquals("1,000", metFormat.invoke(m_udpThread, new Object[] {Long.valueOf(1000)}));
		assertEquals("12,345,678", metFormat.invoke(m_udpThread, new Object[] {Long.valueOf(12345678)}));
	}
}
