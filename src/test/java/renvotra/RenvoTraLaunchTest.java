/*
 * Runs the whole program in the test JVM and launches the game program found under stubs/skyrim.
 * The tests check what the view shows and what happens in the save and backup folders while the
 * game runs. Each test starts the app with settings lines, presses buttons through the shared
 * helpers, and polls threads and processes. A launch thread lives until the game ends, a watcher
 * thread follows the save folder, and a process naming the game executable is the game itself.
 * Each test waits for the launch thread and that process to be gone, so no game outlives its test.
 */
package renvotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * Launching the stand-in game (stubs/skyrim) and watching the save folder while it runs.
 */
public class RenvoTraLaunchTest extends RenvoTraTestSupport {

	private static File project() throws Exception {

		// Uses the basedir system property when set; otherwise the folder two levels above the
		// working directory.
		String lc_sBaseDir = System.getProperty("basedir");

		return (null != lc_sBaseDir ? new File(lc_sBaseDir) : new File("../..")).getCanonicalFile();

	}

	/** The stand-in launcher, as the reg stub reports its folder. */
	private static String launcher() throws Exception {

		// Must equal the path the reg program reports, since the restore test compares the
		// launcher field with it.
		return new File(project(), "stubs/skyrim").getCanonicalPath() + File.separator + "SkyrimLauncher.exe";

	}

	private static String done(String pa_sKey, int pa_iChanges) {

		// Fills a count into a message; for example, "%d" becomes "4" for four reported changes.
		return text(pa_sKey).replace("%d", Integer.toString(pa_iChanges));

	}

