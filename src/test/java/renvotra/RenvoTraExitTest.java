/*
 * Tests how the program ends, which calls System.exit(0), by running it in a child JVM. run starts
 * the child with this class's main and a fresh working folder. That folder also serves as
 * user.home and may hold a given settings.prs; run also controls the game-folder environment
 * variable. In the child, main opens the view and can answer the first-start dialog and set option
 * boxes. It then presses Exit or closes the window. The parent asserts exit code 0, loads the
 * settings.prs the child left behind and compares it with what was set.
 */
package renvotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.Test;

/**
 * Ending the program, which ends its JVM with System.exit(0): each test runs it in a child JVM
 * through this class's main, then reads the settings.prs it wrote.
 */
public class RenvoTraExitTest extends RenvoTraTestSupport {

	/**
	 * The child: "exit" (the Exit button) or "close" (closing the window), then "fresh" to answer
	 * the fresh-start information and "box=index" to set option boxes first. Ends with 2 on a
	 * failure, 3 when the program did not end the JVM and 4 on an uncaught error.
	 */
	public static void main(String[] pa_tArgs) {

		// Errors on other threads, such as the event thread, would not reach the catch below, so
		// this handler ends the child with 4.
		Thread.setDefaultUncaughtExceptionHandler((pa_tThread, pa_tError) -> {

			pa_tError.printStackTrace();
			System.exit(4);

		});

		try {

			RenvoTraView lc_tView = launchApp();

			// Tests pass "fresh" when they supply no settings.prs; the dialog is answered before
			// the view is waited on.
			if (true == Arrays.asList(pa_tArgs).contains("fresh")) {

				waitFor("the fresh-start information", () -> freshStartShows());
				answer("OK");

			}

			waitIdle(lc_tView);

			// Each "box=index" argument, such as "1=1", selects index 1 in the combo box named
			// "mode.1". Words such as "exit" have no '=' and are skipped.
			for (String lc_sArg : pa_tArgs)
				if (true == lc_sArg.contains("="))
					onEdt(() -> {

						find(lc_tView, JComboBox.class, "mode." + lc_sArg.split("=")[0]).setSelectedIndex(
								Integer.parseInt(lc_sArg.split("=")[1]));
						return null;

					});

			// The first argument picks the way out; anything other than "exit" sends a
			// WINDOW_CLOSING event to the view.
			if ("exit".equals(pa_tArgs[0]))
				click(lc_tView, "status.button.exit");
			else
				onEdt(() -> {

					lc_tView.dispatchEvent(new WindowEvent(lc_tView, WindowEvent.WINDOW_CLOSING));
					return null;

				});

			// A working exit ends the JVM during this sleep. Reaching the next line means it did
			// not, and the child ends with 3.
			Thread.sleep(20000);
			System.err.println("the program did not end the JVM");
			System.exit(3);

		} catch (Throwable lc_tError) {

			lc_tError.printStackTrace();
			System.exit(2);

		}

	}

	/**
	 * Returns true only if the first showing dialog that holds a JOptionPane carries the
	 * fresh-start text.
	 */
	private static boolean freshStartShows() {

		for (Window lc_tWindow : Window.getWindows())
			if (lc_tWindow instanceof JDialog && true == lc_tWindow.isShowing()
					&& null != find((JDialog) lc_tWindow, JOptionPane.class, null))
				return text("dialogTextFreshStart").equals(
						find((JDialog) lc_tWindow, JOptionPane.class, null).getMessage());

		return false;

	}

	/**
	 * Runs the child in a working folder of its own, holding settings.prs with these lines unless
	 * null; a null game folder leaves the registry stand-in its own answer. Asserts exit code 0
	 * and returns the settings.prs written.
	 */
	private Properties run(File pa_tGameDir, List<String> pa_tSettings, String... pa_tArgs) throws Exception {

		File lc_tWork = m_tFolder.newFolder();
		File lc_tOutput = new File(lc_tWork, "output.txt");
		// Uses the parent's java executable and class path. user.home and the process directory
		// both point at the new folder.
		List<String> lc_tCommand = new ArrayList<String>(Arrays.asList(System.getProperty("java.home")
				+ "/bin/java", "-Duser.home=" + lc_tWork, "-cp", System.getProperty("java.class.path"),
				RenvoTraExitTest.class.getName()));
		Properties lc_tResult = new Properties();

		Collections.addAll(lc_tCommand, pa_tArgs);

		if (null != pa_tSettings)
			Files.write(new File(lc_tWork, "settings.prs").toPath(), pa_tSettings);

		ProcessBuilder lc_tBuilder = new ProcessBuilder(lc_tCommand).directory(lc_tWork).redirectErrorStream(true)
				.redirectOutput(lc_tOutput);

		// Removed first so an inherited value cannot leak into the child; it is set again only
		// when a game folder is given.
		lc_tBuilder.environment().remove("RENVOTRA_SKYRIM_DIR");

		if (null != pa_tGameDir)
			lc_tBuilder.environment().put("RENVOTRA_SKYRIM_DIR", pa_tGameDir.getPath());

		Process lc_tProcess = lc_tBuilder.start();
		// Waits up to 90 seconds and kills a child that is still running. Its output is still
		// read, so the failure message shows it.
		boolean lc_bEnded = lc_tProcess.waitFor(90, TimeUnit.SECONDS);

		if (false == lc_bEnded)
			lc_tProcess.destroyForcibly().waitFor();

		// Both output streams are merged into this file, and its text is appended to the assertion
		// messages below.
		String lc_sOutput = "; output:\n" + new String(Files.readAllBytes(lc_tOutput.toPath()));

		assertTrue("the program ended" + lc_sOutput, lc_bEnded);
		assertEquals("exit code" + lc_sOutput, 0, lc_tProcess.exitValue());

		// Reads the file the child wrote before it exited; if there is none, FileNotFoundException
		// fails the test.
		try (FileInputStream lc_tStream = new FileInputStream(new File(lc_tWork, "settings.prs"))) {

			lc_tResult.load(lc_tStream);

		}

		return lc_tResult;

	}

