/*
 * Uploads a 5000-byte file through FtpBean, using active transfer, to the FTP server that
 * BoardStandIn.start brings up. It then compares the bytes that land in the returned folder as
 * index.img. A second test expects a login with a wrong password to throw an IOException whose
 * message starts with reply code 530.
 */
package com.prilavo.netloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.prilavo.BoardStandIn;
import com.prilavo.net.ftp.FtpBean;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Webpage upload with FtpBean and the board's reply table, as PaneFirmware and PaneWebfiles do it.
 */
public class FtpUploadTest {

	@Test
	public void uploadArrivesAsIndexImg() throws Exception {
		File folderBoard = BoardStandIn.start();
		File fileImg = File.createTempFile("web", ".img");
		byte[] aby = new byte[5000];
		// i * 31 cut to a byte gives a varied pattern, so dropped or shifted bytes change the
		// comparison.
		for (int i = 0; i < aby.length; i++) aby[i] = (byte) (i * 31);
		Files.write(fileImg.toPath(), aby);

		FtpBean ftp = new FtpBean(new FtpReplyResourceBundleSBC());
		ftp.setSocketTimeout(2000);
		ftp.ftpConnect("127.0.0.1", "admin", "pw");
		ftp.setPassiveModeTransfer(false);
		ftp.putBinaryFile(fileImg.getAbsolutePath(), "index.img");
		ftp.close();
		// The file named in putBinaryFile is expected directly in the folder that
		// BoardStandIn.start returned.
		assertArrayEquals(aby, Files.readAllBytes(new File(folderBoard, "index.img").toPath()));
	}

	@Test
	public void wrongPasswordIsRefusedWithTheServersReply() throws Exception {
		BoardStandIn.start();
		FtpBean ftp = new FtpBean(new FtpReplyResourceBundleSBC());
		ftp.setSocketTimeout(2000);
		try {
			ftp.ftpConnect("127.0.0.1", "admin", "wrong");
			fail("login accepted");
		} catch (IOException e) {
			// The exception message is expected to carry the server's reply, code first.
			assertTrue(e.getMessage(), e.getMessage().startsWith("530"));
		}
		ftp.close();
	}
}
