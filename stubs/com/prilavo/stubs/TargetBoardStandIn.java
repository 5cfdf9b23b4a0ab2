/*
 * Serves on fixed local ports, one daemon thread per socket: UDP bootloader packets, UDP and TCP
 * command traffic, and an Apache FtpServer on port 21. Nothing is served until start runs, and
 * stop closes every socket and stops the FTP server. Bootloader writes (0x02) fill in-memory
 * program and EEPROM arrays and track the highest address written in each. The exit command (0x06)
 * writes each array, up to that address, to program.bin and eeprom.bin in the output folder.
 */
package com.prilavo.stubs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * STAND-IN for the target board (SBC65EC / SBC68EC class, PIC18 CPU with Ethernet). It is not the
 * board's firmware: it serves on 127.0.0.1 what netloader and netix talk to, so that their code
 * can run on a machine without a board.
 * <ul>
 * <li>UDP bootloader on port 54211: ID request (0x01), erase (0x04), write (0x02) and exit
 * bootloader mode (0x06), which writes program.bin and eeprom.bin to the output folder.</li>
 * <li>UDP port 54123: text commands such as "admin:pw m=r" are printed; the "udptpt" test
 * commands [1,..], [2,..] and [10,..] are answered to the sender's address at the reply port.</li>
 * <li>TCP port 54123: "udptpt" [1,..] sends the requested number of bytes, [2,..] echoes.</li>
 * <li>FTP on port 21 (Apache FtpServer): user admin, password pw, writes to the output folder.</li>
 * </ul>
 * Usage: TargetBoardStandIn outputFolder [hwId pcbRevision asmCode [replyPort]]
 */
public class TargetBoardStandIn {

	public static final int PORT_BOOTLOADER = 54211;
	public static final int PORT_CMD = 54123;
	public static final int PORT_FTP = 21;
	static final int ADR_EEPROM = 0xF00000;
	static final int BOOTLOADER_MAJOR = 2;
	static final int BOOTLOADER_MINOR = 5;

	File m_folderOut;
	int m_iHwId = 1, m_iPcbRevision = 3, m_iAsmCode = 40;
	int m_iReplyPort = 54124;

	/** Program memory (below 0x200000) and EEPROM, 0xFF when erased or never written */
	byte[] m_abyProgram = new byte[0x200000];
	byte[] m_abyEeprom = new byte[1024];
	int m_iProgramEnd = -1, m_iEepromEnd = -1;

	boolean m_bLoopback = false;
	ArrayList m_listClose = new ArrayList();
	FtpServer m_ftpServer;

