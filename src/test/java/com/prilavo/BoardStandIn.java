package com.prilavo;

import com.prilavo.stubs.TargetBoardStandIn;

import java.io.File;
import java.nio.file.Files;

/**
 * Starts one target board stand-in for all tests of a run, with a fresh output folder.
 */
public class BoardStandIn {

	private static TargetBoardStandIn m_board = null;
	private static File m_folderOut = null;

	public static synchronized File start() throws Exception {
		if (m_board == null) {
			File folderOut = Files.createTempDirectory("board").toFile();
			TargetBoardStandIn board = new TargetBoardStandIn(folderOut);
			board.start();
			m_board = board;
			m_folderOut = folderOut;
		}
		return m_folderOut;
	}
}
