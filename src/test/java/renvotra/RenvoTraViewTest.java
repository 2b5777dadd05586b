/*
 * Each test writes save files with writeSave into the temporary save and backup folders, starts
 * the program through startApp (sometimes with extra settings lines), then works its window and
 * checks the listed characters, table rows, shown labels and folder contents. Buttons whose
 * handler asks a question are pressed with click, then answer, then waitIdle; buttons that ask
 * nothing use press, which waits for idle at once. The last test builds a view on its own with a
 * proxy connector, without starting the program.
 */
package renvotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;

import javax.swing.AbstractButton;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * The main window's jobs, driven through its controls.
 */
public class RenvoTraViewTest extends RenvoTraTestSupport {

	/**
	 * Lydia with two saves and Borri with one in the save folder, Ysolda in the backup.
	 */
	private void writeSaves() throws Exception {

		// Each save gets its own colour so a screenshot test can tell saves apart by one pixel.
		// Sorted by name, Borri is index 0 and Lydia index 1 of the active list.
		writeSave(m_tActiveDir, "Save 1 - Lydia.ess", "Lydia", 10, "Whiterun", "Nord", 0xff0000);
		writeSave(m_tActiveDir, "Save 2 - Lydia.ess", "Lydia", 12, "Riverwood", "Nord", 0x00ff00);
		writeSave(m_tActiveDir, "Save 3 - Borri.ess", "Borri", 5, "Solitude", "Breton", 0x0000ff);
		writeSave(m_tBackupDir, "Save 7 - Ysolda.ess", "Ysolda", 22, "Markarth", "Redguard", 0xffff00);

	}

	/**
	 * Reads a save back and returns its stored level; tests use it to tell which of two same-named
	 * files ended up in the backup folder. The assertTrue fails the test when the read returns
	 * false.
	 */
	private static int level(File pa_tSave) {

		RenvoTraSaveGame lc_tSaveGame = new RenvoTraSaveGame();

		assertTrue(lc_tSaveGame.read(pa_tSave.getPath(), null, false));

		return lc_tSaveGame.getPlayerLevel();

	}

	/**
	 * Only for buttons that open no dialog, since it waits for idle straight after the click.
	 */
	private void press(String pa_sName) throws Exception {

		click(pa_sName);
		waitIdle();

	}

	@Test
	public void startScansBothFoldersAndListsTheCharacters() throws Exception {

		writeSaves();
		startApp();

		// The expected order is by name, not by file name: Borri's save is the third file but he
		// is listed first.
		assertEquals(Arrays.asList("Borri", "Lydia"), players(true));
		assertEquals(Arrays.asList("Ysolda"), players(false));
		// The three numbers are characters, saves and saves of the selected characters: 2, 3, 0 on
		// the save side and 1, 1, 0 on the backup side.
		assertTrue(shows(String.format(text("label.amountSelected"), 2, 3, 0)));
		assertTrue(shows(String.format(text("label.amountSelected"), 1, 1, 0)));
		assertTrue(shows(text("messageReady")));

	}

	@Test
	public void aboutShowsTheProgramAndCloses() throws Exception {

		startApp();
		click("status.button.about");
		waitFor("the about dialog", () -> shows(text("aboutDialog.version")));
		answer(text("aboutDialog.close"));
		waitIdle();

	}

	@Test
	public void selectingCharactersShowsTheirSavesRaceAndAmounts() throws Exception {

		writeSaves();
		startApp();

		// Index 1 is Lydia, so her 2 saves fill the table, her race is shown and the third count
		// is 2.
		selectPlayers(true, 1);
		assertEquals(2, table(true).getRowCount());
		assertTrue(shows(text("label.race").replace("%s", "Nord")));
		assertTrue(shows(String.format(text("label.amountSelected"), 2, 3, 2)));

		// With two characters selected the table stays empty, yet the third count becomes 3, the
		// saves of both.
		selectPlayers(true, 0, 1);
		assertEquals(0, table(true).getRowCount());
		assertTrue(shows(String.format(text("label.amountSelected"), 2, 3, 3)));

	}

