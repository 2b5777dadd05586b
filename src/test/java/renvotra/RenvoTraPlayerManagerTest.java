/*
 * Exercises the per-side character registry, using saves read from files written to a temporary
 * folder. Saves are grouped under the character name read from each file and counted per character
 * and in total. They can be looked up or removed by file name, and removing a character's last
 * save leaves the character registered. Summing over a list of characters gives 0 for null.
 */
package renvotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rules of one side's characters that the scans, copies, deletes and the watch rest on.
 */
public class RenvoTraPlayerManagerTest {

	@Rule
	public TemporaryFolder m_tFolder = new TemporaryFolder();

	private RenvoTraSaveGame read(String pa_sFileName, String pa_sPlayer) throws Exception {

		File lc_tFile = RenvoTraTestSupport.writeSave(m_tFolder.getRoot(), pa_sFileName, pa_sPlayer, 1, "Helgen",
				"Nord", 0);
		RenvoTraSaveGame lc_tSaveGame = new RenvoTraSaveGame();

		// Asserts that the file parses, so a broken fixture fails here rather than as a wrong
		// count.
		assertTrue(lc_tSaveGame.read(lc_tFile.getPath(), null, false));

		return lc_tSaveGame;

	}

	@Test
	public void savesAreGroupedByCharacterAndCounted() throws Exception {

		RenvoTraPlayerManager lc_tManager = new RenvoTraPlayerManager();
		RenvoTraSaveGame lc_tFirst = read("Save 1 - Lydia.ess", "Lydia");

		lc_tManager.add(lc_tFirst);
		// Fetched after the first add, so the assertSame below shows the second save joined the
		// same object.
		RenvoTraPlayer lc_tLydia = lc_tManager.getPlayer("Lydia");
		lc_tManager.add(read("Save 2 - Lydia.ess", "Lydia"));
		lc_tManager.add(read("Save 3 - Borri.ess", "Borri"));

		assertSame(lc_tLydia, lc_tManager.getPlayer("Lydia"));
		// A new, empty player is not equal to one holding saves.
		assertFalse(new RenvoTraPlayer().equals(lc_tLydia));
		assertEquals(2, lc_tManager.getPlayerAmount());
		assertEquals(3, lc_tManager.getSaveGameAmount());
		assertEquals(2, lc_tManager.getSaveGameAmount("Lydia"));
		assertEquals(0, lc_tManager.getSaveGameAmount("Ysolda"));
		assertNull(lc_tManager.getPlayer("Ysolda"));

		lc_tManager.removePlayer("Borri");
		// The list holds the registered character with two saves and a new player built from a
		// save of the removed character; the total is 2.
		assertEquals(2, lc_tManager.getSaveGameAmountForList(Arrays.asList(lc_tLydia, new RenvoTraPlayer(read(
				"Save 4 - Borri.ess", "Borri")))));
		assertEquals(0, lc_tManager.getSaveGameAmountForList(null));

	}

	@Test
	public void savesAreFoundAndRemovedByFileName() throws Exception {

		RenvoTraPlayerManager lc_tManager = new RenvoTraPlayerManager();
		RenvoTraSaveGame lc_tSaveGame = read("Save 1 - Lydia.ess", "Lydia");

		lc_tManager.add(lc_tSaveGame);
		lc_tManager.add(read("Save 2 - Lydia.ess", "Lydia"));

		// A different object read from the same file name is found, so the match is by file name,
		// not by identity.
		assertTrue(lc_tManager.hasSaveGame(read("Save 1 - Lydia.ess", "Lydia")));
		assertFalse(lc_tManager.hasSaveGame(read("Save 9 - Lydia.ess", "Lydia")));
		// The string form returns the owning character's name, or null when no save has that file
		// name.
		assertEquals("Lydia", lc_tManager.hasSaveGame("Save 2 - Lydia.ess"));
		assertNull(lc_tManager.hasSaveGame("Save 9 - Lydia.ess"));

		assertSame(lc_tSaveGame, lc_tManager.removeSaveGame("Save 1 - Lydia.ess"));
		// A second removal of the same name finds nothing and returns null.
		assertNull(lc_tManager.removeSaveGame("Save 1 - Lydia.ess"));
		lc_tManager.removeSaveGame(read("Save 2 - Lydia.ess", "Lydia"));
		assertEquals(0, lc_tManager.getSaveGameAmount("Lydia"));
		// The character stays registered with zero saves.
		assertTrue(lc_tManager.hasPlayer("Lydia"));

	}

}
