package renvotra;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The players of one side (active or backup), keyed by the player name of their save games. The
 * player lists of the view hold these same player objects. Workers, the directory sniffer and the
 * event thread use it at once, so every access is synchronized on the manager.
 */
public class RenvoTraPlayerManager {

	/**
	 * Keyed by player name; a HashMap, so it keeps no order.
	 */
	private HashMap<String, RenvoTraPlayer> m_tPlayers;

	public RenvoTraPlayerManager() {

		m_tPlayers = new HashMap<String, RenvoTraPlayer>();

	}

	/**
	 * Puts the save game under its player, creating the player at its first save game.
	 */
	public synchronized void add(RenvoTraSaveGame pa_tSaveGame) {

		RenvoTraPlayer lc_tPlayer = null;

		// A null save game is ignored.
		if (null != pa_tSaveGame) {

			// Grouped by getPlayerName, so all save games with the same player name share one
			// player object.
			if (null != (lc_tPlayer = m_tPlayers.get(pa_tSaveGame.getPlayerName())))
				lc_tPlayer.addSaveGame(pa_tSaveGame);
			else
				m_tPlayers.put(pa_tSaveGame.getPlayerName(), new RenvoTraPlayer(pa_tSaveGame));

		}

	}

	public synchronized void clear() {

		m_tPlayers.clear();

	}

	/**
	 * Returns null for an unknown player.
	 */
	public synchronized RenvoTraPlayer getPlayer(final String pa_sName) {

		return m_tPlayers.get(pa_sName);

	}

	public synchronized boolean hasPlayer(final String pa_sName) {

		return m_tPlayers.containsKey(pa_sName);

	}

	public synchronized void removePlayer(final String pa_sName) {

		m_tPlayers.remove(pa_sName);

	}

	/**
	 * All players, in no particular order; the view's list model sorts them.
	 */
	public synchronized List<RenvoTraPlayer> getPlayers() {

		// A new list, so callers can walk it while other threads change the manager.
		return new ArrayList<RenvoTraPlayer>(m_tPlayers.values());

	}

	public synchronized int getPlayerAmount() {

		return m_tPlayers.size();

	}

	/**
	 * Number of save games of all players.
	 */
	public synchronized int getSaveGameAmount() {

		int lc_iAmount = 0;

		for (RenvoTraPlayer lc_tPlayer : m_tPlayers.values())
			lc_iAmount += lc_tPlayer.getSaveGameAmount();

		return lc_iAmount;

	}

	/**
	 * Number of save games of one player, 0 for an unknown player.
	 */
	public synchronized int getSaveGameAmount(final String pa_sName) {

		RenvoTraPlayer lc_tPlayer = m_tPlayers.get(pa_sName);

		return (null != lc_tPlayer) ? lc_tPlayer.getSaveGameAmount() : 0;

	}

	/**
	 * Sums the save games of the listed players as they are held here, so a listed player that
	 * was removed meanwhile counts 0. A null list gives 0.
	 */
	public synchronized int getSaveGameAmountForList(final List<RenvoTraPlayer> pa_tPlayers) {

		int lc_iAmount = 0;

		if (null != pa_tPlayers)
			for (RenvoTraPlayer lc_tPlayer : pa_tPlayers)
				if (null != lc_tPlayer)
					lc_iAmount += getSaveGameAmount(lc_tPlayer.getName());

		return lc_iAmount;

	}

	/**
	 * True when any player holds a save game of that file name.
	 */
	public synchronized boolean hasSaveGame(final RenvoTraSaveGame pa_tSaveGame) {

		for (RenvoTraPlayer lc_tPlayer : m_tPlayers.values())
			if (true == lc_tPlayer.hasSaveGame(pa_tSaveGame))
				return true;

		return false;

	}

	/**
	 * Returns the name of the player holding a save game of that file name, or null.
	 */
	public synchronized String hasSaveGame(final String pa_sFileName) {

		for (RenvoTraPlayer lc_tPlayer : m_tPlayers.values())
			if (null != pa_sFileName && null != lc_tPlayer.hasSaveGame(pa_sFileName))
				return lc_tPlayer.getName();

		return null;

	}

	public synchronized void removeSaveGame(final RenvoTraSaveGame pa_tSaveGame) {

		RenvoTraPlayer lc_tPlayer = null;

		// A save game whose player is not held here is ignored.
		if (null != pa_tSaveGame && null != (lc_tPlayer = m_tPlayers.get(pa_tSaveGame.getPlayerName())))
			lc_tPlayer.removeSaveGame(pa_tSaveGame);

	}

	/**
	 * Removes the save game of that file name from its player; returns it, or null when none is
	 * held.
	 */
	public synchronized RenvoTraSaveGame removeSaveGame(final String pa_sFileName) {

		String lc_sName = hasSaveGame(pa_sFileName);

		// get cannot return null here: the search and this lookup run under the same lock, so the
		// player cannot be removed in between.
		return (null != lc_sName) ? m_tPlayers.get(lc_sName).removeSaveGame(pa_sFileName) : null;

	}

}