	public TargetBoardStandIn(File folderOut) {
		m_folderOut = folderOut;
		Arrays.fill(m_abyProgram, (byte) 0xFF);
		Arrays.fill(m_abyEeprom, (byte) 0xFF);
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.out.println("Usage: TargetBoardStandIn outputFolder [hwId pcbRevision asmCode [replyPort]]");
			return;
		}
		TargetBoardStandIn board = new TargetBoardStandIn(new File(args[0]));
		if (args.length >= 4) {
			board.m_iHwId = Integer.parseInt(args[1]);
			board.m_iPcbRevision = Integer.parseInt(args[2]);
			board.m_iAsmCode = Integer.parseInt(args[3]);
		}
		if (args.length >= 5) board.m_iReplyPort = Integer.parseInt(args[4]);
		board.start();
		System.out.println("Target board stand-in running, output folder " + board.m_folderOut.getAbsolutePath());
	}

	/** Opens all ports and starts serving */
	public void start() throws Exception {
		m_folderOut.mkdirs();
		final DatagramSocket socketBoot = new DatagramSocket(PORT_BOOTLOADER);
		final DatagramSocket socketCmd = new DatagramSocket(PORT_CMD);
		final ServerSocket socketTcp = new ServerSocket(PORT_CMD);
		m_listClose.add(socketBoot);
		m_listClose.add(socketCmd);
		m_listClose.add(socketTcp);
		startThread(new Runnable() { public void run() { serveBootloader(socketBoot); } });
		startThread(new Runnable() { public void run() { serveUdpCmd(socketCmd); } });
		startThread(new Runnable() { public void run() { serveTcp(socketTcp); } });

		FtpServerFactory serverFactory = new FtpServerFactory();
		//A refused login is answered at once, as the board does
		ConnectionConfigFactory connectionConfigFactory = new ConnectionConfigFactory();
		connectionConfigFactory.setLoginFailureDelay(0);
		serverFactory.setConnectionConfig(connectionConfigFactory.createConnectionConfig());
		ListenerFactory listenerFactory = new ListenerFactory();
		listenerFactory.setPort(PORT_FTP);
		serverFactory.addListener("default", listenerFactory.createListener());
		BaseUser user = new BaseUser();
		user.setName("admin");
		user.setPassword("pw");
		user.setHomeDirectory(m_folderOut.getAbsolutePath());
		ArrayList listAuth = new ArrayList();
		listAuth.add(new WritePermission());
		user.setAuthorities(listAuth);
		serverFactory.getUserManager().save(user);
		m_ftpServer = serverFactory.createServer();
		m_ftpServer.start();
	}

	/** Closes all ports */
	public void stop() {
		for (int i = 0; i < m_listClose.size(); i++) {
			try { ((java.io.Closeable) m_listClose.get(i)).close(); } catch (IOException e) { }
		}
		if (m_ftpServer != null) m_ftpServer.stop();
	}

	static void startThread(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	void serveBootloader(DatagramSocket socket) {
		byte[] buf = new byte[256];
		while (!socket.isClosed()) {
			DatagramPacket packet = new DatagramPacket(buf, buf.length);
			try {
				socket.receive(packet);
				byte[] abyReply = handleBootloaderPacket(Arrays.copyOf(buf, 256));
				socket.send(new DatagramPacket(abyReply, abyReply.length, packet.getSocketAddress()));
			} catch (IOException e) {
				if (!socket.isClosed()) System.out.println("Bootloader port error - " + e.getMessage());
			}
		}
	}

	/** Carries out one bootloader command, and returns the reply packet */
	synchronized byte[] handleBootloaderPacket(byte[] pkt) throws IOException {
		int iCmd = pkt[0] & 0xFF;
		int iLength = pkt[1] & 0xFF;
		int iOffset = ((pkt[2] & 0xFF) << 16) | ((pkt[3] & 0xFF) << 8) | (pkt[4] & 0xFF);
		if (iCmd == 0x01) {
			pkt[8] = (byte) m_iHwId;
			pkt[9] = (byte) m_iPcbRevision;
			pkt[10] = (byte) m_iAsmCode;
			pkt[11] = (byte) BOOTLOADER_MAJOR;
			pkt[12] = (byte) BOOTLOADER_MINOR;
			System.out.println("Bootloader: ID request");
		}
		else if (iCmd == 0x04) {
			int iEnd = Math.min(iOffset + (iLength + 1) * 64, m_abyProgram.length);
			if (iOffset < iEnd) Arrays.fill(m_abyProgram, iOffset, iEnd, (byte) 0xFF);
			System.out.println("Bootloader: erased 0x" + Integer.toHexString(iOffset) + " to 0x" + Integer.toHexString(iEnd - 1));
		}
		else if (iCmd == 0x02) {
			for (int i = 0; i < iLength; i++) {
				int iAdr = iOffset + i;
				if (iAdr < m_abyProgram.length) {
					m_abyProgram[iAdr] = pkt[8 + i];
					m_iProgramEnd = Math.max(m_iProgramEnd, iAdr);
				}
				else if (iAdr >= ADR_EEPROM && iAdr < ADR_EEPROM + m_abyEeprom.length) {
					m_abyEeprom[iAdr - ADR_EEPROM] = pkt[8 + i];
					m_iEepromEnd = Math.max(m_iEepromEnd, iAdr - ADR_EEPROM);
				}
			}
		}
		else if (iCmd == 0x06) {
			writeMemory("program.bin", m_abyProgram, m_iProgramEnd);
			writeMemory("eeprom.bin", m_abyEeprom, m_iEepromEnd);
			System.out.println("Bootloader: exit bootloader mode");
		}
		return pkt;
	}

	void writeMemory(String strName, byte[] aby, int iEnd) throws IOException {
		if (iEnd < 0) return;
		File f = new File(m_folderOut, strName);
		FileOutputStream fos = new FileOutputStream(f);
		fos.write(aby, 0, iEnd + 1);
		fos.close();
		System.out.println("Wrote " + (iEnd + 1) + " bytes to " + f.getAbsolutePath());
	}

	static boolean isTestCommand(byte[] buf, int iLength) {
		return iLength == 7 && buf[3] == 77 && buf[4] == 88 && buf[5] == 97 && buf[6] == 117;
	}

	void serveUdpCmd(DatagramSocket socket) {
		byte[] buf = new byte[2048];
		while (!socket.isClosed()) {
			DatagramPacket packet = new DatagramPacket(buf, buf.length);
			try {
				socket.receive(packet);
				InetAddress addr = packet.getAddress();
				int iLength = packet.getLength();
				if (isTestCommand(buf, iLength)) {
					int iCount = ((buf[1] & 0xFF) << 8) | (buf[2] & 0xFF);
					if (buf[0] == 1) {
						System.out.println("udptpt: sending " + iCount + " datagrams of 250 bytes");
						m_bLoopback = false;
						for (int i = 0; i < iCount; i++) {
							sendPattern(socket, addr, 250);
							if ((i % 20) == 19) Thread.sleep(1);
						}
					}
					else if (buf[0] == 2) {
						System.out.println("udptpt: loopback started");
						m_bLoopback = true;
					}
					else if (buf[0] == 10) {
						System.out.println("udptpt: sending 8 test datagrams");
						m_bLoopback = false;
						int[] aiLengths = {8, 15, 49, 99, 255, 256, 768, 769};
						for (int i = 0; i < aiLengths.length; i++) sendPattern(socket, addr, aiLengths[i]);
					}
				}
				else if (m_bLoopback && iLength == 250) {
					socket.send(new DatagramPacket(buf, 250, addr, m_iReplyPort));
				}
				else {
					String str = new String(buf, 0, iLength, "ISO-8859-1");
					System.out.println("UDP command from " + addr.getHostAddress() + ":" + packet.getPort() + ": " + str
							+ (str.endsWith("m=r") ? "  (reset request)" : ""));
				}
			} catch (Exception e) {
				if (!socket.isClosed()) System.out.println("UDP command port error - " + e.getMessage());
			}
		}
	}

	/** Sends a datagram of the given length, whose byte n is n mod 256 */
	void sendPattern(DatagramSocket socket, InetAddress addr, int iLength) throws IOException {
		byte[] aby = new byte[iLength];
		for (int i = 0; i < iLength; i++) aby[i] = (byte) i;
		socket.send(new DatagramPacket(aby, iLength, addr, m_iReplyPort));
	}

	void serveTcp(ServerSocket socketServer) {
		while (!socketServer.isClosed()) {
			try {
				final Socket socket = socketServer.accept();
				startThread(new Runnable() { public void run() { serveTcpConnection(socket); } });
			} catch (IOException e) {
				if (!socketServer.isClosed()) System.out.println("TCP port error - " + e.getMessage());
			}
		}
	}

	void serveTcpConnection(Socket socket) {
		try {
			InputStream is = socket.getInputStream();
			OutputStream os = socket.getOutputStream();
			byte[] buf = new byte[2048];
			boolean bEcho = false;
			int iRead;
			while ((iRead = is.read(buf)) != -1) {
				if (!bEcho && iRead >= 7 && isTestCommand(buf, 7)) {
					int iCount = ((buf[1] & 0xFF) << 8) | (buf[2] & 0xFF);
					if (buf[0] == 1) {
						System.out.println("udptpt TCP: sending " + iCount + " bytes");
						byte[] aby = new byte[iCount];
						for (int i = 0; i < iCount; i++) aby[i] = (byte) i;
						os.write(aby);
						os.flush();
					}
					else if (buf[0] == 2) {
						System.out.println("udptpt TCP: echo started");
						bEcho = true;
						if (iRead > 7) os.write(buf, 7, iRead - 7);
					}
				}
				else if (bEcho) {
					os.write(buf, 0, iRead);
					os.flush();
				}
			}
			socket.close();
		} catch (IOException e) {
			System.out.println("TCP connection closed - " + e.getMessage());
		}
	}

}
