package renvotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * The main window's jobs, driven through its controls.
 */
public class RenvoTraViewTest extends RenvoTraTestSupport {

	@Test
	public void startScansBothFoldersAndListsTheCharacters() throws Exception {

		writeSave(m_tActiveDir, "Save 1 - Lydia.ess", "Lydia", 10, "Whiterun", "Nord", 0xff0000);
		writeSave(m_tActiveDir, "Save 2 - Lydia.ess", "Lydia", 12, "Riverwood", "Nord", 0x00ff00);
		writeSave(m_tActiveDir, "Save 3 - Borri.ess", "Borri", 5, "Solitude", "Breton", 0x0000ff);
		writeSave(m_tBackupDir, "Save 7 - Ysolda.ess", "Ysolda", 22, "Markarth", "Redguard", 0xffff00);

		startApp();

		assertEquals(Arrays.asList("Borri", "Lydia"), players(true));
		assertEquals(Arrays.asList("Ysolda"), players(false));
		assertTrue(shows(String.format(text("label.amountSelected"), 2, 3, 0)));
		assertTrue(shows(String.format(text("label.amountSelected"), 1, 1, 0)));
		assertTrue(shows(text("messageReady")));

	}

}
