/*
 * Keeps save-game files in two directories, an active one and a backup one, and groups them by
 * player in two player managers. It copies, moves or deletes them between the two sides. User
 * actions arrive from the view as handler calls, and each long job runs in one of the inner
 * SwingWorker classes. A worker updates the view's progress bars, then calls a synchronized finish
 * handler that unlocks the UI and clears that worker's reference. A boolean mode runs through the
 * code: true means the active side (for copies, active to backup), false the backup side.
 * Launching first moves the other save games aside in chained copy workers (thread mode 3, then
 * 4), then starts the launch thread, whose notifications keep the active side current; settings
 * live in settings.prs in the working directory.
 */
package renvotra;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

/**
 * Main program logic.
 * 
 */
public class RenvoTraApp extends SingleFrameApplication implements RenvoTraGuiConnector,
		RenvoTraThreadNotifier, WindowListener {

	/**
	 * Background worker: set to background another thread for a generic work
	 * (needs to show a "alive" message or screen and some sort of mechanism to
	 * show that something is in progress)
	 * 
	 * 
	 */
	class SwingWorkerSaveGameLoader extends SwingWorker implements RenvoTraProgressNotifier {

		/**
		 * Save file to read. When it stays null, doInBackground only waits and reads nothing, and
		 * done() still runs the finish handler.
		 */
		private String m_sFilePath;
		private String m_sMessage;
		/**
		 * True reads into the active side, false into the backup side; it picks both the manager
		 * in init and the view table that gets the new row.
		 */
		private boolean m_bMode;
		private RenvoTraPlayerManager m_tCharacterManager = null;
		/**
		 * The save game object taken from the view; read() fills it in place, and the finish
		 * handler later gets its screenshot through getSaveGame().
		 */
		private RenvoTraSaveGame m_tSaveGame;
		/**
		 * The other side's loader as it was when this one was created, possibly null.
		 * doInBackground polls it, so this read starts only after that worker has ended or been
		 * cancelled.
		 */
		private SwingWorkerSaveGameLoader m_tWorkerToWaitFor;

		/**
		 * pa_tWorkerToWaitFor may be null, and then doInBackground starts reading at once.
		 */
		public SwingWorkerSaveGameLoader(SwingWorkerSaveGameLoader pa_tWorkerToWaitFor) {

			m_sFilePath = null;
			m_tSaveGame = null;
			m_sMessage = null;
			m_bMode = false;
			m_tWorkerToWaitFor = pa_tWorkerToWaitFor;

		}

		public RenvoTraSaveGame getSaveGame() {

			return m_tSaveGame;

		}

		/**
		 * Must run before execute(). It stores what to read and picks the player manager by mode
		 * from the outer fields at call time.
		 */
		public void init(final String pa_sFilePath, RenvoTraSaveGame pa_tSaveGame,
				final boolean pa_bMode, final String pa_sMessage) {
			m_sFilePath = pa_sFilePath;
			m_tSaveGame = pa_tSaveGame;
			m_sMessage = pa_sMessage;
			m_bMode = pa_bMode;
			m_tCharacterManager = true == pa_bMode ? m_tPlayerManagerActiveSaveGames : m_tPlayerManagerBackupSaveGames;

		}

		public boolean getMode() {

			return m_bMode;

		}

		/**
		 * Polls the other loader every 100 ms. An interrupt during the sleep is swallowed and the
		 * condition is simply checked again, so the wait lasts until the other worker reports done
		 * or cancelled.
		 */
		@Override
		public Object doInBackground() {
			
		    // sleeps on one worker until the other one is finished
		    if ( null != m_tWorkerToWaitFor )
		    {
		    	while(
		    			null != m_tWorkerToWaitFor && 
		    			false == m_tWorkerToWaitFor.isDone() &&
		    			false == m_tWorkerToWaitFor.isCancelled()
		    	)
		    	{
		    		
			    	try 
			    	{
						Thread.sleep(100);
					} 
			    	catch (InterruptedException lc_tException) 
					{
						// nothing
					}
		    		
		    	}
		    }
		    
		    
		    // The current bar gets a fixed range of 100, and read() reports into it through
		    // notifyProgress, since this worker is passed as its progress notifier.
		    if ( null != m_sFilePath )
		    {

				m_tView.initCurrentProgress(100);
				m_tView.setStringCurrentProgress(m_sFilePath);

				m_tView.setMessage(m_sMessage);

				// read savegame
				m_tSaveGame.read(m_sFilePath, this, true);

				// add savegame to character manager
				m_tCharacterManager.add(m_tSaveGame);

				// The read save game joins the table of the side it came from, as well as that
				// side's manager.
				if (true == m_bMode)
					m_tView.addActiveSaveGame(m_tSaveGame, false);
				else
					m_tView.addBackupSaveGame(m_tSaveGame, false);
				
		    }

			return null;

		}

		/**
		 * Reports that arrive after a cancel are dropped, so a stopped read does not move the bar
		 * that the cancel handler has just reset.
		 */
		@Override
		public void notifyProgress(int pa_iValue) {
			if (false == isCancelled())
				m_tView.setCurrentProgress(pa_iValue);

		}

		/**
		 * SwingWorker runs done() on the event dispatch thread after doInBackground returns or the
		 * worker is cancelled. The side is passed on so that only that side's screenshot and
		 * worker reference change.
		 */
		@Override
		protected void done() {

			handleSaveGameWorkerThreadFinished(m_bMode, isCancelled());

		}

	}

	/*
	 * 
	 * Thread processing for the action of deleting selected items (save game /
	 * players)
	 * 
	 */
	class SwingWorkerSaveGameDelete extends SwingWorker {

		/**
		 * Thread mode id handed to handleNonScanWorkerThreadFinished. Every caller here passes 0,
		 * which selects the delete-done message and a screenshot reload.
		 */
		private int m_iModeId;
		/**
		 * Counts save games removed from the manager and passed to deleteFile. The cancel handler
		 * reads it to report partial progress.
		 */
		private int m_iAmountProcessedFiles;
		private boolean m_bMode = false;
		private List<RenvoTraSaveGame> m_tSaveGames;
		private RenvoTraPlayerManager m_tCharacterManagerSource;
		private RenvoTraPlayerManager m_tCharacterManagerDestination;

		public SwingWorkerSaveGameDelete() {

			m_iAmountProcessedFiles = 0;
			m_iModeId = 0;
			m_sLaunchPlayer = null;

			m_tSaveGames = null;
			m_tCharacterManagerSource = null;
			m_tCharacterManagerDestination = null;

		}

		/**
		 * true deletes from the active side, false from the backup side. A null or empty list
		 * makes doInBackground do nothing, and done() then only unlocks the UI.
		 */
		public final void init(final int pa_iModeId, List<RenvoTraSaveGame> pa_tSaveGames,
				final boolean pa_bMode) {

			m_tCharacterManagerSource = true == pa_bMode ? m_tPlayerManagerActiveSaveGames
					: m_tPlayerManagerBackupSaveGames;
			m_tCharacterManagerDestination = true == pa_bMode ? m_tPlayerManagerBackupSaveGames
					: m_tPlayerManagerActiveSaveGames;

			m_tSaveGames = pa_tSaveGames;
			m_bMode = pa_bMode;
			m_iModeId = pa_iModeId;

		}

		/**
		 * Works through the list in order. Each save game is removed from the source manager, its
		 * file is deleted, and the view is told. A player whose last save game went is removed as
		 * well.
		 */
		@Override
		public Object doInBackground() {

			int lc_iCountSaveGames = 0;
			int lc_iCountTotal = 0;
			int lc_iAmountSaveGames = 0;
			boolean lc_bReselect = false;
			boolean lc_bEmpty = false;

			String lc_sSourceFileName = null;
			String lc_sSourcePlayerName = null;

			RenvoTraPlayer lc_tSourcePlayer = null;

			// The size is taken once and serves both as the total progress range and for the
			// last-item test below.
			if (null != m_tCharacterManagerSource && null != m_tCharacterManagerDestination && null != m_tSaveGames
					&& 0 < (lc_iAmountSaveGames = m_tSaveGames.size())) {

				m_tView.initTotalProgress(lc_iAmountSaveGames);

				if (false == isCancelled()) {

					// The cancel check at the top of each pass stops before the next file. Files
					// already deleted stay deleted, and done() still reports the count reached.
					for (RenvoTraSaveGame lc_tSaveGame : m_tSaveGames) {

						if (true == isCancelled())
							return null;

						lc_sSourcePlayerName = lc_tSaveGame.getPlayerName();

						// Removing the entry from the manager before deleting the file means the
						// per-player count read below already leaves this save game out.
						if (null != lc_tSaveGame && null != (lc_sSourceFileName = lc_tSaveGame.getFilePath())) {

							// remove savegame from character manager
							m_tCharacterManagerSource.removeSaveGame(lc_tSaveGame);

							deleteFile(lc_tSaveGame.getFilePath());

							m_iAmountProcessedFiles++;

							// True only on the last save game of the list; with 3 entries the
							// counter reaches 3 on the third pass. The view reselects only then,
							// and only if the player still has save games left.
							lc_bReselect = (++lc_iCountSaveGames == lc_iAmountSaveGames);
							lc_bEmpty = 0 == m_tCharacterManagerSource.getSaveGameAmount(lc_sSourcePlayerName);

							if (true == m_bMode)
								m_tView.removeActiveSaveGame(lc_tSaveGame, false == lc_bEmpty && true == lc_bReselect);
							else
								m_tView.removeBackupSaveGame(lc_tSaveGame, false == lc_bEmpty && true == lc_bReselect);

						}

						if (false == isCancelled())
							m_tView.setTotalProgress(++lc_iCountTotal);

						// A player left with no save games is dropped from the manager and from
						// the player list. The second argument is true while the side still holds
						// any save game at all.
						if (null != (lc_tSourcePlayer = m_tCharacterManagerSource.getPlayer(lc_sSourcePlayerName))
								&& 0 == lc_tSourcePlayer.getSaveGameAmount()) {

							m_tCharacterManagerSource.removePlayer(lc_sSourcePlayerName);

							if (true == m_bMode)
								m_tView.removeActivePlayer(lc_tSourcePlayer,
										0 < m_tCharacterManagerSource.getSaveGameAmount(), false);
							else
								m_tView.removeBackupPlayer(lc_tSourcePlayer,
										0 < m_tCharacterManagerSource.getSaveGameAmount(), false);
						}

						// The amount label is refreshed after every file and counts only save
						// games of the players currently selected on that side.
						if (true == m_bMode) {
							// update amount display

							m_tView.setAmountActive(m_tPlayerManagerActiveSaveGames,
									m_tPlayerManagerActiveSaveGames.getSaveGameAmountForList(m_tView
											.getSelectedActivePlayers()));

						} else
							m_tView.setAmountBackup(m_tPlayerManagerBackupSaveGames,
									m_tPlayerManagerBackupSaveGames.getSaveGameAmountForList(m_tView
											.getSelectedBackupPlayers()));

					}

				}

			}

			return null;

		}

		/**
		 * Asks the file system to delete the path and reports nothing back. The caller has already
		 * counted the file.
		 */
		private void deleteFile(final String pa_sFilePath) {

			File lc_tFile = null;

			if (null != pa_sFilePath && null != (lc_tFile = new File(pa_sFilePath))) {

				lc_tFile.delete();

			}

		}

		/**
		 * Also runs after a cancel, so the message shows how many files were handled before the
		 * stop.
		 */
		@Override
		protected void done() {

			handleNonScanWorkerThreadFinished(m_iModeId, m_iAmountProcessedFiles, m_bMode);

		}

		public int getProcessedAmount() {

			return m_iAmountProcessedFiles;

		}

	}

	/*
	 * 
	 * Thread for the action of copying selected items (save game / players)
	 * 
	 */
	class SwingWorkerSaveGameCopy extends SwingWorker {

		/**
		 * 1 backup, 2 restore, 3 restore before a launch, 4 backup before a launch; read by
		 * handleNonScanWorkerThreadFinished to choose the follow-up.
		 */
		private int m_iThreadModeId;
		/**
		 * 0 copies. 1 moves, deleting each source only after its copy succeeded. The launch
		 * handlers always pass 1.
		 */
		private int m_iWorkMode;
		/**
		 * Raised in copyFile only after the read/write loop has finished without an exception.
		 */
		private int m_iAmountProcessedFiles;
		/**
		 * true copies active to backup, false backup to active.
		 */
		private boolean m_bMode = false;
		/**
		 * With a single selected destination player whose name equals a copied save game's player,
		 * the new copy is also added to the visible save game table.
		 */
		private boolean m_bDestinationMultiSelection = false;
		private String m_sDestinationSelection;
		private List<RenvoTraSaveGame> m_tSaveGames;
		private RenvoTraPlayerManager m_tCharacterManagerSource;
		private RenvoTraPlayerManager m_tCharacterManagerDestination;

		public SwingWorkerSaveGameCopy() {

			m_iAmountProcessedFiles = 0;
			m_iThreadModeId = 0;
			m_iWorkMode = 0;

			m_tSaveGames = null;
			m_tCharacterManagerSource = null;
			m_tCharacterManagerDestination = null;
			m_sDestinationSelection = null;

		}

		/**
		 * The source and destination managers are chosen from pa_bMode. The destination selection
		 * arguments only control whether new rows appear in the destination table.
		 */
		public void init(final int pa_iModeId, final int pa_iWorkMode,
				List<RenvoTraSaveGame> pa_tSaveGames, final boolean pa_bMode,
				final boolean pa_bDestinationMultiSelection, final String pa_sDestinationSelection) {

			m_tCharacterManagerSource = true == pa_bMode ? m_tPlayerManagerActiveSaveGames
					: m_tPlayerManagerBackupSaveGames;
			m_tCharacterManagerDestination = true == pa_bMode ? m_tPlayerManagerBackupSaveGames
					: m_tPlayerManagerActiveSaveGames;

			m_bDestinationMultiSelection = pa_bDestinationMultiSelection;
			m_sDestinationSelection = pa_sDestinationSelection;

			m_tSaveGames = pa_tSaveGames;
			m_bMode = pa_bMode;
			m_iThreadModeId = pa_iModeId;
			m_iWorkMode = pa_iWorkMode;

		}

		@Override
		public Object doInBackground() {

			int lc_iCountTotal = 0;
			int lc_iAmountSaveGames = 0;

			boolean lc_bDestinationHasPlayer = false;
			boolean lc_bReselect = false;
			boolean lc_bEmpty = false;

			String lc_sSourcePlayerName = null;
			String lc_sSourceFileName = null;
			String lc_sDestinationFile = null;
			// The destination directory is read from the view once, when the worker starts.
			String lc_sDestinationDir = true == m_bMode ? m_tView.getBackupPath() : m_tView.getActivePath();

			RenvoTraPlayer lc_tSourcePlayer = null;
			RenvoTraSaveGame lc_tNewSaveGame = null;

			// The destination side's player selection before the copy, so it can be restored after
			// a new player row is inserted into that list.
			List<RenvoTraPlayer> lc_tDestinationPlayerOldSelection = true == m_bMode ? m_tView
					.getSelectedBackupPlayers() : m_tView.getSelectedActivePlayers();

			if (null != m_tCharacterManagerSource && null != m_tCharacterManagerDestination && null != m_tSaveGames
					&& 0 < (lc_iAmountSaveGames = m_tSaveGames.size())) {

				m_tView.initTotalProgress(lc_iAmountSaveGames);

				for (RenvoTraSaveGame lc_tSaveGame : m_tSaveGames) {

					if (true == isCancelled())
						return null;

					if (null != lc_tSaveGame) {

						lc_sSourcePlayerName = lc_tSaveGame.getPlayerName();
						lc_bDestinationHasPlayer = m_tCharacterManagerDestination.hasPlayer(lc_sSourcePlayerName);

						if (null != (lc_sSourceFileName = lc_tSaveGame.getFilePath())) {

							if (true == isCancelled())
								return null;

							// The file name is kept. "D:\backup", the separator and "Save 3.ess"
							// give "D:\backup\Save 3.ess", and FileOutputStream replaces a file of
							// that name that is already there.
							lc_sDestinationFile = lc_sDestinationDir + m_sSeparator + lc_tSaveGame.getFileName();

							if (true == copyFile(lc_sSourceFileName, lc_sDestinationFile, lc_tSaveGame)) {

								// The destination save game is built from the source object and
								// the new path, then registered in the destination manager.
								lc_tNewSaveGame = new RenvoTraSaveGame(lc_tSaveGame, lc_sDestinationFile);

								// add savegame to character manager
								m_tCharacterManagerDestination.add(lc_tNewSaveGame);

								// Counts successful copies only; it drives the total bar and the
								// last-item test for moves.
								lc_iCountTotal++;

								// add newly added savegames to the display
								// table
								if (false == m_bDestinationMultiSelection && null != lc_sSourcePlayerName
										&& null != m_sDestinationSelection
										&& lc_sSourcePlayerName.equals(m_sDestinationSelection)) {

									if (true == m_bMode)
										m_tView.addBackupSaveGame(lc_tNewSaveGame, false);
									else
										m_tView.addActiveSaveGame(lc_tNewSaveGame, false);

								}

								// add newly added player to the display table
								if (false == lc_bDestinationHasPlayer) {

									// hasPlayer was read before add(), so this branch runs once
									// per player that is new on the destination side. Later save
									// games of the same player find it present.
									if (true == m_bMode)
										m_tView.addBackupPlayer(m_tCharacterManagerDestination
												.getPlayer(lc_sSourcePlayerName));
									else
										m_tView.addActivePlayer(m_tCharacterManagerDestination
												.getPlayer(lc_sSourcePlayerName));

									// !m_bMode names the destination side, whose earlier player
									// selection is restored after the insert.
									m_tView.reselectPlayers(lc_tDestinationPlayerOldSelection, !m_bMode);

								}

								// In move mode the source entry and file go only after copyFile
								// returned true, so a failed copy keeps the original.
								if (1 == m_iWorkMode) {

									// remove savegame from character manager
									m_tCharacterManagerSource.removeSaveGame(lc_tSaveGame);

									deleteFile(lc_tSaveGame.getFilePath());

									// True on the last successful copy: with 4 save games that all
									// copy, it is true on the fourth.
									lc_bReselect = (lc_iCountTotal == lc_iAmountSaveGames);
									lc_bEmpty = 0 == m_tCharacterManagerSource.getSaveGameAmount(lc_sSourcePlayerName);

									if (true == m_bMode)
										m_tView.removeActiveSaveGame(lc_tSaveGame, !lc_bEmpty & lc_bReselect);
									else
										m_tView.removeBackupSaveGame(lc_tSaveGame, !lc_bEmpty & lc_bReselect);

									// A source player can only become empty in move mode. It is
									// then removed from its manager and its list.
									if (null != (lc_tSourcePlayer = m_tCharacterManagerSource
											.getPlayer(lc_sSourcePlayerName))
											&& 0 == lc_tSourcePlayer.getSaveGameAmount()) {

										m_tCharacterManagerSource.removePlayer(lc_sSourcePlayerName);

										if (true == m_bMode)
											m_tView.removeActivePlayer(lc_tSourcePlayer, true, false);
										else
											m_tView.removeBackupPlayer(lc_tSourcePlayer, true,
													m_iThreadModeId == 3);

									}

								}

								// Both amount labels are refreshed, because a copy changes one
								// side and a move changes both.
								m_tView.setAmountActive(m_tPlayerManagerActiveSaveGames,
										m_tPlayerManagerActiveSaveGames.getSaveGameAmountForList(m_tView
												.getSelectedActivePlayers()));

								m_tView.setAmountBackup(m_tPlayerManagerBackupSaveGames,
										m_tPlayerManagerBackupSaveGames.getSaveGameAmountForList(m_tView
												.getSelectedBackupPlayers()));

							}

						}

					}

					// The bar is set to the number of successful copies so far, so it advances
					// only when a copy succeeds.
					if (false == isCancelled())
						m_tView.setTotalProgress(lc_iCountTotal);

				}

			}

			return null;

		}

		/**
		 * Copies in blocks of 1048576 bytes. The current bar's range is the file's count of whole
		 * blocks, and each read moves it one step. Returns false for null arguments or any
		 * exception; on success, the copy gets the save game's file date as its last-modified
		 * time.
		 */
		private synchronized boolean copyFile(final String pa_sSourceFileName, final String pa_sDestinationFileName,
				final RenvoTraSaveGame pa_tSaveGame) {

			int lc_iCountCurrent = 0;
			int lc_iFileSize = 0;
			int lc_iBytesRead = 0;
			int lc_iBytesReadTotal = 0;
			int lc_iRatio = 0;

			boolean lc_bResult = false;

			File lc_tSourceFile = null;
			File lc_tDestinationFile = null;

			FileInputStream lc_tInputStream = null;
			FileOutputStream lc_tOutputStream = null;

			byte[] lc_tBuffer = new byte[1048576];

			if (null != pa_sSourceFileName && null != pa_sDestinationFileName && null != pa_tSaveGame && null != lc_tBuffer
					&& null != (lc_tSourceFile = new File(pa_sSourceFileName))) {

				// The length is cast to int before the range is worked out: a 3145728-byte file
				// gives 3, and any file under 1048576 bytes gives 0.
				lc_iFileSize = (int) lc_tSourceFile.length();
				lc_iRatio = lc_iFileSize / 1048576;
				lc_iBytesRead = 0;
				lc_iBytesReadTotal = 0;
				lc_iCountCurrent = 0;

				m_tView.initCurrentProgress(lc_iRatio);
				m_tView.setStringCurrentProgress(pa_sSourceFileName);

				try {

					if (null != (lc_tInputStream = new FileInputStream(lc_tSourceFile))) {

						if (null != (lc_tOutputStream = new FileOutputStream(pa_sDestinationFileName))) {

							try {

								// read() returns -1 at the end of the file, which ends the loop.
								// Each pass writes exactly the bytes just read.
								while ((lc_iBytesRead = lc_tInputStream.read(lc_tBuffer)) > 0) {

									lc_tOutputStream.write(lc_tBuffer, 0, lc_iBytesRead);

									lc_iBytesReadTotal += lc_iBytesRead;

									if (lc_iBytesReadTotal >= lc_iRatio)
										lc_iBytesReadTotal = 0;

									if (false == isCancelled())
										m_tView.setCurrentProgress(++lc_iCountCurrent);

								}

								// The copy counts as processed and successful only once the
								// read/write loop has ended without an exception. A failed copy
								// may leave a partial destination file, and the source is kept.
								m_iAmountProcessedFiles++;

								lc_bResult = true;

							} catch (Exception lc_tException) {

							}

							// The output stream is closed even when the loop failed, and the input
							// stream is closed after it.
							if (null != lc_tOutputStream)
								try {

									lc_tOutputStream.close();

								} catch (Exception lc_tException) {

								}

						}

						if (null != lc_tInputStream)
							try {

								lc_tInputStream.close();

							} catch (Exception lc_tException) {

							}

					}

				} catch (Exception lc_tException) {

					// the destination could not be opened
					if (null != lc_tInputStream)
						try {

							lc_tInputStream.close();

						} catch (Exception lc_tCloseException) {

						}

				}

			}

			// keep the original file date on the copy
			if (true == lc_bResult && null != (lc_tDestinationFile = new File(pa_sDestinationFileName)))
				lc_tDestinationFile.setLastModified(pa_tSaveGame.getFileDate());

			// The file name label is cleared whether or not the copy worked.
			m_tView.setStringCurrentProgress(null);

			return lc_bResult;

		}

		private synchronized void deleteFile(final String pa_sFilePath) {

			File lc_tFile = null;

			if (null != pa_sFilePath && null != (lc_tFile = new File(pa_sFilePath))) {

				lc_tFile.delete();

			}

		}

		/**
		 * Finish hook on the event thread, also called after a cancel, with the number of files
		 * that were copied so far.
		 */
		@Override
		protected void done() {

			handleNonScanWorkerThreadFinished(m_iThreadModeId, m_iAmountProcessedFiles, m_bMode);

		}

		public final int getProcessedAmount() {

			return m_iAmountProcessedFiles;

		}

		public final boolean getMode() {

			return m_bMode;

		}

		/**
		 * handleNonScanWorkerThreadFinished reads this to tell a move from a copy before it drops
		 * the worker reference.
		 */
		public final int getWorkMode() {

			return m_iWorkMode;

		}

	}

	/**
	 * Background worker: set to background another thread for a generic work
	 * (needs to show a "alive" message or screen and some sort of mechanism to
	 * show that something is in progress)
	 * 
	 * 
	 */
	class SwingWorkerDirectoryScan extends SwingWorker implements RenvoTraProgressNotifier {

		/**
		 * Built from the path given to init; listFiles on it supplies the save files to read.
		 */
		private File m_tDirectory;
		private boolean m_bMode;
		/**
		 * false suppresses the file-count message at the start of the scan.
		 */
		private boolean m_bShowMessage;
		/**
		 * Read by handleScanWorkerThreadFinished, which then reloads the selected save game's
		 * screenshot once the rebuilt tables are in place.
		 */
		private boolean m_bIsRescan;
		private String m_sMessageString;
		private RenvoTraPlayerManager m_tCharacterManager = null;

		public SwingWorkerDirectoryScan() {

			m_tDirectory = null;
			m_sMessageString = null;
			m_bMode = false;
			m_bIsRescan = false;
			m_bShowMessage = true;

		}

		/**
		 * The directory is fixed when init runs. true fills the active manager, false the backup
		 * manager.
		 */
		public void init(final String pa_sDirectory, final boolean pa_bIsRescan, final boolean pa_bMode,
				final String pa_sMessageString, final boolean pa_bShowMessage) {

			m_tDirectory = new File(pa_sDirectory);
			m_tCharacterManager = true == pa_bMode ? m_tPlayerManagerActiveSaveGames
					: m_tPlayerManagerBackupSaveGames;
			m_bMode = pa_bMode;
			m_sMessageString = pa_sMessageString;
			m_bShowMessage = pa_bShowMessage;
			m_bIsRescan = pa_bIsRescan;

		}

		public boolean getMode() {

			return m_bMode;

		}

		@Override
		public Object doInBackground() {

			int lc_iCount = 0;

			File[] lc_tSaveFiles = null;

			String lc_sFileName = null;

			RenvoTraSaveGame lc_tSaveGame = null;

			// listFiles returns null when the path is not a readable directory. That, or no
			// matching file, skips the loop, and done() still runs the finish handler.
			if (null != m_tDirectory
					&& null != (lc_tSaveFiles = m_tDirectory.listFiles(new RenvoTraSaveFileFilter()))
					&& 0 < lc_tSaveFiles.length) {

				m_tView.initTotalProgress(lc_tSaveFiles.length);
				m_tView.initCurrentProgress(100);

				if (true == m_bShowMessage) {

					// The template's %d gets the file count: with 12 matches, "Found %d" becomes
					// "Found 12".
					m_tView.setMessage(insertNumberString(m_sMessageString, lc_tSaveFiles.length));

				}

				// iterate through the results of the file selection filter
				for (File lc_tCurrentFile : lc_tSaveFiles) {

					// cancel the operation if requested
					if (false != isCancelled())
						break;

					// A path that can't be resolved, or a file read() rejects, is skipped without
					// a message. The total bar still advances for it.
					try {

						if (null != (lc_sFileName = lc_tCurrentFile.getCanonicalPath())) {

							m_tView.setStringCurrentProgress(lc_sFileName);

							// read savegame
							if (null != (lc_tSaveGame = new RenvoTraSaveGame())
									&& true == lc_tSaveGame.read(lc_sFileName, this, false)) {

								// add savegame to character manager
								m_tCharacterManager.add(lc_tSaveGame);

							}

						}

					} catch (IOException lc_tException) {

					}

					// Counts every file visited, read or not, so the bar ends at the full count
					// unless cancelled.
					if (false == isCancelled())
						m_tView.setTotalProgress(++lc_iCount);

				}

				m_tView.setStringCurrentProgress(null);

			}

			return null;

		}

		public final boolean isRescan() {

			return m_bIsRescan;

		}

		@Override
		public void notifyProgress(int pa_iValue) {
			if (false == isCancelled())
				m_tView.setCurrentProgress(pa_iValue);

		}

		/**
		 * Also runs after a cancel; the finish handler then clears the half-filled manager.
		 */
		@Override
		protected void done() {

			handleScanWorkerThreadFinished(m_bMode, isCancelled());

		}

	}

	/**
	 * Main window, created in startup. Every handler uses it, so none may run before startup has
	 * built it.
	 */
	private RenvoTraView m_tView;

	/**
	 * Bundle renvotra/resources/RenvoTraMessages for the default locale. ResourceBundle.getString
	 * throws MissingResourceException for an absent key.
	 */
	private ResourceBundle m_tLocalizedMessages;
	/**
	 * Settings loaded from and saved to settings.prs. Paths, launch binary, prefix and launch
	 * parameters are stored as strings, and the *_MODE entries as decimal integer strings.
	 */
	private Properties m_tProperties;
	private String m_sSeparator;

	/**
	 * One reference per job kind. A handler sets it when it starts a worker, and the matching
	 * finish handler sets it back to null; cancel and exit only act on references that are set.
	 */
	private SwingWorkerDirectoryScan m_tWorkerDirectoryScan;
	private SwingWorkerSaveGameDelete m_tWorkerDeleteSaveGames;
	private SwingWorkerSaveGameCopy m_tWorkerCopySaveGames;
	/**
	 * One loader per side. performSaveGameListSelection starts a new one only while that side's
	 * reference is null, and handleSaveGameWorkerThreadFinished clears it again.
	 */
	private SwingWorkerSaveGameLoader m_tWorkerLoaderSaveGamesActive;
	private SwingWorkerSaveGameLoader m_tWorkerLoaderSaveGamesBackup;

	/**
	 * True during the startup scan chain; while it is set, a finished active scan starts the
	 * backup scan. It is cleared when the backup scan ends, when there is nothing to scan, or by
	 * cancel.
	 */
	private boolean m_bInitializing = true;
	/**
	 * Set when a launch needs save games moved first. The copy finish handler continues the launch
	 * only while it is still true, and cancel clears it.
	 */
	private boolean m_bPrepareForLaunching = false;
	/**
	 * Taken from INIT_MODE. 0, or no stored value, scans both directories at startup; any other
	 * value scans only the active one.
	 */
	private boolean m_bScanAll = true;

	/**
	 * Number of delete and modify notifications received while the current launch runs. It is
	 * reset by launchSkyrim and shown in the launch-done and launch-aborted messages.
	 */
	private int m_iSaveGameChanges;

	/**
	 * Name of the player to launch with, carried from the mode 3 restore to the active launch
	 * handler that runs after it.
	 */
	private String m_sLaunchPlayer;

	/**
	 * Players and their save games per side. The directory scans build them, and they are kept in
	 * step with every copy, move, delete and launch-time change.
	 */
	private RenvoTraPlayerManager m_tPlayerManagerActiveSaveGames;
	private RenvoTraPlayerManager m_tPlayerManagerBackupSaveGames;
	/**
	 * Set while a launch thread runs. launchSkyrim starts no second one while it is set, and
	 * notifySkyrimTerminated or cancel clear it.
	 */
	private RenvoTraLaunchThread m_tLaunchThread;

	public RenvoTraApp() {

		m_tWorkerDirectoryScan = null;
		m_tWorkerCopySaveGames = null;
		m_tWorkerLoaderSaveGamesActive = null;
		m_tWorkerLoaderSaveGamesBackup = null;

		m_tLaunchThread = null;

		m_tProperties = new Properties();
		// The platform's name separator, for example a backslash on Windows; used wherever a
		// directory and a file name are joined.
		m_sSeparator = System.getProperty("file.separator");

		m_tLocalizedMessages = ResourceBundle
				.getBundle("renvotra/resources/RenvoTraMessages");
		m_iSaveGameChanges = 0;

		m_tPlayerManagerActiveSaveGames = new RenvoTraPlayerManager();
		m_tPlayerManagerBackupSaveGames = new RenvoTraPlayerManager();

	}

	@Override
	protected void startup() {

		String lc_sActivePath = "";
		String lc_sBackupPath = "";
		String lc_sWorkModeString = null;
		String lc_sConfirmationModeString = null;
		String lc_sOverwriteModeString = null;
		String lc_sMinimizeString = null;
		String lc_sImageModeString = null;
		String lc_sLaunchBinary = null;
		String lc_sAutoSaveString = null;
		String lc_sQuickSaveString = null;
		String lc_sPrefixString = null;
		String lc_sLaunchParameters = null;
		String lc_sInitModeString = null;

		boolean lc_bFreshStart = true;

		if (null != m_tProperties) {

			try {

				// When settings.prs can't be read, every value stays null, the two paths stay
				// empty strings, and lc_bFreshStart stays true.
				if (true == loadProperties()) {
					// checkPath turns a stored directory that is missing, not a directory, or not
					// both readable and writable into null.
					lc_sActivePath = checkPath(getPropertyString("ACTIVE_PATH"));
					lc_sBackupPath = checkPath(getPropertyString("DESTINATION_PATH"));
					lc_sLaunchBinary = checkExecutable(getPropertyString("LAUNCH_BINARY"));
					lc_sWorkModeString = getPropertyString("WORK_MODE");
					lc_sConfirmationModeString = getPropertyString("CONFIRMATION_MODE");
					lc_sOverwriteModeString = getPropertyString("OVERWRITE_MODE");
					lc_sInitModeString = getPropertyString("INIT_MODE");
					lc_sMinimizeString = getPropertyString("MINIMIZE_MODE");
					lc_sImageModeString = getPropertyString("IMAGE_MODE");
					lc_sAutoSaveString = getPropertyString("AUTOSAVE_MODE");
					lc_sQuickSaveString = getPropertyString("QUICKSAVE_MODE");
					lc_sPrefixString = getPropertyString("PREFIX");
					lc_sLaunchParameters = getPropertyString("LAUNCH_PARAMETERS");

					lc_bFreshStart = false;

				}

				// The validated paths are written back, so an invalid stored path is erased here
				// with the empty string, which a fresh start stores from the defaults above.
				m_tProperties.put("ACTIVE_PATH", null != lc_sActivePath ? lc_sActivePath : "");
				m_tProperties.put("DESTINATION_PATH", null != lc_sBackupPath ? lc_sBackupPath : "");

			} catch (Exception lc_tException) {

			}

			// Only a stored, non-empty INIT_MODE changes m_bScanAll from its default of true.
			if (true == checkString(lc_sInitModeString))
				m_bScanAll = 0 == Integer.valueOf(lc_sInitModeString).intValue();

			// An empty or invalid stored binary falls back to the launcher found through the
			// registry. If none is found, the key is removed.
			if (false == checkString(lc_sLaunchBinary))
				lc_sLaunchBinary = getSkyrimInstallationDirectory();

			if (null != lc_sLaunchBinary)
				m_tProperties.put("LAUNCH_BINARY", lc_sLaunchBinary);
			else
				m_tProperties.remove("LAUNCH_BINARY");

			// check potential problems when active and backup path are equal
			// and erase the backup path setting then
			if (null != lc_sActivePath && null != lc_sBackupPath && lc_sActivePath.equals(lc_sBackupPath)) {

				// On a fresh start both paths are still empty strings and so equal. This step
				// therefore also leaves the backup path null then.
				m_tProperties.put("DESTINATION_PATH", "");
				lc_sBackupPath = null;

			}

			// The option arrays come from the bundle. The saved header arrangements and sort
			// orders are handed over as stored strings, null when absent.
			if (null != (m_tView = new RenvoTraView(this, this, getLocalizedComboBoxOptionsWorkMode(),
					getLocalizedYesNoOptions(), getLocalizedComboBoxOptionsLaunchMode(),
					getLocalizedComboBoxOptionsImageMode(), getLocalizedComboBoxOptionsInitMode(),
					getMonitoringDisplays(), getLocalizedTableHeaders(), getPropertyString("HEADER_ACTIVE"),
					getPropertyString("HEADER_BACKUP"), getPropertyString("SORT_ORDER_ACTIVE"),
					getPropertyString("SORT_ORDER_BACKUP")))) {

				show(m_tView);

				// The UI stays locked while the first-start notice is shown.
				if (true == lc_bFreshStart) {

					m_tView.setUILockMode(true, false);

					JOptionPane.showMessageDialog(m_tView, getLocalizedString("dialogTextFreshStart"),
							getLocalizedString("dialogTitleInformation"), JOptionPane.INFORMATION_MESSAGE);

					m_tView.setUILockMode(false, false);

				}

				// The guess runs after show(), because it may open a confirmation dialog over the
				// window.
				if (false == checkString(lc_sActivePath))
					lc_sActivePath = tryGuessSkyrimSaveGameFolder();

				// Tried after the active path is settled, because the guess may read save file
				// names in that directory.
				if (false == checkString(lc_sPrefixString))
					lc_sPrefixString = tryGuessPrefix(lc_sActivePath, true);

				// Each mode defaults to 0 when no value is stored.
				m_tView.setFileMode(null != lc_sWorkModeString ? Integer.valueOf(lc_sWorkModeString).intValue() : 0);

				m_tView.setConfirmationMode(null != lc_sConfirmationModeString ? Integer.valueOf(
						lc_sConfirmationModeString).intValue() : 0);

				m_tView.setOverwriteMode(null != lc_sOverwriteModeString ? Integer.valueOf(lc_sOverwriteModeString)
						.intValue() : 0);

				m_tView.setMinimizeMode(null != lc_sMinimizeString ? Integer.valueOf(lc_sMinimizeString).intValue() : 0);

				m_tView.setAutoSaveMode(null != lc_sAutoSaveString ? Integer.valueOf(lc_sAutoSaveString).intValue() : 0);

				m_tView.setQuickSaveMode(null != lc_sQuickSaveString ? Integer.valueOf(lc_sQuickSaveString).intValue()
						: 0);

				m_tView.setImageMode(null != lc_sImageModeString ? Integer.valueOf(lc_sImageModeString).intValue() : 0);

				m_tView.setInitMode(null != lc_sInitModeString ? Integer.valueOf(lc_sInitModeString).intValue() : 0);

				m_tView.setActivePath(lc_sActivePath);
				m_tView.setBackupPath(lc_sBackupPath);
				m_tView.setPrefix(lc_sPrefixString);
				m_tView.setLaunchBinary(lc_sLaunchBinary);
				m_tView.setLaunchOptions(lc_sLaunchParameters);
				m_tView.setOnSkyrim(false);

				// Only one scan starts here. The active scan starts the backup scan itself when it
				// ends, through handleScanWorkerThreadFinished.
				if (true == checkString(lc_sActivePath)) {

					// start scanning with active save game directory
					scanActiveSaveGamesDirectory(lc_sActivePath, getLocalizedString("messageScanningActiveSaveGames"),
							true, false);

				} else if (true == checkString(lc_sBackupPath) && true == m_bScanAll) {

					// scan only through backup path
					scanBackupSaveGamesDirectory(lc_sBackupPath, false);

				} else {

					// With nothing to scan, initialization ends here and the UI is refreshed at
					// once.
					m_bInitializing = false;

					m_tView.updateUIElements();

				}

			}

		}

	}

	@Override
	protected void configureWindow(Window root) {

	}

	/**
	 * A convenient static getter for the application instance.
	 * 
	 * @return the instance of RenvoTraApp
	 */
	public static RenvoTraApp getApplication() {

		return Application.getInstance(RenvoTraApp.class);

	}

	/**
	 * Main method launching the application.
	 */
	public static void main(String[] args) {

		// launch() creates the single application instance and then calls startup.
		launch(RenvoTraApp.class, args);

	}

	/*
	 * 
	 * Handle program exit
	 */

	@Override
	public void windowClosing(WindowEvent pa_tEvent) {

		// Closing the window runs the same shutdown as the exit button.
		handleProgramExit();

	}

	/**
	 * Terminates the program once the window is closed
	 */

	@Override
	public void windowClosed(WindowEvent pa_tEvent) {

		// Ends the JVM with status 0 once the window reports that it has closed.
		System.exit(0);

	}

	/**
	 * Implemented only for the sake of completeness
	 */

	@Override
	public void windowOpened(WindowEvent pa_tEvent) {

	}

	@Override
	public void windowIconified(WindowEvent pa_tEvent) {

	}

	@Override
	public void windowDeiconified(WindowEvent pa_tEvent) {

	}

	@Override
	public void windowActivated(WindowEvent pa_tEvent) {

	}

	@Override
	public void windowDeactivated(WindowEvent pa_tEvent) {

	}

	/**
	 * handleButtonExit
	 * 
	 */
	@Override
	public void handleButtonExit() {

		handleProgramExit();

	}

	/**
	 * 
	 * Handle any (running) threads
	 * 
	 */
	@Override
	public void handleButtonProcessCancel() {

		int lc_iAmount = 0;

		String lc_sMessage = getLocalizedString("messageInterrupted");
		String lc_sMessageKey = null;

		boolean lc_bMode = false;

		// Clearing both flags first keeps the finish handlers from starting the backup scan or
		// continuing a launch after the cancelled worker ends.
		m_bInitializing = false;
		m_bPrepareForLaunching = false;

		// cancel(true) also interrupts the worker thread. Its done() then still runs on the event
		// thread and clears the reference.
		if (null != m_tWorkerDirectoryScan)
			m_tWorkerDirectoryScan.cancel(true);

		try {

			// The processed count and direction are read before cancel(true), because the worker's
			// done() later clears the reference.
			if (null != m_tWorkerCopySaveGames) {

				// determine if the copy was done for a backup or restore action
				lc_iAmount = m_tWorkerCopySaveGames.getProcessedAmount();
				lc_bMode = m_tWorkerCopySaveGames.getMode();

				lc_sMessageKey = true == lc_bMode ? "messageBackupDone" : "messageRestoreDone";

				m_tWorkerCopySaveGames.cancel(true);

			}

		} catch (Exception lc_tException) {

		}

		try {

			// If a copy worker and a delete worker are both set, the delete count and message are
			// the ones used.
			if (null != m_tWorkerDeleteSaveGames) {

				lc_iAmount = m_tWorkerDeleteSaveGames.getProcessedAmount();
				lc_sMessageKey = "messageDeleteDone";

				m_tWorkerDeleteSaveGames.cancel(true);

			}

		} catch (Exception lc_tException) {

		}

		try {

			// The launch thread is stopped, and its reference is dropped so the next launch can
			// start a new one.
			if (null != m_tLaunchThread) {

				m_tView.setLaunched(false);
				m_tView.setOnSkyrim(false);

				m_tLaunchThread.terminate();
				m_tLaunchThread = null;

				m_tView.setMessage(insertNumberString(getLocalizedString("messageLaunchAborted"), m_iSaveGameChanges));

			}

		} catch (Exception lc_tException) {

		}

		try {

			if (null != m_tWorkerLoaderSaveGamesActive)
				m_tWorkerLoaderSaveGamesActive.cancel(true);

			if (null != m_tWorkerLoaderSaveGamesBackup)
				m_tWorkerLoaderSaveGamesBackup.cancel(true);

		} catch (Exception lc_tException) {

		}

		// The count is appended only when something was processed: "Interrupted." plus " " plus "3
		// copied" for a copy stopped after three files.
		if (0 < lc_iAmount && null != lc_sMessageKey) {

			lc_sMessage += (" " + insertNumberString(getLocalizedString(lc_sMessageKey), lc_iAmount));
			m_tView.setMessage(lc_sMessage);

		}

		// Unlocks the UI and resets the bars at once, without waiting for the cancelled workers to
		// finish.
		m_tView.setUILockMode(false, false);
		m_tView.resetProgress();

	}

	/**
	 * 
	 * Handle About button
	 * 
	 */
	@Override
	public void handleButtonAbout() {

		RenvoTraAboutDialog lc_tAboutDialog = null;

		// The UI is locked before the dialog is shown and unlocked after setVisible returns.
		if (null != (lc_tAboutDialog = new RenvoTraAboutDialog(m_tView, true))) {

			m_tView.setUILockMode(true, true);
			lc_tAboutDialog.setVisible(true);
			m_tView.setUILockMode(false, false);

		}

	}

	/**
	 * 
	 * ActionListener for selectActivePath button
	 * 
	 */
	@Override
	public void handleButtonSelectActivePath() {

		performSelectPath(true);

	}

	/**
	 * 
	 * ActionListener for selectBackupPath button
	 * 
	 */
	@Override
	public void handleButtonSelectBackupPath() {

		performSelectPath(false);

	}

	/**
	 * 
	 * ListSelectionListener for listActivePlayers
	 * 
	 */
	@Override
	public void handleListSelectionActivePlayers() {

		performCharacterListSelection(true);

	}

	/**
	 * 
	 * ListSelectionListener for listBackupPlayers
	 * 
	 */
	@Override
	public void handleListSelectionBackupPlayers() {

		performCharacterListSelection(false);

	}

	/**
	 * 
	 * ListSelectionListener for listActiveSaveGames
	 * 
	 */
	@Override
	public void handleListSelectionActiveSaveGames() {

		performSaveGameListSelection(true);

	}

	/**
	 * 
	 * ListSelectionListener for listBackupSaveGames
	 * 
	 */
	@Override
	public void handleListSelectionBackupSaveGames() {

		performSaveGameListSelection(false);

	}

	/**
	 * 
	 * ActionListener method for active 'Rescan' button
	 * 
	 */
	@Override
	public void handleButtonSelectActiveRescan(String pa_sMessage, boolean pa_bShowMessage) {

		// The rescan reads the stored ACTIVE_PATH; checkPath only decides what the view's path
		// field shows.
		scanActiveSaveGamesDirectory(checkPath(getPropertyString("ACTIVE_PATH")), pa_sMessage, pa_bShowMessage, true);

	}

	/**
	 * 
	 * ActionListener method for backup 'Rescan' button
	 * 
	 */
	@Override
	public void handleButtonSelectBackupRescan() {

		// The same for the backup side, which also keeps the startup chain's end condition in
		// scanBackupSaveGamesDirectory.
		scanBackupSaveGamesDirectory(checkPath(getPropertyString("DESTINATION_PATH")), true);

	}

	/*
	 * 
	 * ActionListener m_tButtonActiveClipboard
	 */
	@Override
	public void handleButtonActiveClipboard() {

		// Puts the screenshot now shown on the active side on the system clipboard, then reports
		// it in the status line.
		copyImageToClipboard(m_tView.getActiveSaveGameScreenshot());
		m_tView.setMessage(getLocalizedString("messageClipboardDone"));

	}

	/*
	 * 
	 * ActionListener m_tButtonBackupClipboard
	 */
	@Override
	public void handleButtonBackupClipboard() {

		copyImageToClipboard(m_tView.getBackupSaveGameScreenshot());
		m_tView.setMessage(getLocalizedString("messageClipboardDone"));

	}

	/*
	 * 
	 * ActionListener m_tButtonActiveDeletePlayer
	 */
	@Override
	public void handleButtonActiveDeletePlayer() {

		performDeletePlayers(true);

	}

	/*
	 * 
	 * ActionListener m_tButtonBackupDeletePlayer
	 */
	@Override
	public void handleButtonBackupDeletePlayer() {

		performDeletePlayers(false);

	}

	/*
	 * 
	 * ActionListener m_tButtonActiveClearPlayers
	 */
	@Override
	public void handleButtonActiveClearPlayers() {

		performClearPlayers(true);

	}

	/*
	 * 
	 * ActionListener m_tButtonBackupClearPlayers
	 */
	@Override
	public void handleButtonBackupClearPlayers() {

		performClearPlayers(false);

	}

	/*
	 * 
	 * ActionListener m_tButtonActiveDeleteSaveGame
	 */
	@Override
	public void handleButtonActiveDeleteSaveGame() {

		performDeleteSaveGames(true);

	}

	/*
	 * 
	 * ActionListener m_tButtonBackupDeleteSaveGame
	 */
	@Override
	public void handleButtonBackupDeleteSaveGame() {

		performDeleteSaveGames(false);

	}

	/*
	 * 
	 * ActionListener m_tButtonActiveBackupSaveGame
	 */
	@Override
	public void handleButtonActiveBackupSaveGame() {

		// true copies from active to backup; the restore handler passes false to the same method.
		performCopySaveGames(true);

	}

	/*
	 * 
	 * ActionListener m_tButtonBackupSaveGameRestore
	 */
	@Override
	public void handleButtonBackupSaveGameRestore() {

		performCopySaveGames(false);

	}

	/*
	 * 
	 * ActionListener m_tButtonActiveBackupPlayer
	 */
	@Override
	public void handleButtonActiveBackupPlayer() {

		performCopyPlayers(true);

	}

	/*
	 * 
	 * ActionListener m_tButtonBackupPlayerRestore
	 */
	@Override
	public void handleButtonBackupPlayerRestore() {

		performCopyPlayers(false);

	}

	/*
	 * 
	 * ActionListener m_tButtonBackupLaunchPlayer
	 */
	@Override
	public void handleButtonBackupLaunchPlayer() {

		boolean lc_bContinue = true;

		int lc_iCount = 0;

		// The first selected backup player names the launch, but the save games of every selected
		// backup player are moved.
		RenvoTraPlayer lc_tSelectedBackupPlayer = m_tView.getFirstSelectedBackupPlayer();
		RenvoTraPlayer lc_tSelectedDestinationPlayer = null;

		List<RenvoTraSaveGame> lc_tSaveGames = null;

		String lc_sSelectedDestinationPlayerName = null;

		if (null != lc_tSelectedBackupPlayer) {

			// Confirmation mode 0 asks before anything is moved; the launch goes ahead only when
			// the OK option, index 0, is chosen.
			if (0 == m_tView.getConfirmationMode()) {

				// query the user for confirmation
				lc_bContinue = 0 == JOptionPane.showOptionDialog(m_tView, insertString(
						getLocalizedString("dialogTextBackupPlayerMoveForLaunch"), lc_tSelectedBackupPlayer.getName()),
						getLocalizedString("dialogTitleWarning"), JOptionPane.YES_NO_OPTION,
						JOptionPane.WARNING_MESSAGE, null, getLocalizedOkCancelOptions(),
						getLocalizedString("dialogOptionOk"));

			}

			// getSaveGamesListFromPlayers returns null when the selection holds no save games, and
			// then nothing happens.
			if (true == lc_bContinue && null != (lc_tSaveGames = getSaveGamesListFromPlayers(false, true))) {

				// Overwrite mode 0 counts name collisions in the active manager, the destination
				// of a restore, and asks before replacing them.
				if (0 == m_tView.getOverwriteMode()
						&& 0 < (lc_iCount = getAmountOfFileCollisions(lc_tSaveGames, false))) {

					// query the user for confirmation
					lc_bContinue = 0 == JOptionPane.showOptionDialog(m_tView,
							insertNumberString(getLocalizedString("dialogTextOverwriteSaveGame"), lc_iCount),
							getLocalizedString("dialogTitleWarning"), JOptionPane.YES_NO_OPTION,
							JOptionPane.WARNING_MESSAGE, null, getLocalizedOkCancelOptions(),
							getLocalizedString("dialogOptionOk"));
				}

				if (true == lc_bContinue) {

					// The launch state is set before the worker starts, so the mode 3 finish
					// handler can pick it up.
					m_bPrepareForLaunching = true;
					m_sLaunchPlayer = lc_tSelectedBackupPlayer.getName();

					if (null != (m_tWorkerCopySaveGames = new SwingWorkerSaveGameCopy())) {

						lc_tSelectedDestinationPlayer = m_tView.getFirstSelectedActivePlayer();

						lc_sSelectedDestinationPlayerName = null != lc_tSelectedDestinationPlayer ? lc_tSelectedDestinationPlayer
								.getName() : null;

						m_tView.setMessage(getLocalizedString("messageRestoring"));
						m_tView.setUILockMode(true, false);

						// Mode 3 with work mode 1 moves the files into the active directory. When
						// it ends, the finish handler selects m_sLaunchPlayer on the active side
						// and runs handleButtonActiveLaunchPlayer.
						m_tWorkerCopySaveGames.init(3, 1, lc_tSaveGames, false,
								m_tView.hasListMultiSelectionActivePlayers(), lc_sSelectedDestinationPlayerName);

						m_tWorkerCopySaveGames.execute();

					}

				}

			}

		}

	}

	/*
	 * 
	 * ActionListener m_tButtonActiveLaunchPlayer
	 */
	@Override
	public void handleButtonActiveLaunchPlayer() {

		boolean lc_bContinue = true;
		// With a single active player nothing needs moving, so neither the confirmation nor the
		// move happens.
		boolean lc_bJustOnePlayer = m_tView.hasOneActivePlayer();

		int lc_iCount = 0;

		RenvoTraPlayer lc_tSelectedActivePlayer = m_tView.getFirstSelectedActivePlayer();
		RenvoTraPlayer lc_tSelectedDestinationPlayer = null;

		List<RenvoTraSaveGame> lc_tSaveGames = null;

		String lc_sSelectedDestinationPlayerName = null;

		if (null != lc_tSelectedActivePlayer) {

			// The question is asked only when other players' save games are about to be moved.
			if (false == lc_bJustOnePlayer && 0 == m_tView.getConfirmationMode()) {

				// query the user for confirmation
				lc_bContinue = 0 == JOptionPane.showOptionDialog(m_tView, insertString(
						getLocalizedString("dialogTextActivePlayerMoveForLaunch"), lc_tSelectedActivePlayer.getName()),
						getLocalizedString("dialogTitleWarning"), JOptionPane.YES_NO_OPTION,
						JOptionPane.WARNING_MESSAGE, null, getLocalizedOkCancelOptions(),
						getLocalizedString("dialogOptionOk"));

			}

			if (true == lc_bContinue) {

				// Save games of every active player except the first selected one. A null result
				// means there is nothing to move, and the game starts at once.
				if (null != (lc_tSaveGames = getSaveGamesExceptSelectedPlayer(true))) {

					if (0 == m_tView.getOverwriteMode()
							&& 0 < (lc_iCount = getAmountOfFileCollisions(lc_tSaveGames, true))) {

						// query the user for confirmation
						lc_bContinue = 0 == JOptionPane.showOptionDialog(m_tView,
								insertNumberString(getLocalizedString("dialogTextOverwriteSaveGame"), lc_iCount),
								getLocalizedString("dialogTitleWarning"), JOptionPane.YES_NO_OPTION,
								JOptionPane.WARNING_MESSAGE, null, getLocalizedOkCancelOptions(),
								getLocalizedString("dialogOptionOk"));
					}

					if (true == lc_bContinue) {

						m_bPrepareForLaunching = true;
						m_sLaunchPlayer = lc_tSelectedActivePlayer.getName();

						// more than one active player: move the other
						// players to the backup first
						if (false == lc_bJustOnePlayer) {

							// Mode 4 with work mode 1 moves the other players' save games to the
							// backup side before the launch.
							if (null != (m_tWorkerCopySaveGames = new SwingWorkerSaveGameCopy())) {

								lc_tSelectedDestinationPlayer = m_tView.getFirstSelectedBackupPlayer();

								lc_sSelectedDestinationPlayerName = null != lc_tSelectedDestinationPlayer ? lc_tSelectedDestinationPlayer
										.getName() : null;

								m_tView.setMessage(getLocalizedString("messageBackingUp"));

								m_tView.setUILockMode(true, false);

								// Mode id 4 is a backup move. Unless a cancel cleared the
								// pending flag, the finish handler clears it and calls
								// launchSkyrim.
								m_tWorkerCopySaveGames.init(4, 1, lc_tSaveGames, true,
										m_tView.hasListMultiSelectionBackupPlayers(), lc_sSelectedDestinationPlayerName);

								m_tWorkerCopySaveGames.execute();

							}

						} else {

							// launch save game
							m_bPrepareForLaunching = false;
							m_tView.setMessage(getLocalizedString("messageLaunchSingle"));

							// m_bPrepareForLaunching is cleared first, so a copy finish handler
							// running later can't start a second launch.
							launchSkyrim();

						}

					}

				} else {

					// launch save game
					m_bPrepareForLaunching = false;
					m_tView.setMessage(getLocalizedString("messageLaunchSingle"));

					launchSkyrim();

				}

			}

		}

	}

	/*
	 * 
	 * ActionListener chooseLaunchBinaryButton
	 */
	@Override
	public void handleButtonChooseBinary() {

		// The chooser opens at the stored binary. The choice is kept only if checkExecutable
		// accepts it; otherwise a message is shown.
		String lc_sFile = getPropertyString("LAUNCH_BINARY");
		String lc_sNewFile = null;

		if (null != m_tProperties
				&& null != (lc_sNewFile = handleFileRequesterFile(lc_sFile,
						getLocalizedString("dialogTitleFileRequesterLaunchBinary")))
				&& true == checkString(lc_sNewFile))
			if (null != checkExecutable(lc_sNewFile)) {

				m_tProperties.put("LAUNCH_BINARY", lc_sNewFile);
				m_tView.setLaunchBinary(lc_sNewFile);

			} else
				m_tView.setMessage(getLocalizedString("messageNotExecutable"));

	}

	/**
	 * Resets the launch binary to the one found through the registry. When none is found, the
	 * setting is removed.
	 */
	@Override
	public void handleButtonRestoreLaunchPath() {

		String lc_sLaunchBinary = getSkyrimInstallationDirectory();

		if (null != lc_sLaunchBinary)
			m_tProperties.put("LAUNCH_BINARY", lc_sLaunchBinary);
		else
			m_tProperties.remove("LAUNCH_BINARY");
		// The view gets null when no launcher was found.
		m_tView.setLaunchBinary(lc_sLaunchBinary);
		m_tView.setMessage(getLocalizedString("messageLaunchRestored"));

	}

	/*
	 * 
	 * ActionListener launchButton
	 */
	@Override
	public void handleButtonLaunchSolo() {

		// Launches with whatever is in the active directory and moves nothing.
		m_tView.setMessage(getLocalizedString("messageLaunchSingle"));
		launchSkyrim();

	}

	/**
	 * 
	 * Gets called to determine a valid directory existing on the file system
	 * 
	 * @param pa_sPath
	 *            Directory to check for validness
	 * @see File
	 * 
	 */
	private String checkPath(String pa_sPath) {

		File lc_tFile = null;

		String lc_sResult = null;

		// Returns the input unchanged, not in canonical form. Null input, any failing test or an
		// exception from the checks gives null.
		try {

			// check if the directory exists and is readeable and writable
			if (null != pa_sPath && null != (lc_tFile = new File(pa_sPath)) && true == lc_tFile.exists()
					&& true == lc_tFile.isDirectory() && true == lc_tFile.canRead() && true == lc_tFile.canWrite())
				lc_sResult = pa_sPath;

		} catch (Exception lc_tException) {

		}

		return lc_sResult;

	}

	/**
	 * 
	 * Gets called to determine a valid file existing on the file system and
	 * being executable
	 * 
	 * @param pa_sPath
	 *            File to check for validness
	 * @see File
	 * 
	 */
	private String checkExecutable(String pa_sPath) {

		File lc_tFile = null;

		String lc_sResult = null;
		// Accepts only an existing regular file that the process may execute; anything else gives
		// null.
		try {

			// check if the file exists and is executable
			if (null != pa_sPath && null != (lc_tFile = new File(pa_sPath)) && true == lc_tFile.exists()
					&& true == lc_tFile.isFile() && true == lc_tFile.canExecute())
				lc_sResult = pa_sPath;

		} catch (Exception lc_tException) {

		}

		return lc_sResult;

	}

	/**
	 * Reads the install directory from the plain registry key first, then from the Wow6432Node key
	 * that 32-bit programs use on 64-bit Windows. The launcher executable must exist in that
	 * directory and be executable; otherwise the result is null.
	 */
	private String getSkyrimInstallationDirectory() {

		String lc_sSkyrimBinaryNormal = null;
		String lc_sSkyrimDirectory32Bit = getRegistryValue("\"HKLM\\Software\\Bethesda Softworks\\Skyrim\"");
		String lc_sSkyrimDirectory64Bit = getRegistryValue("\"HKLM\\Software\\Wow6432Node\\Bethesda Softworks\\Skyrim\"");
		String lc_sSkyrimPath = null != lc_sSkyrimDirectory32Bit ? lc_sSkyrimDirectory32Bit : lc_sSkyrimDirectory64Bit;
		if (null != lc_sSkyrimPath)
			lc_sSkyrimBinaryNormal = checkSkyrimFile(lc_sSkyrimPath, "SkyrimLauncher.exe", true);

		return lc_sSkyrimBinaryNormal;

	}

	/**
	 * Joins directory and file name, adding the separator only when the directory doesn't already
	 * end with one: "C:\Games\X" and "a.exe" give "C:\Games\X\a.exe". pa_bCheckExecute chooses an
	 * executable test; otherwise the file must be readable.
	 */
	private String checkSkyrimFile(final String pa_sPath, String pa_sFile, final boolean pa_bCheckExecute) {

		File lc_tFile = null;

		String lc_sResult = null;

		StringBuffer lc_tNewPath = new StringBuffer();

		boolean lc_bOk = false;

		if (null != lc_tNewPath && null != pa_sFile && null != pa_sPath) {

			lc_tNewPath.append(pa_sPath);

			if (false == pa_sPath.endsWith(m_sSeparator))
				lc_tNewPath.append(m_sSeparator);

			lc_tNewPath.append(pa_sFile);

			if (null != (lc_tFile = new File(lc_tNewPath.toString())) && true == lc_tFile.exists()) {

				lc_bOk = lc_tFile.isFile();
				lc_bOk &= (true == pa_bCheckExecute) ? true == lc_tFile.canExecute() : lc_tFile.canRead();

				if (true == lc_bOk)
					lc_sResult = lc_tNewPath.toString();

			}

		}

		return (true == lc_bOk) ? lc_sResult : null;

	}

	/**
	 * True for any non-null string with at least one character; whitespace counts as content.
	 */
	private boolean checkString(final String pa_sValue) {

		if (null != pa_sValue && 0 < pa_sValue.length())
			return true;

		return false;

	}

	private String getRegistryValue(final String pa_sEntry) {

		InputStreamReader lc_tInputStreamReader = null;
		ProcessBuilder lc_tProcessBuilder = null;
		Process lc_tRegistryQuery = null;

		StringBuffer lc_tRegReply = new StringBuffer();

		String lc_sResult = null;

		int lc_iChar = 0;
		int lc_iPos = -1;

		// Runs reg query <key> /v "Installed Path". The key arrives already wrapped in quotes, and
		// the value name is passed quoted too.
		if (null != (lc_tProcessBuilder = new ProcessBuilder("reg", "query", pa_sEntry, "/v", "\"Installed Path\"")))
			try {

				if (null != lc_tRegReply && null != (lc_tRegistryQuery = lc_tProcessBuilder.start())
						&& null != (lc_tInputStreamReader = new InputStreamReader(lc_tRegistryQuery.getInputStream()))) {

					// Characters below 0x20, line breaks and tabs among them, are dropped, so the
					// whole output becomes one line.
					while (-1 != (lc_iChar = lc_tInputStreamReader.read()))
						if (lc_iChar >= 0x20)
							lc_tRegReply.append(Character.toChars(lc_iChar));

					lc_tInputStreamReader.close();

					// Everything after the first REG_SZ is the data, and trim() removes the
					// padding: "Installed Path    REG_SZ    C:\Games\" gives "C:\Games\". Output
					// without REG_SZ gives null.
					if (-1 != (lc_iPos = lc_tRegReply.indexOf("REG_SZ")))
						lc_sResult = lc_tRegReply.substring(lc_iPos + "REG_SZ".length());

				}

			} catch (IOException lc_tException) {

			}

		return (null != lc_sResult) ? lc_sResult.trim() : null;

	}

	/**
	 * 
	 * Launch Skyrim
	 * 
	 */
	private void launchSkyrim() {

		// The binary comes from the stored settings, not from the view. While a launch thread
		// exists, a call does nothing, not even minimise.
		final String lc_sLaunchBinary = getPropertyString("LAUNCH_BINARY");

		if (null == m_tLaunchThread) {

			// An autosave or quicksave mode of 0 passes true to the launch thread for that
			// setting.
			if (null != (m_tLaunchThread = new RenvoTraLaunchThread(this, lc_sLaunchBinary,
					m_tView.getPrefix(), m_tView.getActivePath(), m_tView.getLaunchOptions(),
					0 == m_tView.getAutoSaveMode(), 0 == m_tView.getQuickSaveMode()))) {

				// The change counter restarts with each launch.
				m_iSaveGameChanges = 0;

				m_tLaunchThread.start();

				m_tView.setLaunched(true);
				m_tView.setOnSkyrim(true);
				m_tView.setUILockMode(true, false);

			}

			// Minimise mode 0 iconifies the window once the launch has started.
			if (0 == m_tView.getMinimizeMode())
				m_tView.setState(JFrame.ICONIFIED);

		}

	}

	private String tryGuessPrefix(final String pa_sSkyrimSaveGameFolder, boolean pa_bUseSkyrimLocale) {

		String lc_sResult = null;

		// Same registry lookup as getSkyrimInstallationDirectory; the path found here locates the
		// game's ini and translation files.
		String lc_sSkyrimDirectory32Bit = getRegistryValue("\"HKLM\\Software\\Bethesda Softworks\\Skyrim\"");
		String lc_sSkyrimDirectory64Bit = getRegistryValue("\"HKLM\\Software\\Wow6432Node\\Bethesda Softworks\\Skyrim\"");
		String lc_sSkyrimPath = null != lc_sSkyrimDirectory32Bit ? lc_sSkyrimDirectory32Bit : lc_sSkyrimDirectory64Bit;
		String lc_sDefaultIniPath = null;
		String lc_sLocaleIniValue = null;
		String lc_sLocaleIniFile = null;
		String lc_sSaveValue = null;

		Locale lc_tDefaultLocale = Locale.getDefault();

		StringBuffer lc_tResult = null;

		// Reads sLanguage from the default ini in the install directory and builds the translation
		// file path from that language. It then reads the tab-separated $SAVE entry from that file
		// as UTF-16LE; every step must succeed and the value must be longer than one character.
		if ((true == pa_bUseSkyrimLocale)

				&&

				null != (lc_sDefaultIniPath = checkSkyrimFile(lc_sSkyrimPath, "Skyrim_default.ini", false))

				&&

				null != (lc_sLocaleIniValue = searchInFile("sLanguage", "=", lc_sDefaultIniPath, false))

				&&

				null != (lc_sLocaleIniFile = new StringBuilder().append(lc_sSkyrimPath).append("Data\\Interface\\")
						.append("Translate_").append(lc_sLocaleIniValue).append(".txt").toString())

				&&

				null != (lc_sSaveValue = searchInFile("$SAVE", "\t", lc_sLocaleIniFile, true))

				&& 1 < lc_sSaveValue.length() && null != (lc_tResult = new StringBuffer())) {

			// Keeps the first character and lowercases the rest: "SAVE" becomes "Save".
			lc_tResult.append(lc_sSaveValue.charAt(0));
			lc_tResult.append(lc_sSaveValue.substring(1).toLowerCase());

			lc_sResult = lc_tResult.toString();

		}

		// If that fails, the prefix is taken from existing save file names in the active
		// directory.
		if (false == checkString(lc_sResult))
			lc_sResult = tryFindPrefixBySaveGame(pa_sSkyrimSaveGameFolder);

		// The locales are compared by language, so German Germany gives "Speichern" and any
		// English locale "Save". A found prefix is also overridden when pa_bUseSkyrimLocale is
		// false.
		if ((false == checkString(lc_sResult) || false == pa_bUseSkyrimLocale) && null != lc_tDefaultLocale)
			if (Locale.GERMAN.getLanguage().equals(lc_tDefaultLocale.getLanguage()))
				return "Speichern";
			else if (Locale.ENGLISH.getLanguage().equals(lc_tDefaultLocale.getLanguage()))
				return "Save";

		return lc_sResult;

	}

	private String tryFindPrefixBySaveGame(final String pa_sSkyrimSaveGameFolder) {

		// Takes the text before the first space of the first .ess file, in any case: "Save 5 -
		// Name.ess" gives "Save". listFiles has no fixed order, so with mixed prefixes the one
		// picked depends on the file system.
		File lc_tDirectory = (null != pa_sSkyrimSaveGameFolder) ? new File(pa_sSkyrimSaveGameFolder) : null;
		File[] lc_tFiles = null;
		String lc_sPrefix = null;
		String lc_sSaveGameName = null;

		int lc_iEnd = -1;

		if (null != lc_tDirectory && true == lc_tDirectory.exists() && true == lc_tDirectory.isDirectory()
				&& null != (lc_tFiles = lc_tDirectory.listFiles()))

			for (File lc_tFile : lc_tFiles) {

				if (null != lc_tFile && null != (lc_sSaveGameName = lc_tFile.getName())
						&& true == lc_sSaveGameName.toLowerCase().endsWith(".ess")
						&& -1 != (lc_iEnd = lc_sSaveGameName.indexOf(" "))) {

					try {

						// A name that starts with a space gives an empty prefix, and the search
						// moves on to the next file.
						lc_sPrefix = lc_sSaveGameName.substring(0, lc_iEnd);

						if (true == checkString(lc_sPrefix))
							return lc_sPrefix;

					} catch (Exception lc_tException) {

						lc_sPrefix = null;

					}

				}

			}

		return lc_sPrefix;

	}

	private String searchInFile(final String pa_sKey, final String pa_sSeparator, final String pa_sFilePath,
			final boolean pa_bLittleEndian) {

		// Returns what follows the separator on the first trimmed line where the key appears and
		// the separator comes after it; null when no line matches or the file can't be read.
		File lc_tFile = null;

		String lc_sResult = null;
		String lc_sLine = null;
		String lc_sWorkLine = null;

		BufferedReader lc_tInputStringReader = null;
		InputStreamReader lc_tInputStreamReader = null;
		FileInputStream lc_tInputStream = null;

		int lc_iPos = -1;
		int lc_iStartPos = -1;
		
		boolean lc_bDone = false;

		if (null != pa_sKey

				&& null != pa_sFilePath

				&& null != (lc_tFile = new File(pa_sFilePath))

				&& true == lc_tFile.exists()

				&& true == lc_tFile.isFile()

				&& true == lc_tFile.canRead()) {

			try {

				if (null != (lc_tInputStream = new FileInputStream(lc_tFile))) {

					try {

						// true decodes UTF-16LE, otherwise UTF-8.
						if (null != (lc_tInputStreamReader = new InputStreamReader(lc_tInputStream,
								(true == pa_bLittleEndian) ? "UTF-16LE" : "UTF-8"))) {

							if (null != (lc_tInputStringReader = new BufferedReader(lc_tInputStreamReader)))
								try {

									while (false == lc_bDone && null != (lc_sLine = lc_tInputStringReader.readLine()))
										if (null != (lc_sWorkLine = lc_sLine.trim()) && -1 != (lc_iPos = lc_sWorkLine
												.indexOf(pa_sKey))
												&& -1 != (lc_iStartPos = lc_sWorkLine.indexOf(pa_sSeparator, lc_iPos
														+ pa_sKey.length()))) {

											// The value starts one character after the separator,
											// so the separators used here are single characters:
											// "sKey=abc" with "=" gives "abc".
											lc_sResult = lc_sWorkLine.substring(lc_iStartPos + 1);
											lc_bDone = true;
										}
								} catch (IOException lc_tException) {

								}

						}

					} catch (UnsupportedEncodingException lc_tException) {

					}

				}

			} catch (FileNotFoundException lc_tException) {

			}

		}

		// Closing the BufferedReader also closes the reader and stream beneath it. The later close
		// calls then have no further effect.
		if (null != lc_tInputStringReader)
			try {

				lc_tInputStringReader.close();
				lc_tInputStringReader = null;

			} catch (Exception lc_tException) {

			}

		if (null != lc_tInputStreamReader)
			try {

				lc_tInputStreamReader.close();
				lc_tInputStreamReader = null;

			} catch (Exception lc_tException) {

			}

		if (null != lc_tInputStream)
			try {

				lc_tInputStream.close();
				lc_tInputStream = null;

			} catch (Exception lc_tException) {

			}

		return lc_sResult;

	}

	private void scanActiveSaveGamesDirectory(final String pa_sPath, String pa_sMessage, final boolean pa_bShowMessage,
			final boolean pa_bIsRescan) {

		// The scan reads the stored ACTIVE_PATH, while pa_sPath only sets the view's field, so
		// callers store a new path before calling.
		String lc_sPath = getPropertyString("ACTIVE_PATH");

		m_tView.setActivePath(pa_sPath);
		m_tView.storePlayerSelection(true);
		m_tView.storeSaveGameSelection(true);
		m_tView.setActiveScanned(false);

		if (null == pa_sMessage)
			pa_sMessage = getLocalizedString("messageScanningActiveSaveGames");

		// Without a stored ACTIVE_PATH nothing is cleared, and the UI is not locked.
		if (null != lc_sPath && null != m_tPlayerManagerActiveSaveGames
				&& null != (m_tWorkerDirectoryScan = new SwingWorkerDirectoryScan())) {

			// The manager and every active-side widget are emptied before the worker refills them;
			// selections were stored just before this.
			m_tPlayerManagerActiveSaveGames.clear();
			m_tView.resetAmountActive();
			m_tView.setActiveSaveGameScreenshot(null);
			m_tView.setActivePlayerRace(null);
			m_tView.clearActiveSaveGameTable();
			m_tView.clearActivePlayerList();
			m_tView.setUILockMode(true, false);

			m_tWorkerDirectoryScan.init(lc_sPath, pa_bIsRescan, true, pa_sMessage, pa_bShowMessage);
			m_tWorkerDirectoryScan.execute();

		}

	}

	private void scanBackupSaveGamesDirectory(final String pa_sPath, final boolean pa_bIsRescan) {

		// As on the active side, the scan uses the stored DESTINATION_PATH and pa_sPath only
		// reaches the view.
		String lc_sPath = getPropertyString("DESTINATION_PATH");

		m_tView.setBackupPath(pa_sPath);
		m_tView.storePlayerSelection(false);
		m_tView.storeSaveGameSelection(false);
		m_tView.setBackupScanned(false);

		// Without a stored backup path, initialization ends here, which also ends the startup scan
		// chain.
		if (null == lc_sPath || null == m_tPlayerManagerBackupSaveGames)
			m_bInitializing = false;
		else if (null != (m_tWorkerDirectoryScan = new SwingWorkerDirectoryScan())) {

			m_tPlayerManagerBackupSaveGames.clear();
			m_tView.resetAmountBackup();
			m_tView.setBackupSaveGameScreenshot(null);
			m_tView.setBackupPlayerRace(null);
			m_tView.clearBackupSaveGameTable();
			m_tView.clearBackupPlayerList();
			m_tView.setUILockMode(true, false);

			m_tWorkerDirectoryScan.init(lc_sPath, pa_bIsRescan, false,
					getLocalizedString("messageScanningBackupSaveGames"), true);
			m_tWorkerDirectoryScan.execute();

		}

	}

	/**
	 * 
	 * Method is called when a worker thread is finished, either regularly or by
	 * interruption
	 */
	protected synchronized void handleNonScanWorkerThreadFinished(final int pa_iThreadModeId,
			final int pa_iNumberOfFiles, final boolean pa_bMode) {

		String lc_sMessageKey = null;

		boolean lc_bReloadScreenshotTest = false;
		boolean lc_bReloadScreenshotMode = false;
		boolean lc_bScrollToSelection = false;
		boolean lc_bWasMoving = false;

		// Cases 0 to 2 pick a message and which side's screenshot to reload. The launch modes 3
		// and 4 only pick a message, and an unknown id shows an empty one.
		switch (pa_iThreadModeId) {

		case 0: // delete a selection
			lc_sMessageKey = "messageDeleteDone";
			lc_bReloadScreenshotTest = true;
			lc_bScrollToSelection = true;
			lc_bReloadScreenshotMode = pa_bMode;

			break;

		case 1: // backup

			lc_sMessageKey = "messageBackupDone";
			// Work mode 1 means the source files were deleted as well, so both sides changed. It
			// is read here, before the worker reference is dropped below.
			lc_bWasMoving = (null != m_tWorkerCopySaveGames) ? (m_tWorkerCopySaveGames.getWorkMode() == 1) : false;
			lc_bScrollToSelection = lc_bWasMoving;
			lc_bReloadScreenshotTest = true;
			lc_bReloadScreenshotMode = false;
			// Restores the destination side's save game selection, which performCopySaveGames or
			// performCopyPlayers stored before the copy.
			m_tView.restoreSaveGameSelection(false, true);

			break;

		case 2: // restore

			lc_sMessageKey = "messageRestoreDone";
			lc_bWasMoving = (null != m_tWorkerCopySaveGames) ? (m_tWorkerCopySaveGames.getWorkMode() == 1) : false;
			lc_bScrollToSelection = lc_bWasMoving;
			lc_bReloadScreenshotTest = true;
			lc_bReloadScreenshotMode = true;
			m_tView.restoreSaveGameSelection(true, true);

			break;

		case 3: // move backup for launch
			lc_sMessageKey = "messageLaunchBackup";
			break;

		case 4: // backup before launch
			lc_sMessageKey = "messageLaunchActive";
			break;

		default:
			lc_sMessageKey = null;
		}

		// The references are dropped before the launch follow-ups below, because those create a
		// new copy worker in the same field.
		if (null != m_tWorkerCopySaveGames)
			m_tWorkerCopySaveGames = null;

		if (null != m_tWorkerDeleteSaveGames)
			m_tWorkerDeleteSaveGames = null;

		m_tView.setUILockMode(false, false);
		// %d becomes the number of processed files: with a template "Deleted %d" and 4 files, the
		// line reads "Deleted 4".
		m_tView.setMessage(null != lc_sMessageKey ? insertNumberString(getLocalizedString(lc_sMessageKey),
				pa_iNumberOfFiles) : "");

		m_tView.setAmountActive(m_tPlayerManagerActiveSaveGames, m_tPlayerManagerActiveSaveGames
				.getSaveGameAmountForList(m_tView.getSelectedActivePlayers()));

		m_tView.setAmountBackup(m_tPlayerManagerBackupSaveGames, m_tPlayerManagerBackupSaveGames
				.getSaveGameAmountForList(m_tView.getSelectedBackupPlayers()));

		m_tView.resetProgress();

		// A cancel has cleared m_bPrepareForLaunching, and then neither follow-up starts.
		if (pa_iThreadModeId == 4 && true == m_bPrepareForLaunching) {

			// launch save game
			m_bPrepareForLaunching = false;
			// Mode 4 is the last move of a launch, so the player name is no longer needed.
			m_sLaunchPlayer = null;

			launchSkyrim();

		}

		// After the mode 3 restore, the restored player is selected on the active side and the
		// active launch handler runs. That handler either launches at once or starts a mode 4 move
		// of the other active players.
		if (pa_iThreadModeId == 3 && true == m_bPrepareForLaunching && null != m_tPlayerManagerActiveSaveGames) {

			m_tView.selectActivePlayer(m_tPlayerManagerActiveSaveGames.getPlayer(m_sLaunchPlayer));
			handleButtonActiveLaunchPlayer();

		}

		if (true == lc_bScrollToSelection) {

			// Queued on the event thread, so the scroll runs after the current handler and the
			// events it queued.
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {

					m_tView.ensureSaveGameSelectionIsVisible(pa_bMode);

				}

			});

		}

		if (true == lc_bReloadScreenshotTest) {

			// Copied into finals so the anonymous Runnable can use them.
			final boolean lc_bReloadMode = lc_bReloadScreenshotMode;
			final boolean lc_bReloadOtherSide = lc_bWasMoving;

			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {

					// Reloads the screenshot on the side given by lc_bReloadMode and, after a
					// move, on the other side too.
					performSaveGameListSelection(lc_bReloadMode);

					if (true == lc_bReloadOtherSide)
						performSaveGameListSelection(!lc_bReloadMode);

				}

			});

		}

	}

	private synchronized void handleSaveGameWorkerThreadFinished(final boolean pa_bMode, boolean pa_bWasCancelled) {

		// Shows the screenshot the loader just read, but only with a single selection on that
		// side; otherwise that side's screenshot is set to null.
		RenvoTraSaveGame lc_tSaveGame = null;

		BufferedImage lc_tImage = null;

		boolean lc_bHasMultiSelection = (true == pa_bMode) ? m_tView.hasListMultiSelectionActiveSaveGames() : m_tView
				.hasListMultiSelectionBackupSaveGames();

		// The side's loader reference is still set at this point, because it is cleared only at
		// the end of this method.
		if (false == lc_bHasMultiSelection
				&& ((null != m_tWorkerLoaderSaveGamesActive && true == pa_bMode) || (null != m_tWorkerLoaderSaveGamesBackup && false == pa_bMode))

				&&

				null != (lc_tSaveGame = (true == pa_bMode ? m_tWorkerLoaderSaveGamesActive.getSaveGame()
						: m_tWorkerLoaderSaveGamesBackup.getSaveGame()))

				&& null != lc_tSaveGame.getScreenshot())
			lc_tImage = lc_tSaveGame.getScreenshot().getImage();

		if (true == pa_bMode)
			m_tView.setActiveSaveGameScreenshot(lc_tImage);
		else
			m_tView.setBackupSaveGameScreenshot(lc_tImage);

		m_tView.setUILockMode(false, false);
		m_tView.setStringCurrentProgress(null);
		m_tView.resetProgress();
		m_tView.setMessage(getLocalizedString("messageReady"));

		// Clearing the reference lets performSaveGameListSelection start the next loader for this
		// side.
		if (true == pa_bMode)
			m_tWorkerLoaderSaveGamesActive = null;
		else
			m_tWorkerLoaderSaveGamesBackup = null;

	}

	/**
	 * 
	 * Method is called when a worker thread is finished, either regularly or by
	 * interruption
	 */
	private synchronized void handleScanWorkerThreadFinished(final boolean pa_bMode, boolean pa_bWasCancelled) {

		// Read before the reference is cleared below.
		boolean lc_bRescan = (null != m_tWorkerDirectoryScan) ? m_tWorkerDirectoryScan.isRescan() : false;

		if (false == pa_bMode) {

			// A cancelled scan leaves a partly filled manager, which is emptied and its count
			// reset, so the lists show no partial directory.
			m_tView.setBackupScanned(false == pa_bWasCancelled);
			if (false == pa_bWasCancelled) {
				m_tView.setAmountBackup(m_tPlayerManagerBackupSaveGames, m_tPlayerManagerBackupSaveGames
						.getSaveGameAmountForList(m_tView.getSelectedBackupPlayers()));

			} else {

				m_tView.resetAmountBackup();
				m_tPlayerManagerBackupSaveGames.clear();

			}

		} else {

			m_tView.setActiveScanned(false == pa_bWasCancelled);
			if (false == pa_bWasCancelled) {

				m_tView.setAmountActive(m_tPlayerManagerActiveSaveGames, m_tPlayerManagerActiveSaveGames
						.getSaveGameAmountForList(m_tView.getSelectedActivePlayers()));

			} else {

				m_tView.resetAmountActive();
				m_tPlayerManagerActiveSaveGames.clear();

			}

		}

		m_tView.setMessage("");
		m_tView.resetProgress();

		m_tView.setUILockMode(false, false);

		// Cleared before the chained backup scan below assigns a new worker to the same field.
		if (null != m_tWorkerDirectoryScan)
			m_tWorkerDirectoryScan = null;

		if (false == pa_bWasCancelled) {

			if (true == pa_bMode) {

				// The player list is built only after a complete scan. During startup with
				// scan-all, the backup scan follows right away.
				m_tView.initPlayerList(m_tPlayerManagerActiveSaveGames, true);

				// scan backup save game directory after the initial scan
				// of the active save game directory
				if (true == m_bInitializing && true == m_bScanAll)
					scanBackupSaveGamesDirectory(checkPath(getPropertyString("DESTINATION_PATH")), false);

			} else {

				// The backup scan is the last step of startup, so the ready message appears and
				// initialization ends.
				if (true == m_bInitializing)
					m_tView.setMessage(getLocalizedString("messageReady"));

				m_bInitializing = false;
				m_tView.initPlayerList(m_tPlayerManagerBackupSaveGames, false);

			}

		}

		// After a rescan the tables were rebuilt, so the selected save game's screenshot is
		// reloaded from the event queue.
		if (true == lc_bRescan) {

			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {

					performSaveGameListSelection(pa_bMode);

				}

			});

		}

	}

	private void copyImageToClipboard(final BufferedImage pa_tImage) {

		// Wraps the image for the system clipboard and sets it with no owner; a beep confirms it.
		RenvoTraClipboardImage lc_tClipBoardImage = new RenvoTraClipboardImage(pa_tImage);

		if (null != lc_tClipBoardImage) {

			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(lc_tClipBoardImage, null);
			Toolkit.getDefaultToolkit().beep();

		}

	}

	/**
	 * 
	 * Load properties from 'settings.prs' file
	 */
	private boolean loadProperties() {

		// Resolved against the working directory. Returns false when the file is absent or
		// unreadable, and startup treats that as a fresh start.
		File lc_tPropertiesFile = new File("settings.prs");
		FileInputStream lc_tInputStream = null;

		boolean lc_bResult = false;

		if (null != lc_tPropertiesFile && null != m_tProperties && true == lc_tPropertiesFile.exists()
				&& true == lc_tPropertiesFile.isFile()) {

			try {

				if (null != (lc_tInputStream = new FileInputStream(lc_tPropertiesFile))) {

					// load() adds the file's entries to the properties that are already in memory.
					m_tProperties.load(lc_tInputStream);
					lc_tInputStream.close();

					lc_bResult = true;

				}

			} catch (IOException lc_tException) {

			}

		}

		return lc_bResult;

	}

	/**
	 * 
	 * Store properties to 'settings.prs' file
	 * 
	 * @param pa_sAnnotation
	 *            header comment written to the file
	 */
	private void saveProperties(final String pa_sAnnotation) {

		// Paths and LAUNCH_BINARY are not read back from the view here; they keep whatever the
		// handlers last put into m_tProperties.
		File lc_tPropertiesFile = new File("settings.prs");
		FileOutputStream lc_tOutputStream = null;

		if (null != lc_tPropertiesFile && null != m_tProperties) {

			// update properties with the current view settings
			m_tProperties.put("MINIMIZE_MODE", Integer.toString(m_tView.getMinimizeMode()));
			m_tProperties.put("WORK_MODE", Integer.toString(m_tView.getFileMode()));
			m_tProperties.put("CONFIRMATION_MODE", Integer.toString(m_tView.getConfirmationMode()));
			m_tProperties.put("OVERWRITE_MODE", Integer.toString(m_tView.getOverwriteMode()));
			m_tProperties.put("IMAGE_MODE", Integer.toString(m_tView.getImageMode()));
			m_tProperties.put("AUTOSAVE_MODE", Integer.toString(m_tView.getAutoSaveMode()));
			m_tProperties.put("QUICKSAVE_MODE", Integer.toString(m_tView.getQuickSaveMode()));
			m_tProperties.put("INIT_MODE", Integer.toString(m_tView.getInitMode()));
			m_tProperties.put("HEADER_ACTIVE", m_tView.getHeaderArrangement(true));
			m_tProperties.put("HEADER_BACKUP", m_tView.getHeaderArrangement(false));
			m_tProperties.put("SORT_ORDER_ACTIVE", m_tView.getSortOrder(true));
			m_tProperties.put("SORT_ORDER_BACKUP", m_tView.getSortOrder(false));
			m_tProperties.put("PREFIX", m_tView.getPrefix());
			m_tProperties.put("LAUNCH_PARAMETERS", m_tView.getLaunchOptions());

			try {

				// The file is created first when missing. store() writes the annotation as a
				// comment line, followed by a date line.
				if (false == lc_tPropertiesFile.exists())
					lc_tPropertiesFile.createNewFile();

				if (true == lc_tPropertiesFile.exists() && true == lc_tPropertiesFile.isFile())
					if (null != (lc_tOutputStream = new FileOutputStream(lc_tPropertiesFile))) {

						m_tProperties.store(lc_tOutputStream, pa_sAnnotation);
						lc_tOutputStream.close();

					}

			} catch (IOException lc_tException) {

			}

		}

	}

	/**
	 * 
	 * Get a localized message
	 * 
	 * @param pa_sKey
	 *            Gets called with the key for the message
	 */
	private String getLocalizedString(final String pa_sKey) {

		// The empty string is used only when no bundle is loaded; a missing key still throws.
		return (null != m_tLocalizedMessages) ? m_tLocalizedMessages.getString(pa_sKey) : "";

	}

	private String[] getMonitoringDisplays() {

		// Index 0 is the not-monitoring label, index 1 the monitoring label.
		String[] lc_tResult = new String[2];

		if (null != lc_tResult) {

			lc_tResult[0] = getLocalizedString("jLabel.text.notMonitoring");
			lc_tResult[1] = getLocalizedString("jLabel.text.monitoring");

		}

		return lc_tResult;

	}

	/**
	 * 
	 * Provide a localized value for "OK/Cancel"
	 */
	private String[] getLocalizedOkCancelOptions() {

		// Used as dialog options, so OK is index 0, and callers go ahead only when
		// showOptionDialog returns 0.
		String[] lc_tResult = new String[2];

		if (null != lc_tResult) {

			lc_tResult[0] = getLocalizedString("dialogOptionOk");
			lc_tResult[1] = getLocalizedString("dialogOptionCancel");

		}

		return lc_tResult;

	}

	/**
	 * 
	 * Provide a localized set of values for the work mode options combo box
	 */
	private String[] getLocalizedComboBoxOptionsWorkMode() {

		// Copy comes first and move second; the copy worker treats work mode 1 as a move.
		String[] lc_tResult = new String[2];

		if (null != lc_tResult) {

			lc_tResult[0] = getLocalizedString("comboBoxOptionCopy");
			lc_tResult[1] = getLocalizedString("comboBoxOptionMove");

		}

		return lc_tResult;

	}

	/**
	 * 
	 * Provide a localized set of values for the image options combo box
	 */
	private String[] getLocalizedComboBoxOptionsImageMode() {

		// Show comes first, matching performSaveGameListSelection, which loads screenshots only in
		// image mode 0.
		String[] lc_tResult = new String[2];

		if (null != lc_tResult) {

			lc_tResult[0] = getLocalizedString("comboBoxOptionShow");
			lc_tResult[1] = getLocalizedString("comboBoxOptionHide");

		}

		return lc_tResult;

	}

	/**
	 * 
	 * Provide a localized set of values for the initialisation options combo
	 * box
	 */
	private String[] getLocalizedComboBoxOptionsInitMode() {

		// Scan-all comes first, matching m_bScanAll, which is true for INIT_MODE 0.
		String[] lc_tResult = new String[2];

		if (null != lc_tResult) {

			lc_tResult[0] = getLocalizedString("comboBoxOptionScanAll");
			lc_tResult[1] = getLocalizedString("comboBoxOptionScanSkyrimOnly");

		}

		return lc_tResult;

	}

	/**
	 * 
	 * Provide a localized set of values for the launch options combo box
	 */
	private String[] getLocalizedComboBoxOptionsLaunchMode() {

		// Minimised comes first, matching launchSkyrim, which iconifies the window for minimise
		// mode 0.
		String[] lc_tResult = new String[2];

		if (null != lc_tResult) {

			lc_tResult[0] = getLocalizedString("comboBoxOptionLaunchMinimized");
			lc_tResult[1] = getLocalizedString("comboBoxOptionLaunchNormal");

		}

		return lc_tResult;

	}

	/**
	 * 
	 * Provide a localized set of values for "Yes" and "No"
	 */
	private String[] getLocalizedYesNoOptions() {

		// Yes comes first; tryGuessSkyrimSaveGameFolder accepts the guessed path only on result 0.
		String[] lc_tResult = new String[2];

		if (null != lc_tResult) {

			lc_tResult[0] = getLocalizedString("comboBoxOptionYes");
			lc_tResult[1] = getLocalizedString("comboBoxOptionNo");

		}

		return lc_tResult;

	}

	/**
	 * 
	 * Provide a localized set of values for the table headers
	 */
	private String[] getLocalizedTableHeaders() {

		String[] lc_tResult = new String[4];

		if (null != lc_tResult) {

			lc_tResult[0] = getLocalizedString("tableHeader.level");
			lc_tResult[1] = getLocalizedString("tableHeader.location");
			lc_tResult[2] = getLocalizedString("tableHeader.filetime");
			lc_tResult[3] = getLocalizedString("tableHeader.filename");

		}

		return lc_tResult;

	}

	/**
	 * 
	 * Method returning a value from the loaded properties
	 * 
	 * @param pa_sKey
	 *            key for the property
	 */
	private String getPropertyString(final String pa_sKey) {

		// Returns the value's toString(), or null for an absent key; callers treat null as not
		// set.
		Object lc_tObject = null;

		if (null != m_tProperties && null != (lc_tObject = m_tProperties.get(pa_sKey)))
			return lc_tObject.toString();

		return null;

	}

	/**
	 * 
	 * Finalize program on exit
	 */
	private void handleProgramExit() {

		// interrupt any started threads
		handleButtonProcessCancel();

		// Cancel runs first, so launch preparation and the startup scan chain stop before the
		// settings are saved.
		if (null != m_tProperties)
			saveProperties("Last modified on:");

		if (null != m_tPlayerManagerActiveSaveGames)
			m_tPlayerManagerActiveSaveGames.clear();

		if (null != m_tPlayerManagerBackupSaveGames)
			m_tPlayerManagerBackupSaveGames.clear();

		if (null != m_tLaunchThread)
			m_tLaunchThread.terminate();

		if (null != m_tWorkerDirectoryScan && false == m_tWorkerDirectoryScan.isDone())
			m_tWorkerDirectoryScan.cancel(true);

		if (null != m_tWorkerDeleteSaveGames && false == m_tWorkerDeleteSaveGames.isDone())
			m_tWorkerDeleteSaveGames.cancel(true);

		if (null != m_tWorkerCopySaveGames && false == m_tWorkerCopySaveGames.isDone())
			m_tWorkerCopySaveGames.cancel(true);

		if (null != m_tWorkerLoaderSaveGamesActive && false == m_tWorkerLoaderSaveGamesActive.isDone())
			m_tWorkerLoaderSaveGamesActive.cancel(true);

		if (null != m_tWorkerLoaderSaveGamesBackup && false == m_tWorkerLoaderSaveGamesBackup.isDone())
			m_tWorkerLoaderSaveGamesBackup.cancel(true);

		// The references are dropped only after the cancel calls above have reached every worker
		// that was still running.
		m_tPlayerManagerActiveSaveGames = null;
		m_tPlayerManagerBackupSaveGames = null;

		m_tLaunchThread = null;

		m_tWorkerDirectoryScan = null;
		m_tWorkerDeleteSaveGames = null;
		m_tWorkerCopySaveGames = null;

		m_tWorkerLoaderSaveGamesActive = null;
		m_tWorkerLoaderSaveGamesBackup = null;

		// The window is disposed later on the event thread, after the events already queued there.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {

				try {

					m_tView.dispose();

				} catch (Exception lc_tException) {

				}

			}

		});

	}

	private String handleFileRequester(final String pa_sPath, final String pa_sTitle, final int pa_iFileSelectionMode,
			final boolean pa_bCheckRead, final boolean pa_bCheckExecute) {

		// Returns the canonical path of an approved choice that passes the requested test; read
		// and execute are alternatives, and either passing is enough. Cancel, or a failed test
		// with an error dialog, gives null.
		JFileChooser lc_tFileChooser = new JFileChooser();
		File lc_tFile = null;

		String lc_sResult = null;

		if (null != lc_tFileChooser && null != m_tProperties) {

			if (null != pa_sPath)
				lc_tFileChooser.setCurrentDirectory(new File(pa_sPath));

			lc_tFileChooser.setFileSelectionMode(pa_iFileSelectionMode);
			lc_tFileChooser.setAcceptAllFileFilterUsed(true);
			lc_tFileChooser.setMultiSelectionEnabled(false);
			lc_tFileChooser.setDialogTitle(pa_sTitle);
			lc_tFileChooser.setApproveButtonText(getLocalizedString("fileChooserOk"));

			// 0 is JFileChooser.APPROVE_OPTION.
			if (0 == (lc_tFileChooser.showOpenDialog(m_tView))) {

				// With a file chooser, pa_bCheckRead picks the "not readable" error text and
				// otherwise the "not executable" text.
				if (null != (lc_tFile = lc_tFileChooser.getSelectedFile()))
					if (true == pa_bCheckRead && true == lc_tFile.canRead()
							|| true == pa_bCheckExecute && true == lc_tFile.canExecute())
						try {

							lc_sResult = lc_tFile.getCanonicalPath();

						} catch (IOException lc_tException) {

						}
					else
						JOptionPane.showMessageDialog(m_tView, getLocalizedString((true == pa_bCheckRead) ? "dialogTextNotReadable"
								: "dialogTextNotExecutableError"), getLocalizedString("dialogTitleError"),
								JOptionPane.ERROR_MESSAGE);

			}

		}

		return lc_sResult;

	}

	private String handleFileRequesterDirectory(final String pa_sPath, final String pa_sTitle) {

		return handleFileRequester(pa_sPath, pa_sTitle, JFileChooser.DIRECTORIES_ONLY, true, false);

	}

	private String handleFileRequesterFile(final String pa_sPath, final String pa_sTitle) {

		return handleFileRequester(pa_sPath, pa_sTitle, JFileChooser.FILES_ONLY, false, true);

	}

	private List<RenvoTraSaveGame> getSaveGamesListFromPlayers(final boolean pa_bMode,
			final boolean pa_bUseSelectedPlayers) {

		// pa_bMode picks the side, and pa_bUseSelectedPlayers picks the selected players or all
		// listed ones. The result is null instead of an empty list, and callers treat that as
		// nothing to do.
		ArrayList<RenvoTraSaveGame> lc_tResult = new ArrayList<RenvoTraSaveGame>();
		List<RenvoTraSaveGame> lc_tPlayerSaveGames = null;
		List<RenvoTraPlayer> lc_tSelectedPlayers = (true == pa_bMode) ? (true == pa_bUseSelectedPlayers ? m_tView
				.getSelectedActivePlayers() : m_tView.getActivePlayers())
				: (true == pa_bUseSelectedPlayers ? m_tView.getSelectedBackupPlayers() : m_tView.getBackupPlayers());

		int lc_iCount = 0;

		if (null != lc_tSelectedPlayers && null != lc_tResult) {

			for (RenvoTraPlayer lc_tPlayer : lc_tSelectedPlayers)
				if (null != lc_tPlayer && null != (lc_tPlayerSaveGames = lc_tPlayer.getSaveGamesList()))
					for (RenvoTraSaveGame lc_tSaveGame : lc_tPlayerSaveGames)
						if (null != lc_tSaveGame) {

							lc_tResult.add(lc_tSaveGame);
							lc_iCount++;

						}

		}

		return 0 < lc_iCount ? lc_tResult : null;

	}

	private List<RenvoTraSaveGame> getSaveGamesExceptSelectedPlayer(final boolean pa_bMode) {

		// All save games of the side's players except the first selected one, matched with equals.
		// Null when no player is selected or nothing is left.
		ArrayList<RenvoTraSaveGame> lc_tResult = new ArrayList<RenvoTraSaveGame>();
		List<RenvoTraSaveGame> lc_tPlayerSaveGames = null;
		List<RenvoTraPlayer> lc_tConcernedPlayers = (true == pa_bMode) ? m_tView.getActivePlayers()
				: m_tView.getBackupPlayers();

		RenvoTraPlayer lc_tSelectedPlayer = (true == pa_bMode) ? m_tView.getFirstSelectedActivePlayer()
				: m_tView.getFirstSelectedBackupPlayer();

		int lc_iCount = 0;

		if (null != lc_tConcernedPlayers && null != lc_tSelectedPlayer && null != lc_tResult) {

			for (RenvoTraPlayer lc_tPlayer : lc_tConcernedPlayers)
				if (null != lc_tPlayer
						&& false == lc_tPlayer.equals(lc_tSelectedPlayer)
						&& null != (lc_tPlayerSaveGames = lc_tPlayer.getSaveGamesList()))
					for (RenvoTraSaveGame lc_tSaveGame : lc_tPlayerSaveGames)
						if (null != lc_tSaveGame) {

							lc_tResult.add(lc_tSaveGame);
							lc_iCount++;

						}

		}

		return 0 < lc_iCount ? lc_tResult : null;

	}

	/*
	 * 
	 * Get a list of all save games except the selected one (used for
	 * launching Skyrim with only the selected save game left)
	 */
	private List<RenvoTraSaveGame> getSaveGamesExceptSelectedSavegame(final boolean pa_bMode) {

		// Like getSaveGamesExceptSelectedPlayer, but the selected player's own save games are
		// added too, apart from the selected one.
		ArrayList<RenvoTraSaveGame> lc_tResult = new ArrayList<RenvoTraSaveGame>();
		List<RenvoTraSaveGame> lc_tPlayerSaveGames = null;
		List<RenvoTraPlayer> lc_tConcernedPlayers = (true == pa_bMode) ? m_tView.getActivePlayers()
				: m_tView.getBackupPlayers();

		RenvoTraPlayer lc_tSelectedPlayer = (true == pa_bMode) ? m_tView.getFirstSelectedActivePlayer()
				: m_tView.getFirstSelectedBackupPlayer();

		RenvoTraSaveGame lc_tSelectedSaveGame = (true == pa_bMode) ? m_tView
				.getFirstSelectedActiveSaveGame() : m_tView.getFirstSelectedBackupSaveGame();

		int lc_iCount = 0;

		if (null != lc_tConcernedPlayers && null != lc_tSelectedPlayer && null != lc_tResult) {

			for (RenvoTraPlayer lc_tPlayer : lc_tConcernedPlayers)
				if (null != lc_tPlayer
						&& false == lc_tPlayer.equals(lc_tSelectedPlayer)
						&& null != (lc_tPlayerSaveGames = lc_tPlayer.getSaveGamesList()))
					for (RenvoTraSaveGame lc_tSaveGame : lc_tPlayerSaveGames)
						if (null != lc_tSaveGame) {

							lc_tResult.add(lc_tSaveGame);
							lc_iCount++;

						}

			// The selected save game is matched with equals. With no selected save game, none of
			// the player's files are added.
			if (null != lc_tSelectedSaveGame && null != (lc_tPlayerSaveGames = lc_tSelectedPlayer.getSaveGamesList()))
				for (RenvoTraSaveGame lc_tSaveGame : lc_tPlayerSaveGames)
					if (null != lc_tSaveGame && false == lc_tSelectedSaveGame.equals(lc_tSaveGame)) {

						lc_tResult.add(lc_tSaveGame);
						lc_iCount++;

					}

		}

		return 0 < lc_iCount ? lc_tResult : null;

	}

	private int getAmountOfFileCollisions(List<RenvoTraSaveGame> pa_tSaveGames, final boolean pa_bMode) {

		// pa_bMode true checks against the backup manager, the destination of a backup, and false
		// against the active one. Each save game the destination already holds, as hasSaveGame
		// decides, counts once.
		int lc_iCollisions = 0;
		RenvoTraPlayerManager lc_tDestinationPlayerManager = (true == pa_bMode) ? m_tPlayerManagerBackupSaveGames
				: m_tPlayerManagerActiveSaveGames;

		if (null != pa_tSaveGames && null != lc_tDestinationPlayerManager)
			for (RenvoTraSaveGame lc_tSaveGame : pa_tSaveGames)
				if (null != lc_tSaveGame && true == lc_tDestinationPlayerManager.hasSaveGame(lc_tSaveGame))
					lc_iCollisions++;

		return lc_iCollisions;

	}

	private String replaceString(final String pa_sSource, final String pa_sReplace, final String pa_sReplaceWith) {

		// Replaces only the first occurrence: "%d of %d" with 3 gives "3 of %d". A null argument
		// gives the empty string, and a source without the token comes back unchanged.
		StringBuffer lc_tResult = null;

		try {

			if (null != pa_sSource && null != pa_sReplace && null != pa_sReplaceWith
					&& null != (lc_tResult = new StringBuffer()))
				if (-1 != pa_sSource.indexOf(pa_sReplace)) {

					lc_tResult.append(pa_sSource.substring(0, pa_sSource.indexOf(pa_sReplace)));
					lc_tResult.append(pa_sReplaceWith);
					lc_tResult.append(pa_sSource.substring(pa_sSource.indexOf(pa_sReplace) + pa_sReplace.length()));

				} else
					lc_tResult.append(pa_sSource);

		} catch (Exception lc_tException) {

		}

		return (null != lc_tResult) ? lc_tResult.toString() : "";

	}

	private String insertNumberString(final String pa_sSource, final int pa_iNumber) {

		return replaceString(pa_sSource, "%d", Integer.toString(pa_iNumber));

	}

	private String insertString(final String pa_sSource, final String pa_sToInsert) {

		return replaceString(pa_sSource, "%s", pa_sToInsert);

	}

	private synchronized void performSaveGameListSelection(boolean pa_bMode) {

		// In image mode 0, shows the selected save game's screenshot, either from an earlier read
		// or through a background loader; other modes only refresh the UI.
		BufferedImage lc_tImage = null;
		String lc_sFileName = null;

		boolean lc_bHasMultiSelection = (true == pa_bMode) ? m_tView.hasListMultiSelectionActiveSaveGames() : m_tView
				.hasListMultiSelectionBackupSaveGames();

		RenvoTraSaveGame lc_tSelectedSaveGame = (true == pa_bMode) ? m_tView
				.getFirstSelectedActiveSaveGame() : m_tView.getFirstSelectedBackupSaveGame();

		// image mode 0: screenshots are shown
		if (m_tView.getImageMode() == 0) {

			// The old screenshot is cleared first, so a multi-selection or a read still pending
			// shows none.
			if (true == pa_bMode)
				m_tView.setActiveSaveGameScreenshot(null);
			else
				m_tView.setBackupSaveGameScreenshot(null);

			// use a screenshot that has already been read
			if (null != lc_tSelectedSaveGame && false == lc_bHasMultiSelection

					&& null != lc_tSelectedSaveGame.getScreenshot()

					&& null != lc_tSelectedSaveGame.getScreenshot().getImage())
				lc_tImage = lc_tSelectedSaveGame.getScreenshot().getImage();

			// otherwise read the save game in the background
			if (null == lc_tImage && false == lc_bHasMultiSelection && null != lc_tSelectedSaveGame
					&& null != (lc_sFileName = lc_tSelectedSaveGame.getFilePath())) {

				// Each side has one loader, and a request while that side's loader still runs is
				// dropped. A new loader gets the other side's current loader to wait for.
				if (true == pa_bMode) {

					if (null == m_tWorkerLoaderSaveGamesActive
							&& null != (m_tWorkerLoaderSaveGamesActive = new SwingWorkerSaveGameLoader(
									m_tWorkerLoaderSaveGamesBackup))) {

						m_tView.setUILockMode(true, true);
						m_tWorkerLoaderSaveGamesActive.init(lc_sFileName, lc_tSelectedSaveGame,
								pa_bMode, insertString(getLocalizedString("messageReadingSaveGame"),
										lc_sFileName));
						m_tWorkerLoaderSaveGamesActive.execute();

					}

				} else if (null == m_tWorkerLoaderSaveGamesBackup
						&& null != (m_tWorkerLoaderSaveGamesBackup = new SwingWorkerSaveGameLoader(
								m_tWorkerLoaderSaveGamesActive))) {

					m_tView.setUILockMode(true, true);
					m_tWorkerLoaderSaveGamesBackup.init(lc_sFileName, lc_tSelectedSaveGame,
							pa_bMode,
							insertString(getLocalizedString("messageReadingSaveGame"), lc_sFileName));
					m_tWorkerLoaderSaveGamesBackup.execute();

				}

			}

			if (null != lc_tImage) {

				if (true == pa_bMode)
					m_tView.setActiveSaveGameScreenshot(lc_tImage);
				else
					m_tView.setBackupSaveGameScreenshot(lc_tImage);

			}

		}

		// The UI elements are refreshed in every image mode.
		m_tView.updateUIElements();

	}

	/*
	 * 
	 * Handle list selection of players table
	 */
	private void performCharacterListSelection(final boolean pa_bMode) {

		RenvoTraPlayer lc_tSelectedCharacter = null;

		boolean lc_bHasMultiSelection = (true == pa_bMode) ? m_tView.hasListMultiSelectionActivePlayers() : m_tView
				.hasListMultiSelectionBackupPlayers();

		// Screenshot, race and table are cleared on every selection change, and -1 is passed as
		// the amount until the selection is known.
		if (true == pa_bMode) {

			m_tView.setActiveSaveGameScreenshot(null);
			m_tView.setAmountActive(m_tPlayerManagerActiveSaveGames, -1);
			m_tView.setActivePlayerRace(null);
			m_tView.clearActiveSaveGameTable();

		} else {

			m_tView.setBackupSaveGameScreenshot(null);
			m_tView.setAmountBackup(m_tPlayerManagerBackupSaveGames, -1);
			m_tView.setBackupPlayerRace(null);
			m_tView.clearBackupSaveGameTable();

		}

		// Only a single selected player fills the save game table; a multi-selection shows just
		// the total for all selected players.
		if (false == lc_bHasMultiSelection) {

			if (null != (lc_tSelectedCharacter = (true == pa_bMode) ? m_tView.getFirstSelectedActivePlayer() : m_tView
					.getFirstSelectedBackupPlayer()))
				if (true == pa_bMode) {

					// init save game list for the selected
					// player
					m_tView.initSaveGameList(lc_tSelectedCharacter.getSaveGames(), true, false);
					m_tView.setAmountActive(m_tPlayerManagerActiveSaveGames,
							lc_tSelectedCharacter.getSaveGameAmount());
					m_tView.setActivePlayerRace(lc_tSelectedCharacter.getRace());

				} else {

					// init save game list for the selected
					// player
					m_tView.initSaveGameList(lc_tSelectedCharacter.getSaveGames(), false, false);
					m_tView.setAmountBackup(m_tPlayerManagerBackupSaveGames, lc_tSelectedCharacter.getSaveGameAmount());
					m_tView.setBackupPlayerRace(lc_tSelectedCharacter.getRace());

				}

		} else if (true == pa_bMode)
			m_tView.setAmountActive(m_tPlayerManagerActiveSaveGames,
					m_tPlayerManagerActiveSaveGames.getSaveGameAmountForList(m_tView.getSelectedActivePlayers()));
		else
			m_tView.setAmountBackup(m_tPlayerManagerBackupSaveGames,
					m_tPlayerManagerBackupSaveGames.getSaveGameAmountForList(m_tView.getSelectedBackupPlayers()));

	}

	/*
	 * 
	 * Handle dialog to select a path
	 */
	private void performSelectPath(final boolean pa_bMode) {

		// The chooser opens at the stored path, while the view's current value is kept for a
		// possible revert.
		String lc_sPath = getPropertyString((true == pa_bMode) ? "ACTIVE_PATH" : "DESTINATION_PATH");
		String lc_sOldValue = (true == pa_bMode) ? m_tView.getActivePath() : m_tView.getBackupPath();
		String lc_sDirectory = null;

		if (null != m_tProperties
				&& null != (lc_sDirectory = handleFileRequesterDirectory(lc_sPath, getLocalizedString((true == pa_bMode) ? "dialogTitleFileRequesterSaveGamesDir"
						: "dialogTitleFileRequesterBackupDir")))) {

			// The view takes the new path first, so hasEqualDirectories can compare both fields.
			if (true == pa_bMode)
				m_tView.setActivePath(lc_sDirectory);
			else
				m_tView.setBackupPath(lc_sDirectory);

			// Choosing the current path again neither stores nor scans anything.
			if (false == lc_sDirectory.equals(lc_sOldValue)) {

				if (true == m_tView.hasEqualDirectories()) {

					if (true == pa_bMode)
						m_tView.setActivePath(lc_sOldValue);
					else
						m_tView.setBackupPath(lc_sOldValue);

					m_tView.setMessage(getLocalizedString("messageEqualDirs"));

				} else {

					// scan selected directory
					m_tView.removeSaveGameSelections(pa_bMode);

					if (true == pa_bMode)
						m_tView.setActivePath(lc_sDirectory);
					else
						m_tView.setBackupPath(lc_sDirectory);

					// Stored before the scan, because the scan reads its path from the properties.
					m_tProperties.put((true == pa_bMode) ? "ACTIVE_PATH" : "DESTINATION_PATH", lc_sDirectory);

					if (true == pa_bMode)
						scanActiveSaveGamesDirectory(lc_sDirectory, getLocalizedString("messageScanningActiveSaveGames"),
								true, false);
					else
						scanBackupSaveGamesDirectory(lc_sDirectory, false);

				}

			}

		}

		m_tView.updateUIElements();

	}

	/*
	 * 
	 * Handle dialog to delete selected players
	 */
	private void performDeletePlayers(final boolean pa_bMode) {

		boolean lc_bContinue = true;

		// The manager is checked only for null; the save games come from the player selection.
		RenvoTraPlayerManager lc_tManager = (true == pa_bMode) ? m_tPlayerManagerActiveSaveGames
				: m_tPlayerManagerBackupSaveGames;

		List<RenvoTraPlayer> lc_tPlayers = (true == pa_bMode) ? m_tView.getSelectedActivePlayers() : m_tView
				.getSelectedBackupPlayers();

		if (null != lc_tManager && null != lc_tPlayers) {

			if (0 == m_tView.getConfirmationMode()) {

				// query the user for confirmation
				lc_bContinue = 0 == JOptionPane.showOptionDialog(m_tView,
						(1 == lc_tPlayers.size()) ? getLocalizedString("dialogTextDeletePlayer")
								: getLocalizedString("dialogTextDeletePlayers"),
						getLocalizedString("dialogTitleWarning"), JOptionPane.YES_NO_OPTION,
						JOptionPane.WARNING_MESSAGE, null, getLocalizedOkCancelOptions(),
						getLocalizedString("dialogOptionOk"));

			}

			// Every save game of the selected players is deleted, and each player disappears once
			// its last save game is gone.
			if (true == lc_bContinue && null != (m_tWorkerDeleteSaveGames = new SwingWorkerSaveGameDelete())) {

				m_tView.setMessage(getLocalizedString("messageDeletePlayers"));
				m_tView.setUILockMode(true, false);

				m_tWorkerDeleteSaveGames.init(0, getSaveGamesListFromPlayers(pa_bMode, true), pa_bMode);
				m_tWorkerDeleteSaveGames.execute();

			}

		}

	}

	/*
	 * 
	 * Handle dialog to delete selected save games
	 */
	private void performDeleteSaveGames(final boolean pa_bMode) {

		boolean lc_bContinue = true;

		RenvoTraPlayerManager lc_tManager = (true == pa_bMode) ? m_tPlayerManagerActiveSaveGames
				: m_tPlayerManagerBackupSaveGames;

		List<RenvoTraSaveGame> lc_tSaveGames = (true == pa_bMode) ? m_tView.getSelectedActiveSaveGames()
				: m_tView.getSelectedBackupSaveGames();

		if (null != lc_tManager && null != lc_tSaveGames) {

			if (0 == m_tView.getConfirmationMode()) {

				// query the user for confirmation
				lc_bContinue = 0 == JOptionPane.showOptionDialog(m_tView,
						(1 == lc_tSaveGames.size()) ? getLocalizedString("dialogTextDeleteSaveGame")
								: getLocalizedString("dialogTextDeleteSaveGames"),
						getLocalizedString("dialogTitleWarning"), JOptionPane.YES_NO_OPTION,
						JOptionPane.WARNING_MESSAGE, null, getLocalizedOkCancelOptions(),
						getLocalizedString("dialogOptionOk"));

			}

			if (true == lc_bContinue && null != lc_tManager
					&& null != (m_tWorkerDeleteSaveGames = new SwingWorkerSaveGameDelete())) {

				m_tView.setMessage(getLocalizedString("messageDeleteSaveGames"));
				m_tView.setUILockMode(true, false);

				m_tWorkerDeleteSaveGames.init(0, lc_tSaveGames, pa_bMode);
				m_tWorkerDeleteSaveGames.execute();

			}

		}

	}

	/*
	 * 
	 * Handle dialog to clear a player list
	 */
	private void performClearPlayers(final boolean pa_bMode) {

		boolean lc_bContinue = true;

		// Confirmation mode 0 asks first; any other mode clears the side without asking.
		if (0 == m_tView.getConfirmationMode()) {

			// query the user for confirmation
			lc_bContinue = 0 == JOptionPane.showOptionDialog(m_tView, getLocalizedString("dialogTextClearPlayers"),
					getLocalizedString("dialogTitleWarning"), JOptionPane.YES_NO_OPTION,
					JOptionPane.WARNING_MESSAGE, null, getLocalizedOkCancelOptions(),
					getLocalizedString("dialogOptionOk"));

		}

		if (true == lc_bContinue && null != (m_tWorkerDeleteSaveGames = new SwingWorkerSaveGameDelete())) {

			m_tView.setMessage(getLocalizedString("messageDeleteAllPlayers"));
			m_tView.setUILockMode(true, false);

			// false asks for all listed players of the side, not only the selected ones.
			m_tWorkerDeleteSaveGames.init(0, getSaveGamesListFromPlayers(pa_bMode, false), pa_bMode);
			m_tWorkerDeleteSaveGames.execute();

		}

	}

	/*
	 * 
	 * Handle dialog to copy selected save games
	 */
	private void performCopySaveGames(final boolean pa_bMode) {

		String lc_sSelectedDestinationPlayerName = null;

		boolean lc_bContinue = true;

		int lc_iCount = 0;

		RenvoTraPlayerManager lc_tManager = (true == pa_bMode) ? m_tPlayerManagerActiveSaveGames
				: m_tPlayerManagerBackupSaveGames;

		RenvoTraPlayer lc_tSelectedDestinationPlayer = null;

		List<RenvoTraSaveGame> lc_tSaveGames = null;

		// Both sides' selections are stored; the finish handler restores the destination side.
		m_tView.storeSaveGameSelection(pa_bMode);
		m_tView.storeSaveGameSelection(!pa_bMode);

		if (null != lc_tManager

				&&

				null != (lc_tSaveGames = (true == pa_bMode) ? m_tView.getSelectedActiveSaveGames() : m_tView
						.getSelectedBackupSaveGames())) {

			// file mode 1: move
			if (0 == m_tView.getConfirmationMode() && 1 == m_tView.getFileMode()) {

				// The move question is asked only in file mode 1 with confirmations on. Overwrite
				// mode 0 then asks again, separately, when names collide.
				lc_bContinue = 0 == JOptionPane.showOptionDialog(m_tView,
						getLocalizedString("dialogTextDeleteAfterCopy"), getLocalizedString("dialogTitleWarning"),
						JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null,
						getLocalizedOkCancelOptions(), getLocalizedString("dialogOptionOk"));

			}

			if (true == lc_bContinue) {

				if (0 == m_tView.getOverwriteMode()
						&& 0 < (lc_iCount = getAmountOfFileCollisions(lc_tSaveGames, pa_bMode))) {

					// query the user for confirmation
					lc_bContinue = 0 == JOptionPane.showOptionDialog(m_tView,
							insertNumberString(getLocalizedString("dialogTextOverwriteSaveGame"), lc_iCount),
							getLocalizedString("dialogTitleWarning"), JOptionPane.YES_NO_OPTION,
							JOptionPane.WARNING_MESSAGE, null, getLocalizedOkCancelOptions(),
							getLocalizedString("dialogOptionOk"));
				}

				if (true == lc_bContinue && null != (m_tWorkerCopySaveGames = new SwingWorkerSaveGameCopy())) {

					lc_tSelectedDestinationPlayer = (true == pa_bMode) ? m_tView.getFirstSelectedBackupPlayer() : m_tView
							.getFirstSelectedActivePlayer();

					lc_sSelectedDestinationPlayerName = (null != lc_tSelectedDestinationPlayer ? lc_tSelectedDestinationPlayer
							.getName() : null);

					m_tView.setMessage(getLocalizedString((true == pa_bMode) ? "messageBackingUp"
							: "messageRestoring"));
					m_tView.setUILockMode(true, false);

					// Mode id 1 backs up and 2 restores. The work mode is the view's file mode, so
					// file mode 1 deletes the sources after copying.
					m_tWorkerCopySaveGames.init((true == pa_bMode) ? 1 : 2, m_tView.getFileMode(), lc_tSaveGames,
							pa_bMode, (true == pa_bMode) ? m_tView.hasListMultiSelectionBackupPlayers() : m_tView
									.hasListMultiSelectionActivePlayers(), lc_sSelectedDestinationPlayerName);

					m_tWorkerCopySaveGames.execute();

				}

			}

		}

	}

	/*
	 * 
	 * Handle dialog to copy selected players
	 */
	private void performCopyPlayers(final boolean pa_bMode) {

		String lc_sSelectedDestinationPlayerName = null;

		boolean lc_bContinue = true;

		int lc_iCount = 0;

		RenvoTraPlayer lc_tSelectedDestinationPlayer = null;

		List<RenvoTraSaveGame> lc_tSaveGames = null;

		m_tView.storeSaveGameSelection(pa_bMode);
		m_tView.storeSaveGameSelection(!pa_bMode);

		// file mode 1: move
		if (0 == m_tView.getConfirmationMode() && 1 == m_tView.getFileMode()) {

			// Unlike performCopySaveGames, the move question comes before the save game list is
			// built, so it can appear even when the selection holds no save games.
			lc_bContinue = 0 == JOptionPane.showOptionDialog(m_tView,
					getLocalizedString("dialogTextDeleteAfterCopy"), getLocalizedString("dialogTitleWarning"),
					JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, getLocalizedOkCancelOptions(),
					getLocalizedString("dialogOptionOk"));

		}

		// All save games of the selected source players are copied; null means there is nothing to
		// do.
		if (true == lc_bContinue

				&&

				null != (lc_tSaveGames = getSaveGamesListFromPlayers(pa_bMode, true))) {

			if (0 == m_tView.getOverwriteMode()
					&& 0 < (lc_iCount = getAmountOfFileCollisions(lc_tSaveGames, pa_bMode))) {

				// query the user for confirmation
				lc_bContinue = 0 == JOptionPane.showOptionDialog(m_tView,
						insertNumberString(getLocalizedString("dialogTextOverwriteSaveGame"), lc_iCount),
						getLocalizedString("dialogTitleWarning"), JOptionPane.YES_NO_OPTION,
						JOptionPane.WARNING_MESSAGE, null, getLocalizedOkCancelOptions(),
						getLocalizedString("dialogOptionOk"));
			}

			if (true == lc_bContinue && null != (m_tWorkerCopySaveGames = new SwingWorkerSaveGameCopy())) {

				lc_tSelectedDestinationPlayer = (true == pa_bMode) ? m_tView.getFirstSelectedBackupPlayer() : m_tView
						.getFirstSelectedActivePlayer();

				lc_sSelectedDestinationPlayerName = (null != lc_tSelectedDestinationPlayer ? lc_tSelectedDestinationPlayer
						.getName() : null);

				m_tView.setMessage(getLocalizedString((true == pa_bMode) ? "messageBackingUp" : "messageRestoring"));
				m_tView.setUILockMode(true, false);

				m_tWorkerCopySaveGames.init((true == pa_bMode) ? 1 : 2, m_tView.getFileMode(), lc_tSaveGames, pa_bMode,
						(true == pa_bMode) ? m_tView.hasListMultiSelectionBackupPlayers() : m_tView
								.hasListMultiSelectionActivePlayers(), lc_sSelectedDestinationPlayerName);

				m_tWorkerCopySaveGames.execute();

			}

		}

	}

	/**
	 * notifySkyrimTerminated
	 * 
	 * Called from an instance of RenvoTraLaunchThread when the
	 * process of Skyrim has terminated. This function typically handles the
	 * final adjustment to the GUI
	 * 
	 * @param pa_iExitValue
	 *            the value Skyrim returned in terminating
	 * 
	 */
	@Override
	public void notifySkyrimTerminated(int pa_iExitValue) {

		// Clearing the reference lets launchSkyrim start again.
		m_tLaunchThread = null;

		m_tView.setOnSkyrim(false);
		m_tView.setLaunched(false);
		m_tView.setUILockMode(false, false);

		// Removes the ICONIFIED bit: an extended state of 1 (ICONIFIED) becomes 0 (NORMAL).
		if (JFrame.ICONIFIED == m_tView.getState())
			m_tView.setExtendedState(m_tView.getExtendedState() & ~JFrame.ICONIFIED);

		m_tView.toFront();

		// Reports how many save game changes arrived during the launch.
		m_tView.setMessage(insertNumberString(getLocalizedString("messageLaunchDone"), m_iSaveGameChanges));

	}

	/*
	 * 
	 * notifySkyrimSavegameDeleted
	 * 
	 * Called when a file in the savegame directory was deleted. This function
	 * removes the save game and optionally the corresponding player entries
	 * from the UI and affected data parts
	 */
	@Override
	public synchronized void notifySkyrimSavegameDeleted(final String pa_sFileName) {

		RenvoTraSaveGame lc_tSaveGame = null;

		// The selection is read before anything is removed, so the owner test below compares
		// against what was on screen.
		RenvoTraPlayer lc_tSourceFirstSelection = m_tView.getFirstSelectedActivePlayer();
		RenvoTraPlayer lc_tEmptyPlayer = null;

		String lc_sCharacter = null;

		boolean lc_bSourceHasSingleSelection = (null != m_tView.getSelectedActivePlayers())
				&& (false == m_tView.hasListMultiSelectionActivePlayers());

		boolean lc_bSourceHasPlayer = false;
		boolean lc_bEmpty = false;
		boolean lc_bWasDisplayed = false;

		// hasSaveGame(String) returns the owning player's name; a file the active side doesn't
		// know gives null and is ignored.
		if (null != m_tPlayerManagerActiveSaveGames && null != pa_sFileName
				&& null != (lc_sCharacter = m_tPlayerManagerActiveSaveGames.hasSaveGame(pa_sFileName))) {

			m_tView.storePlayerSelection(true);

			lc_bSourceHasPlayer = m_tPlayerManagerActiveSaveGames.hasPlayer(lc_sCharacter);

			// Counted for the launch-done message.
			m_iSaveGameChanges++;

			lc_tSaveGame = m_tPlayerManagerActiveSaveGames.removeSaveGame(pa_sFileName);

			lc_bEmpty = 0 == m_tPlayerManagerActiveSaveGames.getSaveGameAmount(lc_sCharacter);

			// The table row is removed only when exactly one player is selected and it is the
			// owner. The reselect argument is true while that player still has save games.
			if (null != lc_tSourceFirstSelection && true == lc_bSourceHasSingleSelection

					&& true == lc_bSourceHasPlayer

					&& lc_sCharacter.equals(lc_tSourceFirstSelection.getName())) {

				m_tView.removeActiveSaveGame(lc_tSaveGame, false == lc_bEmpty);
				lc_bWasDisplayed = true;

			}

			// An emptied player is removed from the manager and from the list; screenshot and race
			// are cleared only if its table was on screen.
			if (true == lc_bEmpty) {

				lc_tEmptyPlayer = m_tPlayerManagerActiveSaveGames.getPlayer(lc_sCharacter);
				m_tPlayerManagerActiveSaveGames.removePlayer(lc_sCharacter);

				if (true == lc_bWasDisplayed) {

					m_tView.setActiveSaveGameScreenshot(null);
					m_tView.setActivePlayerRace(null);

				}

				m_tView.removeActivePlayer(lc_tEmptyPlayer, true, false);

			}
			m_tView.setAmountActive(m_tPlayerManagerActiveSaveGames, m_tPlayerManagerActiveSaveGames
					.getSaveGameAmountForList(m_tView.getSelectedActivePlayers()));
		}

	}

	/*
	 * 
	 * notifySkyrimSavegameModified
	 * 
	 * Called when a file in the savegame directory was modified. This function
	 * adds the changed save game and optionally the corresponding player
	 * entries to the UI and affected data parts
	 */
	@Override
	public synchronized void notifySkyrimSavegameModified(final String pa_sFileName) {

		RenvoTraSaveGame lc_tSaveGame = null;

		String lc_sFullPath = null;
		String lc_sCharacter = null;

		// Kept so the earlier player selection can be restored after a new player row is inserted.
		List<RenvoTraPlayer> lc_tSourcePlayerOldSelection = m_tView.getSelectedActivePlayers();

		RenvoTraPlayer lc_tSourceFirstSelection = m_tView.getFirstSelectedActivePlayer();

		boolean lc_bSourceHasSingleSelection = (null != m_tView.getSelectedActivePlayers())
				&& (false == m_tView.hasListMultiSelectionActivePlayers());

		boolean lc_bSourceHasPlayer = false;

		if (null != m_tPlayerManagerActiveSaveGames && null != pa_sFileName
				&& null != (lc_tSaveGame = new RenvoTraSaveGame())
				&& null != (lc_sFullPath = getPropertyString("ACTIVE_PATH"))) {

			// Joins the stored active path and the file name: "C:\saves" plus "Save 7.ess" gives
			// "C:\saves\Save 7.ess".
			if (false == lc_sFullPath.endsWith(m_sSeparator))
				lc_sFullPath = lc_sFullPath + m_sSeparator;

			lc_sFullPath = lc_sFullPath + pa_sFileName;

			// read() gets no progress notifier here. A file that can't be read is ignored and not
			// counted.
			if (true == lc_tSaveGame.read(lc_sFullPath, null, true)) {

				lc_sCharacter = lc_tSaveGame.getPlayerName();

				// Checked before add(), so the code below can tell a new player from a known one;
				// getPlayer after add() finds either.
				lc_bSourceHasPlayer = m_tPlayerManagerActiveSaveGames.hasPlayer(lc_sCharacter);

				m_tPlayerManagerActiveSaveGames.add(lc_tSaveGame);
				m_iSaveGameChanges++;

				// The row is shown only when the single selected player is the owner and already
				// existed.
				if (null != lc_tSourceFirstSelection && true == lc_bSourceHasSingleSelection &&

				true == lc_bSourceHasPlayer &&

				lc_sCharacter.equals(lc_tSourceFirstSelection.getName()))

					m_tView.addActiveSaveGame(lc_tSaveGame, true);

				// A new player joins the list, and the old selection is restored around it.
				if (false == lc_bSourceHasPlayer) {

					m_tView.addActivePlayer(m_tPlayerManagerActiveSaveGames.getPlayer(lc_sCharacter));
					m_tView.reselectPlayers(lc_tSourcePlayerOldSelection, true);

				}

				m_tView.setAmountActive(m_tPlayerManagerActiveSaveGames, m_tPlayerManagerActiveSaveGames
						.getSaveGameAmountForList(m_tView.getSelectedActivePlayers()));

			}

		}

	}

	/**
	 * 
	 * Tries to determine the current save game directory if all default path
	 * entries have been deleted
	 */
	private String tryGuessSkyrimSaveGameFolder() {
		// On Windows, USERPROFILE is extended with a documents folder chosen by the os.version
		// prefix, then the game's saves subfolder. Only an existing, readable and writable
		// directory is offered, and a yes answer stores it as ACTIVE_PATH.
		String lc_sHomeDirectory = System.getenv("USERPROFILE");
		String lc_sOsName = System.getProperty("os.name");
		String lc_sOsVersion = System.getProperty("os.version");

		String lc_sPath = null;

		boolean lc_bWinXp = false;
		boolean lc_bWinVista = false;
		boolean lc_bWin7 = false;

		if (null != lc_sOsName
				&& null != lc_sOsVersion
				&& null != m_tProperties
				&& lc_sOsName.toUpperCase().startsWith("WINDOWS")) {
			// Prefixes 5.1, 6.0 and 6.1 each pick one documents folder form; any other version
			// adds none before the saves suffix.
			lc_bWinXp = lc_sOsVersion.startsWith("5.1");
			lc_bWinVista = lc_sOsVersion.startsWith("6.0");
			lc_bWin7 = lc_sOsVersion.startsWith("6.1");

			if (true == lc_bWinXp)
				lc_sHomeDirectory += "\\My Documents\\My Games";

			if (true == lc_bWinVista)
				lc_sHomeDirectory += "\\My Documents\\Saved Games";

			if (true == lc_bWin7)
				lc_sHomeDirectory += "\\Documents\\My Games";

			lc_sHomeDirectory += "\\Skyrim\\Saves";
			// checkPath returns null for a directory that isn't there, and then no dialog is shown
			// and null is returned.
			if (null != (lc_sPath = checkPath(lc_sHomeDirectory))) {

				// query the user for confirmation
				if (0 == JOptionPane.showOptionDialog(m_tView, insertString(
						getLocalizedString("dialogTextFreshSaveGame"), lc_sPath),
						getLocalizedString("dialogTitleInformation"), JOptionPane.YES_NO_OPTION,
						JOptionPane.INFORMATION_MESSAGE, null, getLocalizedYesNoOptions(),
						getLocalizedString("dialogOptionYes"))) {

					m_tProperties.put("ACTIVE_PATH", lc_sPath);
					return lc_sPath;

				}

			}

		}

		return null;

	}

	/*
	 * 
	 * Gets called when the user changes the save games image mode
	 */
	@Override
	public void handleComboBoxImageMode() {

		// Only a switch to mode 0 does anything. The reload is queued behind the combo box event
		// and runs only for a side whose screenshot is missing.
		int lc_iMode = m_tView.getImageMode();

		// if the user switches the images on, reload the screenshots that
		// are missing for the current selections
		if (0 == lc_iMode)
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {

					if (null == m_tView.getActiveSaveGameScreenshot())
						performSaveGameListSelection(true);
					if (null == m_tView.getBackupSaveGameScreenshot())
						performSaveGameListSelection(false);

				}
			});

	}

	/*
	 * 
	 * ActionListener for launching the selected active save game
	 */
	@Override
	public void handleButtonActiveLaunchSaveGame() {
		boolean lc_bContinue = true;
		// With one active save game nothing is moved, and the game starts right away.
		boolean lc_bJustOneSaveGame = m_tView.hasOneActiveSaveGame();

		int lc_iCount = 0;

		RenvoTraPlayer lc_tSelectedActivePlayer = m_tView.getFirstSelectedActivePlayer();
		RenvoTraPlayer lc_tSelectedDestinationPlayer = null;

		List<RenvoTraSaveGame> lc_tSaveGames = null;

		String lc_sSelectedDestinationPlayerName = null;

		if (null != lc_tSelectedActivePlayer) {

			if (false == lc_bJustOneSaveGame

					&&

					0 == m_tView.getConfirmationMode()) {

				// query the user for confirmation
				lc_bContinue = 0 == JOptionPane.showOptionDialog(m_tView,
						getLocalizedString("dialogTextActiveSavegameMoveForLaunch"),
						getLocalizedString("dialogTitleWarning"), JOptionPane.YES_NO_OPTION,
						JOptionPane.WARNING_MESSAGE, null, getLocalizedOkCancelOptions(),
						getLocalizedString("dialogOptionOk"));

			}

			if (true == lc_bContinue) {
				// Everything on the active side except the selected save game of the first
				// selected player.
				lc_tSaveGames = getSaveGamesExceptSelectedSavegame(true);

				// With more than one save game but a null list, nothing starts.
				if (true == lc_bJustOneSaveGame || null != lc_tSaveGames) {
					if (false == lc_bJustOneSaveGame &&

					0 == m_tView.getOverwriteMode()
							&& 0 < (lc_iCount = getAmountOfFileCollisions(lc_tSaveGames, true))) {

						// query the user for confirmation
						lc_bContinue = 0 == JOptionPane.showOptionDialog(m_tView,
								insertNumberString(getLocalizedString("dialogTextOverwriteSaveGame"), lc_iCount),
								getLocalizedString("dialogTitleWarning"), JOptionPane.YES_NO_OPTION,
								JOptionPane.WARNING_MESSAGE, null, getLocalizedOkCancelOptions(),
								getLocalizedString("dialogOptionOk"));
					}

					if (true == lc_bContinue) {

						m_bPrepareForLaunching = true;
						m_sLaunchPlayer = lc_tSelectedActivePlayer.getName();

						// more than one active save game: move the other
						// save games to the backup first
						if (false == lc_bJustOneSaveGame) {

							if (null != (m_tWorkerCopySaveGames = new SwingWorkerSaveGameCopy())) {

								lc_tSelectedDestinationPlayer = m_tView.getFirstSelectedBackupPlayer();

								lc_sSelectedDestinationPlayerName = null != lc_tSelectedDestinationPlayer ? lc_tSelectedDestinationPlayer
										.getName() : null;

								m_tView.setMessage(getLocalizedString("messageBackingUp"));

								m_tView.setUILockMode(true, false);

								// Mode 4 moves the others to the backup side; the finish handler
								// then launches, as m_bPrepareForLaunching is still set.
								m_tWorkerCopySaveGames.init(4, 1, lc_tSaveGames, true,
										m_tView.hasListMultiSelectionBackupPlayers(), lc_sSelectedDestinationPlayerName);

								m_tWorkerCopySaveGames.execute();

							}

						} else {

							// launch save game
							m_bPrepareForLaunching = false;
							m_tView.setMessage(getLocalizedString("messageLaunchSingle"));

							launchSkyrim();

						}

					}

				}

			}

		}

	}

	@Override
	public void handleButtonBackupLaunchSaveGame() {
		boolean lc_bContinue = true;

		int lc_iCount = 0;

		RenvoTraPlayer lc_tSelectedBackupPlayer = m_tView.getFirstSelectedBackupPlayer();
		// The first selected backup save game is the only one restored.
		RenvoTraSaveGame lc_tSelectedBackupSavegame = m_tView.getFirstSelectedBackupSaveGame();
		RenvoTraPlayer lc_tSelectedDestinationPlayer = null;

		ArrayList<RenvoTraSaveGame> lc_tSaveGames = new ArrayList<RenvoTraSaveGame>();

		String lc_sSelectedDestinationPlayerName = null;
		if (null != lc_tSelectedBackupPlayer && null != lc_tSelectedBackupSavegame && null != lc_tSaveGames) {

			// Wrapped in a list so the collision count and the copy worker can take it like any
			// selection.
			lc_tSaveGames.add(lc_tSelectedBackupSavegame);

			if (0 == m_tView.getConfirmationMode()) {

				// query the user for confirmation
				lc_bContinue = 0 == JOptionPane.showOptionDialog(m_tView,
						getLocalizedString("dialogTextBackupSavegameMoveForLaunch"),
						getLocalizedString("dialogTitleWarning"), JOptionPane.YES_NO_OPTION,
						JOptionPane.WARNING_MESSAGE, null, getLocalizedOkCancelOptions(),
						getLocalizedString("dialogOptionOk"));

			}

			if (true == lc_bContinue) {

				if (0 == m_tView.getOverwriteMode()
						&& 0 < (lc_iCount = getAmountOfFileCollisions(lc_tSaveGames, false))) {

					// query the user for confirmation
					lc_bContinue = 0 == JOptionPane.showOptionDialog(m_tView,
							insertNumberString(getLocalizedString("dialogTextOverwriteSaveGame"), lc_iCount),
							getLocalizedString("dialogTitleWarning"), JOptionPane.YES_NO_OPTION,
							JOptionPane.WARNING_MESSAGE, null, getLocalizedOkCancelOptions(),
							getLocalizedString("dialogOptionOk"));
				}

				if (true == lc_bContinue) {

					m_bPrepareForLaunching = true;
					m_sLaunchPlayer = lc_tSelectedBackupPlayer.getName();

					if (null != (m_tWorkerCopySaveGames = new SwingWorkerSaveGameCopy())) {

						lc_tSelectedDestinationPlayer = m_tView.getFirstSelectedActivePlayer();

						lc_sSelectedDestinationPlayerName = (null != lc_tSelectedDestinationPlayer ? lc_tSelectedDestinationPlayer
								.getName() : null);

						m_tView.setMessage(getLocalizedString("messageRestoring"));
						m_tView.setUILockMode(true, false);

						// Mode 3 moves it into the active directory. The finish handler then
						// selects the player and runs handleButtonActiveLaunchPlayer, which moves
						// the other active players' save games away before launching.
						m_tWorkerCopySaveGames.init(3, 1, lc_tSaveGames, false,
								m_tView.hasListMultiSelectionActivePlayers(), lc_sSelectedDestinationPlayerName);

						m_tWorkerCopySaveGames.execute();

					}

				}

			}
		}
	}

}