	@Test
	public void selectingASaveShowsItsScreenshotUnlessHidden() throws Exception {

		writeSaves();
		startApp();
		selectPlayers(true, 1);

		// Row 1 is the green Save 2; pixel (3, 3) lies inside the 8 x 6 image of one colour, so
		// any inner pixel would do.
		selectRows(true, 1, 1);
		waitFor("the screenshot", () -> null != m_tView.getActiveSaveGameScreenshot());
		assertEquals(0x00ff00, m_tView.getActiveSaveGameScreenshot().getRGB(3, 3) & 0xffffff);

		// Mode box 4 at 1 hides the screenshot: the getter returns null at once and stays null on
		// a new row; back at 0 the screenshot of the now selected row 0, the red Save 1, comes
		// back.
		setMode(4, 1);
		assertNull(m_tView.getActiveSaveGameScreenshot());
		selectRows(true, 0, 0);
		assertNull(m_tView.getActiveSaveGameScreenshot());

		setMode(4, 0);
		waitFor("the screenshot again", () -> null != m_tView.getActiveSaveGameScreenshot());
		assertEquals(0xff0000, m_tView.getActiveSaveGameScreenshot().getRGB(3, 3) & 0xffffff);

		// a panel smaller than the screenshot shows it from its top left corner
		RenvoTraScreenshotPanel lc_tPanel = find(m_tView, RenvoTraScreenshotPanel.class, null);
		BufferedImage lc_tPainted = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);