	private static boolean threadAlive(Class<?> pa_tClass) {

		// Matches by class, so any live thread of that class counts, not only one this test
		// started.
		return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> pa_tClass.isInstance(t) && t.isAlive());

	}

	private static boolean gameRunning() {

		// commandLine can be empty for a process whose details cannot be read; such a process
		// counts as not the game.
		return ProcessHandle.allProcesses().anyMatch(p -> p.info().commandLine().orElse("").contains("TESV.exe"));

	}

	private boolean enabled(String pa_sButton) throws Exception {

		return onEdt(() -> find(m_tView, AbstractButton.class, pa_sButton).isEnabled());

	}

	/** Waits until the sniffer has started and taken its first look at the folder. */
	private void waitWatching() throws Exception {

		waitFor("the save folder watch", () -> threadAlive(RenvoTraDirectorySnifferThread.class));
		// A live thread need not have looked at the folder yet. The pause lets it see the files
		// already present, so later writes count as changes.
		Thread.sleep(700);

	}

	/** Waits until the launch thread has ended and no stand-in game is left. */
	private void waitGameGone() throws Exception {

		// Both conditions are needed, because the launch thread can end while the game still runs,
		// as the cancel test shows.
		waitFor("the game's end", () -> false == threadAlive(RenvoTraLaunchThread.class) && false == gameRunning());

	}

	private void answerOk() throws Exception {

		answer("OK");
		// Waits until no dialog is showing, so a following answer acts on the next dialog and not
		// on this one.
		waitFor("the dialog to close", () -> Arrays.stream(Frame.getWindows())
				.noneMatch(w -> w instanceof JDialog && w.isShowing()));

	}

	private String launchBinaryField() throws Exception {

		return onEdt(() -> {

			// Finds the field through its label: the text field that shares a parent with the
			// launch-binary label.
			for (JLabel lc_tLabel : all(m_tView, JLabel.class))
				if (text("label.launchBinary").equals(lc_tLabel.getText()))
					return find(lc_tLabel.getParent(), JTextField.class, null).getText();

			return null;

		});

	}

	@Test
	public void launchWatchesTheSaveFolderUntilTheGameEnds() throws Exception {

		writeSave(m_tActiveDir, "Save 1 - Lydia.ess", "Lydia", 10, "Whiterun", "Nord", 0xff0000);
		writeSave(m_tActiveDir, "Save 2 - Borri.ess", "Borri", 5, "Solitude", "Breton", 0x0000ff);
		startApp("LAUNCH_PARAMETERS=7", "MINIMIZE_MODE=0", "PREFIX=Save", "LAUNCH_BINARY=" + launcher());

		click("launch.button.launch");
		waitFor("the monitoring text", () -> shows(text("jLabel.text.monitoring")));
		// The window is iconified while the game runs and back to NORMAL once the launch is done.
		assertEquals(Frame.ICONIFIED, (int) onEdt(() -> m_tView.getState()));
		assertTrue(enabled("status.button.cancel"));
		assertFalse(enabled("launch.button.launch"));
		assertFalse(enabled("active.button.deletePlayers"));

		waitWatching();
		// A new save, a deleted save and a new autosave are made while the folder is watched.
		writeSave(m_tActiveDir, "Save 3 - Ysolda.ess", "Ysolda", 22, "Markarth", "Redguard", 0xffff00);
		Files.delete(new File(m_tActiveDir, "Save 2 - Borri.ess").toPath());
		writeSave(m_tActiveDir, "Autosave1.ess", "Lydia", 11, "Riverwood", "Nord", 0x00ff00);
		// The deleted save was its character's only one, so the list drops to the two characters
		// left.
		waitFor("the changes listed", () -> Arrays.asList("Lydia", "Ysolda").equals(players(true)));
		assertFalse(enabled("launch.button.launch"));

		waitFor("the game's end", () -> false == threadAlive(RenvoTraLaunchThread.class));
		waitIdle();
		// Four changes are counted: the new save, the deletion, the autosave and the copy made of
		// it.
		assertTrue(done("messageLaunchDone", 4), shows(done("messageLaunchDone", 4)));
		assertEquals(Frame.NORMAL, (int) onEdt(() -> m_tView.getState()));
		assertTrue(enabled("launch.button.launch"));
		assertFiles(m_tActiveDir, "Save 1 - Lydia.ess", "Save 3 - Ysolda.ess", "Autosave1.ess",
				"Save 1 - Autosave1.ess");
		assertEquals(Arrays.asList("Lydia", "Ysolda"), players(true));
		waitGameGone();

	}

	@Test
	public void launchCharacterMovesTheOthersToTheBackupFirst() throws Exception {

		writeSave(m_tActiveDir, "Save 1 - Lydia.ess", "Lydia", 10, "Whiterun", "Nord", 0xff0000);
		writeSave(m_tActiveDir, "Save 2 - Lydia.ess", "Lydia", 12, "Riverwood", "Nord", 0x00ff00);
		writeSave(m_tActiveDir, "Save 3 - Borri.ess", "Borri", 5, "Solitude", "Breton", 0x0000ff);
		startApp("LAUNCH_PARAMETERS=3", "MINIMIZE_MODE=1", "LAUNCH_BINARY=" + launcher());

		// Launching the selected character moves every other character's saves to the backup
		// folder before the game starts; answerOk dismisses the dialog that follows.
		selectPlayers(true, players(true).indexOf("Lydia"));
		click("active.button.launchPlayer");
		answerOk();
		waitFor("the monitoring text", () -> shows(text("jLabel.text.monitoring")));
		assertFiles(m_tActiveDir, "Save 1 - Lydia.ess", "Save 2 - Lydia.ess");
		assertFiles(m_tBackupDir, "Save 3 - Borri.ess");

		waitFor("the game's end", () -> false == threadAlive(RenvoTraLaunchThread.class));
		waitIdle();
		// Nothing changed while the folder was watched, so the count is 0.
		assertTrue(done("messageLaunchDone", 0), shows(done("messageLaunchDone", 0)));
		assertEquals(Arrays.asList("Lydia"), players(true));
		assertEquals(Arrays.asList("Borri"), players(false));
		waitGameGone();

	}

	@Test
	public void launchBackupSaveGameMovesItToTheSaveFolder() throws Exception {

		writeSave(m_tActiveDir, "Save 1 - Lydia.ess", "Lydia", 10, "Whiterun", "Nord", 0xff0000);
		writeSave(m_tBackupDir, "Save 2 - Ysolda.ess", "Ysolda", 20, "Markarth", "Redguard", 0xffff00);
		writeSave(m_tBackupDir, "Save 3 - Ysolda.ess", "Ysolda", 22, "Dawnstar", "Redguard", 0x00ffff);
		startApp("LAUNCH_PARAMETERS=3", "MINIMIZE_MODE=1", "LAUNCH_BINARY=" + launcher());

		selectPlayers(false, 0);
		selectRows(false, 0, 0);
		// The test does not fix which backup save comes first in the table, so the other save's
		// name is derived from the chosen one.
		String lc_sChosen = new File(onEdt(() -> m_tView.getFirstSelectedBackupSaveGame().getFileName())).getName();
		String lc_sOther = lc_sChosen.startsWith("Save 2") ? "Save 3 - Ysolda.ess" : "Save 2 - Ysolda.ess";

		click("backup.button.launchSaveGame");
		answerOk();
		// the save's owner is then launched from the save folder, where Lydia is still present
		answerOk();
		waitFor("the monitoring text", () -> shows(text("jLabel.text.monitoring")));
		// Only the chosen save is left in the save folder; the other character's save and the
		// other backup save are in the backup folder.
		assertFiles(m_tActiveDir, lc_sChosen);
		assertFiles(m_tBackupDir, "Save 1 - Lydia.ess", lc_sOther);

		waitFor("the game's end", () -> false == threadAlive(RenvoTraLaunchThread.class));
		waitIdle();
		assertTrue(done("messageLaunchDone", 0), shows(done("messageLaunchDone", 0)));
		assertEquals(Arrays.asList("Ysolda"), players(true));
		waitGameGone();

	}

	@Test
	public void cancelStopsWatchingAndUnlocks() throws Exception {

		writeSave(m_tActiveDir, "Save 1 - Lydia.ess", "Lydia", 10, "Whiterun", "Nord", 0xff0000);
		startApp("LAUNCH_PARAMETERS=15", "MINIMIZE_MODE=1", "LAUNCH_BINARY=" + launcher());

		click("launch.button.launch");
		waitWatching();
		click("status.button.cancel");
		waitIdle();
		assertTrue(shows(done("messageLaunchAborted", 0)));
		assertTrue(shows(text("jLabel.text.notMonitoring")));
		assertTrue(enabled("launch.button.launch"));

		// the wait for the game ends while the game still runs
		waitFor("the launch thread's end", () -> false == threadAlive(RenvoTraLaunchThread.class));
		// Cancel ends the launch thread's wait, but not the game process.
		assertTrue(gameRunning());

		writeSave(m_tActiveDir, "Save 2 - Borri.ess", "Borri", 5, "Solitude", "Breton", 0x0000ff);
		// Leaves the watcher time to report, had it still been running; the list must stay as it
		// was.
		Thread.sleep(1500);
		assertEquals(Arrays.asList("Lydia"), players(true));

		// the game's later end is not reported
		waitGameGone();
		assertTrue(shows(done("messageLaunchAborted", 0)));

	}

	@Test
	public void cancelDuringTheMoveBeforeALaunchLaunchesNothing() throws Exception {

		writeSave(m_tActiveDir, "Save 1 - Lydia.ess", "Lydia", 10, "Whiterun", "Nord", 0xff0000);
		writeSave(m_tActiveDir, "Save 3 - Borri.ess", "Borri", 5, "Solitude", "Breton", 0x0000ff);
		startApp("CONFIRMATION_MODE=1", "LAUNCH_PARAMETERS=3", "MINIMIZE_MODE=1", "LAUNCH_BINARY=" + launcher());
		selectPlayers(true, players(true).indexOf("Lydia"));

		// Both clicks run in one event-thread task, so cancel is handled before any later
		// event-thread work from the launch. No launch thread may appear, either right after or
		// once the view is idle.
		onEdt(() -> {

			find(m_tView, AbstractButton.class, "active.button.launchPlayer").doClick();
			find(m_tView, AbstractButton.class, "status.button.cancel").doClick();
			return null;

		});
		assertFalse(threadAlive(RenvoTraLaunchThread.class));
		waitIdle();
		assertFalse(threadAlive(RenvoTraLaunchThread.class));
		assertTrue(enabled("launch.button.launch"));

	}

	@Test
	public void restoreTakesTheLauncherFromTheRegistry() throws Exception {

		File lc_tMarker = new File(m_tFolder.getRoot(), "other-ran");
		File lc_tOther = m_tFolder.newFile("other.sh");

		// A shell script that leaves a marker file when run. The marker's absence at the end shows
		// the restored launcher ran, not this script.
		Files.write(lc_tOther.toPath(), ("#!/bin/sh\ntouch " + lc_tMarker.getAbsolutePath() + "\n").getBytes());
		assertTrue(lc_tOther.setExecutable(true));
		startApp("LAUNCH_PARAMETERS=3", "MINIMIZE_MODE=1", "LAUNCH_BINARY=" + lc_tOther.getAbsolutePath());
		assertEquals(lc_tOther.getAbsolutePath(), launchBinaryField());

		click("launch.button.restoreBinary");
		waitFor("the restored message", () -> shows(text("messageLaunchRestored")));
		assertEquals(launcher(), launchBinaryField());

		click("launch.button.launch");
		// The game process appears only if the restored path was used.
		waitFor("the stand-in game", () -> gameRunning());
		waitFor("the game's end", () -> false == threadAlive(RenvoTraLaunchThread.class));
		waitIdle();
		assertTrue(done("messageLaunchDone", 0), shows(done("messageLaunchDone", 0)));
		assertFalse(lc_tMarker.exists());
		waitGameGone();

	}

}
