package renvotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the program as its main does, on a save folder and a backup folder of its own, and drives
 * it through the window's controls. Errors thrown on any thread fail the test.
 */
public abstract class RenvoTraTestSupport {

	/**
	 * Synchronized because the handler installed below adds to it from whichever thread fails.
	 * Static because that handler is one for the whole JVM and outlives each test instance.
	 */
	protected static final List<Throwable> s_tErrors = Collections.synchronizedList(new ArrayList<Throwable>());

	@Rule
	public TemporaryFolder m_tFolder = new TemporaryFolder();

	protected File m_tActiveDir;
	protected File m_tBackupDir;
	protected RenvoTraApp m_tApp;
	protected RenvoTraView m_tView;

	@Before
	public void setUpFolders() throws IOException {

		m_tActiveDir = m_tFolder.newFolder("saves");
		m_tBackupDir = m_tFolder.newFolder("backup");
		// Cleared per test, since errors from an earlier test's threads would otherwise fail this
		// one.
		s_tErrors.clear();
		// Installed before the program starts, so failures on the event thread and on worker
		// threads are recorded rather than only printed.
		Thread.setDefaultUncaughtExceptionHandler((pa_tThread, pa_tError) -> s_tErrors.add(pa_tError));

	}

	/**
	 * Closes the window without ending the JVM, then fails on any error seen meanwhile.
	 */
	@After
	public void closeWindow() throws Exception {

		// Tests that never open a window leave this null.
		if (null != m_tView)
			onEdt(() -> {

				// The program listens to its own window; taking the listener off first keeps
				// dispose from running its closing handling.
				m_tView.removeWindowListener(m_tApp);
				m_tView.dispose();
				return null;

			});

		// Dialogs left by a test would otherwise still be found by the dialog and chooser lookups
		// of the next one.
		for (Window lc_tWindow : Window.getWindows())
			if (lc_tWindow instanceof JDialog)
				onEdt(() -> {

					lc_tWindow.dispose();
					return null;

				});

		// Checked last, so errors raised while closing count as well.
		assertTrue("errors: " + s_tErrors, s_tErrors.isEmpty());

	}

	/**
	 * A save game file as the program reads it, with a screenshot of 8 x 6 pixels in one colour.
	 */
	public static File writeSave(File pa_tDir, String pa_sFileName, String pa_sPlayer, int pa_iLevel,
			String pa_sLocation, String pa_sRace, int pa_iColour) throws IOException {

		// The file is the 13 ASCII bytes of the name below, the header length, the header, then 8
		// x 6 pixels of three bytes each. For "Lydia", "Whiterun" and "Nord" the header takes
		// 4+4+7+4+10+11+6+18+4+4 = 72 bytes and the file 13+4+72+144 = 233.
		ByteArrayOutputStream lc_tHeader = new ByteArrayOutputStream();
		ByteArrayOutputStream lc_tFile = new ByteArrayOutputStream();
		File lc_tSave = new File(pa_tDir, pa_sFileName);

		lc_tHeader.write(uint32(1));
		lc_tHeader.write(uint32(9));
		lc_tHeader.write(string(pa_sPlayer));
		lc_tHeader.write(uint32(pa_iLevel));
		lc_tHeader.write(string(pa_sLocation));
		lc_tHeader.write(string("002.10.35"));
		lc_tHeader.write(string(pa_sRace));
		// Eighteen zero bytes lie between the race and the screenshot's width and height.
		lc_tHeader.write(new byte[18]);
		lc_tHeader.write(uint32(8));
		lc_tHeader.write(uint32(6));

		lc_tFile.write("TESV_SAVEGAME".getBytes(StandardCharsets.US_ASCII));
		// Written before the header and counting only its bytes, not the pixels.
		lc_tFile.write(uint32(lc_tHeader.size()));
		lc_tFile.write(lc_tHeader.toByteArray());

		// Pixels go red, green, blue: 0xff0000 gives ff 00 00. The byte casts keep only the low
		// eight bits of each shift.
		for (int lc_iPixel = 0; lc_iPixel < 8 * 6; lc_iPixel++)
			lc_tFile.write(new byte[] { (byte) (pa_iColour >> 16), (byte) (pa_iColour >> 8), (byte) pa_iColour });

		try (FileOutputStream lc_tStream = new FileOutputStream(lc_tSave)) {

			lc_tStream.write(lc_tFile.toByteArray());

		}

		return lc_tSave;

	}