		onEdt(() -> {

			lc_tPanel.setSize(4, 4);
			// Painting straight into a 4 x 4 image makes pixel (0, 0) the image's top left, which
			// must be red.
			lc_tPanel.paintComponent(lc_tPainted.getGraphics());
			return null;

		});
		assertEquals(0xff0000, lc_tPainted.getRGB(0, 0) & 0xffffff);

	}

	@Test
	public void clipboardGetsTheShownScreenshot() throws Exception {

		writeSaves();
		startApp();
		// Index 0 is Borri, whose one save is blue, so the clipboard image must start with
		// 0x0000ff.
		selectPlayers(true, 0);
		selectRows(true, 0, 0);
		waitFor("the screenshot", () -> null != m_tView.getActiveSaveGameScreenshot());

		press("active.button.clipboard");

		BufferedImage lc_tImage = (BufferedImage) Toolkit.getDefaultToolkit().getSystemClipboard()
				.getData(DataFlavor.imageFlavor);
		assertEquals(0x0000ff, lc_tImage.getRGB(0, 0) & 0xffffff);
		assertTrue(shows(text("messageClipboardDone")));

	}

	@Test
	public void choosingTheFoldersScansThemAndRefusesEqualOnes() throws Exception {

		// A third folder holding only Serana; it becomes the save folder, but as backup folder it
		// equals the save folder and is refused.
		File lc_tOther = m_tFolder.newFolder("other");

		writeSave(lc_tOther, "Save 9 - Serana.ess", "Serana", 30, "Castle", "Nord", 0x333333);
		startApp();

		click("active.button.select");
		choose(lc_tOther);
		// The chooser is approved later on the event thread, so the path is awaited first; a
		// waitIdle alone could pass before the scan has begun.
		waitFor("the other folder", () -> lc_tOther.getCanonicalPath().equals(m_tView.getActivePath()));
		waitIdle();
		assertEquals(Collections.singletonList("Serana"), players(true));

		click("backup.button.select");
		choose(lc_tOther);
		waitFor("the refusal", () -> shows(text("messageEqualDirs")));
		assertEquals(m_tBackupDir.getCanonicalPath(), m_tView.getBackupPath());

	}

	@Test
	public void rescanFindsNewSavesOnEitherSide() throws Exception {

		writeSaves();
		startApp();
		// Saves written after start show only after a rescan; Borri then appears on both sides.
		writeSave(m_tActiveDir, "Save 4 - Serana.ess", "Serana", 30, "Castle", "Nord", 0x333333);
		writeSave(m_tBackupDir, "Save 8 - Borri.ess", "Borri", 6, "Dawnstar", "Breton", 0x444444);

		press("active.button.rescan");
		press("backup.button.rescan");

		assertEquals(Arrays.asList("Borri", "Lydia", "Serana"), players(true));
		assertEquals(Arrays.asList("Borri", "Ysolda"), players(false));

	}

	@Test
	public void backupCopiesAndMovesSavesAndCharactersAskingBeforeOverwriting() throws Exception {

		writeSaves();
		// An older backup of Save 1 with level 1, so level() tells the kept file (1) from the
		// overwritten one (10).
		writeSave(m_tBackupDir, "Save 1 - Lydia.ess", "Lydia", 1, "Helgen", "Nord", 0x010101);
		startApp();
		selectPlayers(true, 1);
		selectRows(true, 0, 0);

		// Cancelling the overwrite question leaves level 1; confirming writes level 10 and reports
		// 1 save.
		click("active.button.backupSaveGames");
		answer(text("dialogOptionCancel"));
		waitIdle();
		assertEquals(1, level(new File(m_tBackupDir, "Save 1 - Lydia.ess")));

		click("active.button.backupSaveGames");
		answer(text("dialogOptionOk"));
		waitIdle();
		assertEquals(10, level(new File(m_tBackupDir, "Save 1 - Lydia.ess")));
		assertTrue(shows(text("messageBackupDone").replace("%d", "1")));

		// Mode box 0 at 1 turns the character backup into a move: Borri's save leaves the save
		// folder and he is listed only on the backup side.
		setMode(0, 1);
		selectPlayers(true, 0);
		click("active.button.backupPlayers");
		answer(text("dialogOptionOk"));
		waitIdle();
		assertFiles(m_tActiveDir, "Save 1 - Lydia.ess", "Save 2 - Lydia.ess");
		assertFiles(m_tBackupDir, "Save 1 - Lydia.ess", "Save 3 - Borri.ess", "Save 7 - Ysolda.ess");
		assertEquals(Arrays.asList("Lydia"), players(true));
		assertEquals(Arrays.asList("Borri", "Lydia", "Ysolda"), players(false));

	}

	@Test
	public void aMoveThatCannotWriteTheCopyKeepsTheSource() throws Exception {

		writeSaves();
		// the backup's file of that name is a full disk
		Files.createSymbolicLink(new File(m_tBackupDir, "Save 3 - Borri.ess").toPath(), Paths.get("/dev/full"));
		// These settings make the move run without a question, so press is used; the failed write
		// must leave Borri's save and his list entry in place.
		startApp("WORK_MODE=1", "CONFIRMATION_MODE=1", "OVERWRITE_MODE=1");
		selectPlayers(true, 0);

		press("active.button.backupPlayers");
		assertFiles(m_tActiveDir, "Save 1 - Lydia.ess", "Save 2 - Lydia.ess", "Save 3 - Borri.ess");
		assertEquals(Arrays.asList("Borri", "Lydia"), players(true));

	}

	@Test
	public void restoreCopiesAndMovesSavesAndCharacters() throws Exception {

		writeSaves();
		// The backup now holds Serana (index 0) and Ysolda (index 1) with two saves; row 0 is Save
		// 7.
		writeSave(m_tBackupDir, "Save 8 - Ysolda.ess", "Ysolda", 23, "Karthwasten", "Redguard", 0x555555);
		writeSave(m_tBackupDir, "Save 9 - Serana.ess", "Serana", 30, "Castle", "Nord", 0x333333);
		startApp("OVERWRITE_MODE=1");
		selectPlayers(false, 1);
		selectRows(false, 0, 0);

		// Copying restores only the selected Save 7, and Ysolda appears on the save side too.
		press("backup.button.restoreSaveGames");
		assertFiles(m_tActiveDir, "Save 1 - Lydia.ess", "Save 2 - Lydia.ess", "Save 3 - Borri.ess",
				"Save 7 - Ysolda.ess");
		assertEquals(Arrays.asList("Borri", "Lydia", "Ysolda"), players(true));

		// Moving Ysolda takes both her backup saves, so only Serana stays in the backup folder and
		// list.
		setMode(0, 1);
		selectPlayers(false, 1);
		click("backup.button.restorePlayers");
		answer(text("dialogOptionOk"));
		waitIdle();
		assertFiles(m_tActiveDir, "Save 1 - Lydia.ess", "Save 2 - Lydia.ess", "Save 3 - Borri.ess",
				"Save 7 - Ysolda.ess", "Save 8 - Ysolda.ess");
		assertFiles(m_tBackupDir, "Save 9 - Serana.ess");
		assertEquals(Arrays.asList("Serana"), players(false));

	}

	@Test
	public void deletingSavesCharactersAndAllAsksFirst() throws Exception {

		writeSaves();
		startApp();
		// Cancel keeps all 3 files; OK removes Lydia's Save 1 and her table drops to one row.
		selectPlayers(true, 1);
		selectRows(true, 0, 0);

		click("active.button.deleteSaveGames");
		answer(text("dialogOptionCancel"));
		waitIdle();
		assertEquals(3, files(m_tActiveDir).size());

		click("active.button.deleteSaveGames");
		answer(text("dialogOptionOk"));
		waitIdle();
		assertFiles(m_tActiveDir, "Save 2 - Lydia.ess", "Save 3 - Borri.ess");
		assertEquals(1, table(true).getRowCount());

		// Index 0 is Borri; deleting him removes his only save.
		selectPlayers(true, 0);
		click("active.button.deletePlayers");
		answer(text("dialogOptionOk"));
		waitIdle();
		assertFiles(m_tActiveDir, "Save 2 - Lydia.ess");
		assertEquals(Arrays.asList("Lydia"), players(true));

		// Mode box 1 at 1 lets the clear run without a dialog; it empties the backup folder and
		// reports 1 deleted save, Ysolda's.
		setMode(1, 1);
		press("backup.button.clearPlayers");
		assertFiles(m_tBackupDir);
		assertEquals(Collections.emptyList(), players(false));
		assertTrue(shows(text("messageDeleteDone").replace("%d", "1")));

	}

	@Test
	public void choosingTheLaunchBinaryTakesOnlyAnExecutable() throws Exception {

		// Both files are empty; only game.sh is marked executable. Index 4 is the fifth text field
		// of the window.
		File lc_tPlain = m_tFolder.newFile("plain.txt");
		File lc_tExecutable = m_tFolder.newFile("game.sh");

		lc_tExecutable.setExecutable(true);
		startApp();
		JTextField lc_tField = all(m_tView, JTextField.class).get(4);

		click("launch.button.chooseBinary");
		choose(lc_tPlain);
		answer(text("dialogOptionOk"));
		waitIdle();
		// The plain file is refused with a message confirmed by OK, and the field does not take
		// its path.
		assertFalse(lc_tPlain.getCanonicalPath().equals(lc_tField.getText()));

		click("launch.button.chooseBinary");
		choose(lc_tExecutable);
		waitFor("the launch binary", () -> lc_tExecutable.getCanonicalPath().equals(lc_tField.getText()));
		assertTrue(find(m_tView, AbstractButton.class, "launch.button.launch").isEnabled());

	}

	@Test
	public void cancelStopsARunningScanCopyAndDelete() throws Exception {

		writeSaves();
		startApp();
		// Each job is started and cancelled within one event-thread task, so the cancel lands
		// before any other event runs; a cancelled rescan leaves the save side empty.
		AbstractButton lc_tCancel = find(m_tView, AbstractButton.class, "status.button.cancel");

		onEdt(() -> {

			find(m_tView, AbstractButton.class, "active.button.rescan").doClick();
			lc_tCancel.doClick();
			return null;

		});
		waitIdle();
		assertEquals(Collections.emptyList(), players(true));

		// Index 0 on the backup side is Ysolda; the cancelled restore leaves 3 files, and the
		// cancelled delete keeps her file.
		selectPlayers(false, 0);
		onEdt(() -> {

			find(m_tView, AbstractButton.class, "backup.button.restorePlayers").doClick();
			lc_tCancel.doClick();
			return null;

		});
		waitIdle();
		assertEquals(3, files(m_tActiveDir).size());

		setMode(1, 1);
		selectPlayers(false, 0);
		onEdt(() -> {

			find(m_tView, AbstractButton.class, "backup.button.deletePlayers").doClick();
			lc_tCancel.doClick();
			return null;

		});
		waitIdle();
		assertFiles(m_tBackupDir, "Save 7 - Ysolda.ess");

	}

	@Test
	public void storedColumnOrderAndSortKeysAreRestoredOnlyWhenReadable() throws Exception {

		// The proxy answers null to every connector call. "1,1,2,3" repeats a column and comes
		// back as 0,1,2,3, while "3,0,1,2" is kept; "0:SIDEWAYS" gives an empty active sort order
		// and "0:ASCENDING" is kept.
		RenvoTraGuiConnector lc_tConnector = (RenvoTraGuiConnector) Proxy.newProxyInstance(getClass()
				.getClassLoader(), new Class<?>[] { RenvoTraGuiConnector.class }, (pa_tProxy, pa_tMethod,
				pa_tArguments) -> null);
		String[] lc_tOptions = { "0", "1" };

		m_tView = onEdt(() -> new RenvoTraView(lc_tConnector, null, lc_tOptions, lc_tOptions, lc_tOptions,
				lc_tOptions, lc_tOptions, lc_tOptions, new String[] { "L", "P", "T", "F" }, "1,1,2,3", "3,0,1,2",
				"0:SIDEWAYS", "0:ASCENDING"));

		assertEquals("0,1,2,3", m_tView.getHeaderArrangement(true));
		assertEquals("3,0,1,2", m_tView.getHeaderArrangement(false));
		assertEquals("", m_tView.getSortOrder(true));
		assertEquals("0:ASCENDING", m_tView.getSortOrder(false));

		// Levels 10, 5, 12 are added out of order; the ascending backup sort must put 5 in the
		// first row and 12 in the last.
		for (int lc_iLevel : new int[] { 10, 5, 12 }) {

			RenvoTraSaveGame lc_tSaveGame = new RenvoTraSaveGame();

			lc_tSaveGame.read(writeSave(m_tBackupDir, "Save " + lc_iLevel + ".ess", "Lydia", lc_iLevel, "Helgen",
					"Nord", 0).getPath(), null, false);
			m_tView.addBackupSaveGame(lc_tSaveGame, false);

		}

		assertEquals(5, ((RenvoTraSaveGame) table(false).getValueAt(0, 0)).getPlayerLevel());
		assertEquals(12, ((RenvoTraSaveGame) table(false).getValueAt(2, 0)).getPlayerLevel());

	}

}
