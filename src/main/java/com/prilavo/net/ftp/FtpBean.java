package com.prilavo.net.ftp;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * A small FTP client over plain sockets. The replies accepted for each command are taken from the
 * given ResourceBundle: its keys are command prefixes (for example "USER " or "PASV", and
 * "FTP_INIT" for the greeting), its values String arrays with the first digits of the replies to
 * accept. Any other reply throws an IOException with the server's reply as message.
 */
public class FtpBean {

	private static Logger m_logger = null;

	/** Port of the FTP control connection */
	public static final int FTP_PORT = 21;

	ResourceBundle m_bundleReplies;
	Socket m_socketCtrl = null;
	BufferedReader m_readerCtrl = null;
	Writer m_writerCtrl = null;
	int m_iSocketTimeout = 0;
	boolean m_bPassive = false;

	/**
	 * @param bundleReplies Table of accepted replies for each command
	 */
	public FtpBean(ResourceBundle bundleReplies) {
		m_bundleReplies = bundleReplies;
	}

	protected static Logger getLogger() {
		if (m_logger == null) {
			m_logger = Logger.getLogger(FtpBean.class);
		}
		return m_logger;
	}

	/**
	 * Sets the timeout in ms of all socket reads and connects, 0 waits for ever.
	 */
	public void setSocketTimeout(int iTimeout) {
		m_iSocketTimeout = iTimeout;
	}

	/**
	 * True uses passive mode (PASV) for data transfers, false active mode (PORT).
	 */
	public void setPassiveModeTransfer(boolean bPassive) {
		m_bPassive = bPassive;
	}

	/**
	 * Connects to the FTP server on the given host and logs in.
	 */
	public void ftpConnect(String strHost, String strUser, String strPassword) throws IOException {
		close();
		m_socketCtrl = new Socket();
		m_socketCtrl.connect(new java.net.InetSocketAddress(strHost, FTP_PORT), m_iSocketTimeout);
		m_socketCtrl.setSoTimeout(m_iSocketTimeout);
		m_readerCtrl = new BufferedReader(new InputStreamReader(m_socketCtrl.getInputStream(), "ISO-8859-1"));
		m_writerCtrl = new OutputStreamWriter(m_socketCtrl.getOutputStream(), "ISO-8859-1");

		checkReply("FTP_INIT", readReply());
		//A password is only sent when the server asks for it with a 3xx reply
		if (command("USER ", strUser).startsWith("3")) {
			command("PASS ", strPassword);
		}
	}

	/**
	 * Uploads the given local file in binary mode, and stores it on the server under the given name.
	 */
	public void putBinaryFile(String strLocalFile, String strRemoteFile) throws IOException {
		command("TYPE ", "I");

		ServerSocket socketListen = null;
		Socket socketData = null;
		BufferedInputStream bufis = new BufferedInputStream(new FileInputStream(strLocalFile));
		try {
			if (m_bPassive) {
				socketData = openPassiveDataSocket();
				command("STOR ", strRemoteFile);
			}
			else {
				//Listen on the address of the control connection, and tell the server where with PORT
				InetAddress addrLocal = m_socketCtrl.getLocalAddress();
				socketListen = new ServerSocket(0, 1, addrLocal);
				socketListen.setSoTimeout(m_iSocketTimeout);
				int iPort = socketListen.getLocalPort();
				command("PORT ", addrLocal.getHostAddress().replace('.', ',') + "," + (iPort >> 8) + "," + (iPort & 0xFF));
				command("STOR ", strRemoteFile);
				socketData = socketListen.accept();
			}

			OutputStream os = socketData.getOutputStream();
			byte[] aby = new byte[4096];
			int iRead;
			while ((iRead = bufis.read(aby)) != -1) {
				os.write(aby, 0, iRead);
			}
			os.flush();
			socketData.close();
			socketData = null;
		}
		finally {
			bufis.close();
			if (socketData != null) socketData.close();
			if (socketListen != null) socketListen.close();
		}

		//Reply telling the transfer is complete
		checkReply("STOR ", readReply());
	}

	/**
	 * Sends QUIT and closes the connection. Does nothing when not connected.
	 */
	public void close() throws IOException {
		if (m_socketCtrl == null) return;
		try {
			command("QUIT", null);
		}
		finally {
			m_socketCtrl.close();
			m_socketCtrl = null;
		}
	}

	/**
	 * Sends PASV and connects to the address and port in its reply "227 ... (h1,h2,h3,h4,p1,p2)".
	 */
	private Socket openPassiveDataSocket() throws IOException {
		String strReply = command("PASV", null);
		int iStart = strReply.indexOf('(');
		int iEnd = strReply.indexOf(')', iStart + 1);
		if (iStart == -1 || iEnd == -1) throw new IOException(strReply);
		String[] astr = strReply.substring(iStart + 1, iEnd).split(",");
		if (astr.length != 6) throw new IOException(strReply);
		String strHost = astr[0].trim() + "." + astr[1].trim() + "." + astr[2].trim() + "." + astr[3].trim();
		int iPort = (Integer.parseInt(astr[4].trim()) << 8) + Integer.parseInt(astr[5].trim());
		Socket socket = new Socket();
		socket.connect(new java.net.InetSocketAddress(strHost, iPort), m_iSocketTimeout);
		socket.setSoTimeout(m_iSocketTimeout);
		return socket;
	}

	/**
	 * Sends the given command with its argument, and returns the reply when it is one the reply table
	 * accepts for it.
	 */
	private String command(String strCmd, String strArg) throws IOException {
		if (m_socketCtrl == null) throw new IOException("Not connected");
		getLogger().debug("Sending: " + strCmd + (strCmd.startsWith("PASS") ? "****" : (strArg == null ? "" : strArg)));
		m_writerCtrl.write(strCmd + (strArg == null ? "" : strArg) + "\r\n");
		m_writerCtrl.flush();
		String strReply = readReply();
		checkReply(strCmd, strReply);
		return strReply;
	}

	/**
	 * Reads one reply. A multi-line reply "123-..." ends with the line starting "123 ". The whole
	 * reply is returned, with its lines separated by newlines.
	 */
	private String readReply() throws IOException {
		String strLine = m_readerCtrl.readLine();
		if (strLine == null) throw new IOException("Connection closed by FTP server");
		String strReply = strLine;
		if (strLine.length() > 3 && strLine.charAt(3) == '-') {
			String strEnd = strLine.substring(0, 3) + " ";
			do {
				strLine = m_readerCtrl.readLine();
				if (strLine == null) throw new IOException("Connection closed by FTP server");
				strReply += "\n" + strLine;
			} while (!strLine.startsWith(strEnd));
		}
		getLogger().debug("Reply: " + strReply);
		return strReply;
	}

	/**
	 * Throws an IOException with the reply as message, when the reply table does not accept it.
	 */
	private void checkReply(String strKey, String strReply) throws IOException {
		String[] astrAccepted = (String[]) m_bundleReplies.getObject(strKey);
		for (int i = 0; i < astrAccepted.length; i++) {
			if (strReply.startsWith(astrAccepted[i])) return;
		}
		throw new IOException(strReply);
	}

}