	private static byte[] uint32(int pa_iValue) {

		// Little-endian, so 72 becomes 48 00 00 00.
		return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(pa_iValue).array();

	}

	private static byte[] string(String pa_sValue) {

		// Characters outside ISO-8859-1 turn into '?'.
		byte[] lc_tBytes = pa_sValue.getBytes(StandardCharsets.ISO_8859_1);

		// A two-byte little-endian length, then the bytes, so "Nord" becomes 04 00 4E 6F 72 64.
		// The short cast keeps only the low 16 bits of a longer length.
		return ByteBuffer.allocate(2 + lc_tBytes.length).order(ByteOrder.LITTLE_ENDIAN)
				.putShort((short) lc_tBytes.length).put(lc_tBytes).array();

	}

	/**
	 * Writes settings.prs with both folders and the given lines, starts the program and waits until
	 * both folders are scanned.
	 */
	protected void startApp(String... pa_tSettings) throws Exception {

		List<String> lc_tLines = new ArrayList<String>();

		// Canonical paths, so they match what the window reports as its folders.
		lc_tLines.add("ACTIVE_PATH=" + m_tActiveDir.getCanonicalPath());
		lc_tLines.add("DESTINATION_PATH=" + m_tBackupDir.getCanonicalPath());
		Collections.addAll(lc_tLines, pa_tSettings);
		// Written relative to the working directory and replaced each time; the extra lines follow
		// the two paths.
		Files.write(new File("settings.prs").toPath(), lc_tLines);

		m_tView = launchApp();
		m_tApp = (RenvoTraApp) Application.getInstance();
		// Waits for both folder scans that the start triggers.
		waitIdle();

	}

	/**
	 * Starts the program as its main does and returns its window once it shows.
	 */
	public static RenvoTraView launchApp() throws Exception {

		// Frames of earlier tests stay in Frame.getFrames(), so only a frame not there before
		// counts as the new window.
		List<Frame> lc_tOld = new ArrayList<Frame>();

		Collections.addAll(lc_tOld, Frame.getFrames());
		RenvoTraApp.main(new String[0]);

		// main can return before its window shows, so this polls every 50 ms for up to 20 seconds.
		for (long lc_lEnd = System.currentTimeMillis() + 20000; System.currentTimeMillis() < lc_lEnd; Thread.sleep(50))
			for (Frame lc_tFrame : Frame.getFrames())
				if (lc_tFrame instanceof RenvoTraView && false == lc_tOld.contains(lc_tFrame) && lc_tFrame.isShowing())
					return (RenvoTraView) lc_tFrame;

		fail("the window did not open");
		// Never reached, since fail throws.
		return null;

	}

	public static <T> T onEdt(Callable<T> pa_tCall) throws Exception {

		FutureTask<T> lc_tTask = new FutureTask<T>(pa_tCall);

		// invokeAndWait throws when called on the event thread, so there the task runs in place.
		if (true == SwingUtilities.isEventDispatchThread())
			lc_tTask.run();
		else
			SwingUtilities.invokeAndWait(lc_tTask);

		// An exception thrown by the call comes back wrapped in an ExecutionException.
		return lc_tTask.get();

	}