	private List<String> settings(String... pa_tLines) throws Exception {

		// Canonical paths, so they compare equal with the values the test expects back.
		List<String> lc_tLines = new ArrayList<String>(Arrays.asList("ACTIVE_PATH=" + m_tActiveDir.getCanonicalPath(),
				"DESTINATION_PATH=" + m_tBackupDir.getCanonicalPath()));

		Collections.addAll(lc_tLines, pa_tLines);

		return lc_tLines;

	}

	@Test
	public void exitButtonWritesTheOptionsAndEndsTheProgram() throws Exception {

		// Setting box 1 to index 1 is expected to come back as CONFIRMATION_MODE=1.
		Properties lc_tSettings = run(null, settings(), "exit", "1=1");

		assertEquals("1", lc_tSettings.getProperty("CONFIRMATION_MODE"));
		assertEquals(m_tActiveDir.getCanonicalPath(), lc_tSettings.getProperty("ACTIVE_PATH"));

	}

	@Test
	public void closingTheWindowWritesTheOptionsAndEndsTheProgram() throws Exception {

		// In this run, box 4 maps to IMAGE_MODE.
		Properties lc_tSettings = run(null, settings(), "close", "1=1", "4=1");

		assertEquals("1", lc_tSettings.getProperty("CONFIRMATION_MODE"));
		assertEquals("1", lc_tSettings.getProperty("IMAGE_MODE"));

	}

	@Test
	public void optionsColumnOrderAndSortingAreRestoredAndWrittenBack() throws Exception {

		List<String> lc_tLines = settings("WORK_MODE=1", "OVERWRITE_MODE=1", "HEADER_ACTIVE=3,0,1,2",
				"HEADER_BACKUP=2,3,0,1", "SORT_ORDER_ACTIVE=1:ASCENDING", "SORT_ORDER_BACKUP=2:DESCENDING");

		// Saves in both folders give each table rows for the stored column order and sort keys to
		// apply to.
		writeSave(m_tActiveDir, "Save 1 - Lydia.ess", "Lydia", 10, "Whiterun", "Nord", 0xff0000);
		writeSave(m_tBackupDir, "Save 2 - Borri.ess", "Borri", 5, "Solitude", "Breton", 0x0000ff);

		Properties lc_tSettings = run(null, lc_tLines, "exit");

		// Each line's value must come back unchanged under its key; for example, HEADER_BACKUP
		// must again read 2,3,0,1.
		for (String lc_sLine : lc_tLines)
			assertEquals(lc_sLine, lc_sLine.substring(lc_sLine.indexOf('=') + 1),
					lc_tSettings.getProperty(lc_sLine.substring(0, lc_sLine.indexOf('='))));

	}

	@Test
	public void freshStartFindsTheLaunchBinaryAndThePrefix() throws Exception {

		// With no settings at all, the launcher path is the skyrim folder beside the reg program
		// on the PATH plus SkyrimLauncher.exe, and the prefix comes out as "Save".
		Properties lc_tSettings = run(null, null, "exit", "fresh");

		assertEquals(new File(stubs(), "skyrim").getCanonicalPath() + File.separator + "SkyrimLauncher.exe",
				lc_tSettings.getProperty("LAUNCH_BINARY"));
		assertEquals("Save", lc_tSettings.getProperty("PREFIX"));

	}

	@Test
	public void freshStartWithoutRegistryAnswerOpensAndEnds() throws Exception {

		// A game folder holding nothing leaves no LAUNCH_BINARY key in the written settings.
		Properties lc_tSettings = run(m_tFolder.newFolder("nogame"), null, "exit", "fresh");

		assertFalse(lc_tSettings.containsKey("LAUNCH_BINARY"));

	}

	/**
	 * The folder of the registry stand-in on the PATH.
	 */
	private static File stubs() {

		// Takes the first PATH entry that holds an executable named reg.
		for (String lc_sDir : System.getenv("PATH").split(File.pathSeparator))
			if (true == new File(lc_sDir, "reg").canExecute())
				return new File(lc_sDir);

		// fail throws, so the return below only satisfies the compiler.
		fail("no reg on the PATH");
		return null;

	}

}