	/**
	 * Polls the condition on the event thread for up to 30 seconds.
	 */
	public static void waitFor(String pa_sWhat, Callable<Boolean> pa_tCondition) throws Exception {

		// The sleep comes after each failed check, so a condition that is already true returns at
		// once.
		for (long lc_lEnd = System.currentTimeMillis() + 30000; System.currentTimeMillis() < lc_lEnd; Thread.sleep(50))
			if (true == onEdt(pa_tCondition))
				return;

		fail("timed out waiting for " + pa_sWhat);

	}

	/**
	 * Waits until no work runs: the window unlocked and the game not running.
	 */
	public static void waitIdle(RenvoTraView pa_tView) throws Exception {

		// Idle means the cancel button is off and the about button is on. Both are looked up
		// afresh on each poll.
		waitFor("the window to be idle", () -> false == find(pa_tView, AbstractButton.class, "status.button.cancel")
				.isEnabled() && true == find(pa_tView, AbstractButton.class, "status.button.about").isEnabled());

	}

	protected void waitIdle() throws Exception {

		waitIdle(m_tView);

	}

	/**
	 * The component of that class and name, or with a null name the first of that class.
	 */
	public static <T extends Component> T find(Container pa_tRoot, Class<T> pa_tClass, String pa_sName) {

		for (Component lc_tChild : pa_tRoot.getComponents()) {

			// Depth-first, parents before children, so the first match in component order wins.
			if (true == pa_tClass.isInstance(lc_tChild) && (null == pa_sName || pa_sName.equals(lc_tChild.getName())))
				return pa_tClass.cast(lc_tChild);

			if (lc_tChild instanceof Container && null != find((Container) lc_tChild, pa_tClass, pa_sName))
				return find((Container) lc_tChild, pa_tClass, pa_sName);

		}

		// Null when nothing matches.
		return null;

	}

	/**
	 * Presses the named button of the window; its handler may open a dialog, so this does not wait.
	 */
	public static void click(RenvoTraView pa_tView, String pa_sName) throws Exception {

		AbstractButton lc_tButton = find(pa_tView, AbstractButton.class, pa_sName);

		// Asserted first, since doClick on a disabled button does nothing and the test would only
		// time out later.
		assertTrue(pa_sName + " enabled", onEdt(() -> lc_tButton.isEnabled()));
		// invokeLater rather than invokeAndWait, because a modal dialog opened by the handler
		// would block this thread until it closed.
		SwingUtilities.invokeLater(() -> lc_tButton.doClick());

	}

	protected void click(String pa_sName) throws Exception {

		click(m_tView, pa_sName);

	}

	/**
	 * Waits for a dialog and presses its button of that text.
	 */
	public static void answer(String pa_sButton) throws Exception {

		waitFor("a dialog with " + pa_sButton, () -> null != dialogButton(pa_sButton));
		// Looked up again on the event thread. Pressing it may open the next dialog, so this does
		// not wait either.
		SwingUtilities.invokeLater(() -> dialogButton(pa_sButton).doClick());

	}

	private static AbstractButton dialogButton(String pa_sText) {

		// Only showing dialogs count; the first button of that text in any of them is taken.
		for (Window lc_tWindow : Window.getWindows())
			if (lc_tWindow instanceof JDialog && true == lc_tWindow.isShowing())
				for (AbstractButton lc_tButton : all(lc_tWindow, AbstractButton.class))
					if (pa_sText.equals(lc_tButton.getText()))
						return lc_tButton;

		return null;

	}

	/**
	 * Waits for the file chooser and approves that file.
	 */
	public static void choose(File pa_tFile) throws Exception {

		waitFor("the file chooser", () -> null != chooser());
		SwingUtilities.invokeLater(() -> {

			// The chooser is still showing until approveSelection runs, so both calls find the
			// same one.
			chooser().setSelectedFile(pa_tFile);
			chooser().approveSelection();

		});

	}

	private static JFileChooser chooser() {

		for (Window lc_tWindow : Window.getWindows())
			if (lc_tWindow instanceof JDialog && true == lc_tWindow.isShowing()
					&& null != find((JDialog) lc_tWindow, JFileChooser.class, null))
				return find((JDialog) lc_tWindow, JFileChooser.class, null);

		return null;

	}

	public static <T extends Component> List<T> all(Container pa_tRoot, Class<T> pa_tClass) {

		List<T> lc_tResult = new ArrayList<T>();

		for (Component lc_tChild : pa_tRoot.getComponents()) {

			// A match's children are searched too, so nested matches follow their parent in the
			// list.
			if (true == pa_tClass.isInstance(lc_tChild))
				lc_tResult.add(pa_tClass.cast(lc_tChild));

			if (lc_tChild instanceof Container)
				lc_tResult.addAll(all((Container) lc_tChild, pa_tClass));

		}

		return lc_tResult;

	}

	/**
	 * The character list of a side: the active one first.
	 */
	protected JList playerList(boolean pa_bActive) {

		// Relies on the active side's list coming before the backup side's in component order.
		return all(m_tView, JList.class).get(true == pa_bActive ? 0 : 1);

	}

	protected JTable table(boolean pa_bActive) {

		return all(m_tView, JTable.class).get(true == pa_bActive ? 0 : 1);

	}

	/**
	 * Selects these characters by list index, as a user's click does, and waits for the work that
	 * follows.
	 */
	protected void selectPlayers(boolean pa_bActive, int... pa_tIndices) throws Exception {

		onEdt(() -> {

			// Fires the list's selection listeners as a user's click would.
			playerList(pa_bActive).setSelectedIndices(pa_tIndices);
			return null;

		});
		waitIdle();

	}

	protected void selectRows(boolean pa_bActive, int pa_iFirst, int pa_iLast) throws Exception {

		onEdt(() -> {

			table(pa_bActive).setRowSelectionInterval(pa_iFirst, pa_iLast);
			return null;

		});
		waitIdle();

	}

	protected void setMode(int pa_iBox, int pa_iMode) throws Exception {

		onEdt(() -> {

			// Does not wait; callers either check the result at once or start work next.
			find(m_tView, JComboBox.class, "mode." + pa_iBox).setSelectedIndex(pa_iMode);
			return null;

		});

	}

	/**
	 * The names of a side's characters as listed.
	 */
	protected List<String> players(boolean pa_bActive) throws Exception {

		return onEdt(() -> {

			List<String> lc_tNames = new ArrayList<String>();

			// Reads the model on the event thread, in the list's own order.
			for (int lc_iIndex = 0; lc_iIndex < playerList(pa_bActive).getModel().getSize(); lc_iIndex++)
				lc_tNames.add(playerList(pa_bActive).getModel().getElementAt(lc_iIndex).toString());

			return lc_tNames;

		});

	}

	protected static String text(String pa_sKey) {

		return ResourceBundle.getBundle("renvotra/resources/RenvoTraMessages").getString(pa_sKey);

	}

	/**
	 * True when a label of a showing window shows that text.
	 */
	protected static boolean shows(String pa_sText) throws Exception {

		return onEdt(() -> {

			for (Window lc_tWindow : Window.getWindows())
				for (JLabel lc_tLabel : all(lc_tWindow, JLabel.class))
					if (true == lc_tWindow.isShowing() && pa_sText.equals(lc_tLabel.getText()))
						return true;

			return false;

		});

	}

	protected static List<String> files(File pa_tDir) {

		List<String> lc_tNames = new ArrayList<String>();

		// The folder must exist, since list() returns null otherwise and addAll throws.
		Collections.addAll(lc_tNames, pa_tDir.list());
		Collections.sort(lc_tNames);

		return lc_tNames;

	}

	protected void assertFiles(File pa_tDir, String... pa_tNames) {

		List<String> lc_tExpected = new ArrayList<String>();

		Collections.addAll(lc_tExpected, pa_tNames);
		Collections.sort(lc_tExpected);
		// Order does not matter, but the names must match exactly; passing no names asserts an
		// empty folder.
		assertEquals(lc_tExpected, files(pa_tDir));

	}

}
