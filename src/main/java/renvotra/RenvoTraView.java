/*
 * Builds two SaveGameSide panels from the same code; they differ only in their name prefix, button
 * keys and handler arrays. Below them sit eight mode combo boxes, the launch fields and a status
 * row. User actions go out through anonymous listeners to RenvoTraGuiConnector. Results come back
 * in through the public setters, which mostly forward to one side (pa_bMode true means active) and
 * wrap their Swing work in runOnEventThread. updateUIElements recomputes all enabling in one place
 * from the lock and launch flags, both sides' scanned flags, the selections and the launch binary,
 * so each state change calls it. Selections are stored by name, so they survive the lists being
 * refilled.
 */
package renvotra;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.lang.reflect.InvocationTargetException;
import java.text.Collator;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableRowSorter;

/**
 * The main window: the game's save game directory (active) on the left, the backup directory on
 * the right, the options and the status below. RenvoTraApp calls it from its workers, the
 * directory sniffer and the launch thread as well as from the event thread, so every change is
 * made on the event thread.
 */
public class RenvoTraView extends JFrame {

	/**
	 * The controls of one side. The work buttons are, in this order: copy save games, copy players
	 * (back up on the active side, restore on the backup side), delete save games, delete players,
	 * clear, launch player, launch save game.
	 */
	class SaveGameSide {

		private JPanel m_tPanel;
		private JTextField m_tPathField;
		private JButton m_tSelectButton;
		private JButton m_tRescanButton;
		private JButton m_tClipboardButton;
		/**
		 * updateControls addresses these buttons by index 0 to 6, so the key array passed to the
		 * constructor needs at least seven entries.
		 */
		private JButton[] m_tWorkButtons;
		private RenvoTraListModel m_tPlayerModel;
		private JList m_tPlayerList;
		private RenvoTraTableModel m_tTableModel;
		private JTable m_tTable;
		private TableRowSorter<RenvoTraTableModel> m_tSorter;
		private JLabel m_tRaceLabel;
		private JLabel m_tAmountLabel;
		private RenvoTraScreenshotPanel m_tScreenshotPanel;

		/**
		 * Set by setScanned. The copy and launch buttons of either side need both sides scanned;
		 * delete and clear need only this one.
		 */
		private boolean m_bScanned = false;

		/**
		 * Names of the players and file names of the save games stored by the store methods.
		 */
		private List<String> m_tStoredPlayers = null;
		private List<String> m_tStoredSaveGames = null;

		/**
		 * The selected players as the event thread last saw them, for the other threads.
		 */
		private volatile List<RenvoTraPlayer> m_tSelectedPlayers = null;

		/**
		 * The handlers are, in this order: select, rescan, clipboard, the seven work buttons, the
		 * player selection and the save game selection.
		 */
		public SaveGameSide(final String pa_sName, final String[] pa_tWorkKeys, final Runnable[] pa_tHandlers,
				String[] pa_tTableHeaders, final String pa_sHeaderArrangement, final String pa_sSortOrder) {

			JPanel lc_tPathPanel = new JPanel(new BorderLayout(4, 0));
			JPanel lc_tPathButtons = new JPanel(new GridLayout(1, 2, 4, 0));
			JPanel lc_tListsPanel = new JPanel(new BorderLayout(4, 0));
			JPanel lc_tImagePanel = new JPanel(new BorderLayout());
			JPanel lc_tInfoPanel = new JPanel(new GridLayout(0, 1, 2, 2));
			JPanel lc_tLowerPanel = new JPanel(new BorderLayout(4, 0));
			JScrollPane lc_tPlayerScrollPane = null;

			m_tPathField = createTextField(false);
			m_tSelectButton = createButton("button.select", pa_sName, pa_tHandlers[0]);
			m_tRescanButton = createButton("button.rescan", pa_sName, pa_tHandlers[1]);
			m_tClipboardButton = createButton("button.clipboard", pa_sName, pa_tHandlers[2]);
			m_tWorkButtons = new JButton[pa_tWorkKeys.length];

			// Work button i gets handler 3 + i, after select, rescan and clipboard at 0 to 2. The
			// selection handlers are taken from the fixed indices 10 and 11, which only line up
			// with exactly seven work keys.
			for (int lc_iButton = 0; lc_iButton < pa_tWorkKeys.length; lc_iButton++)
				m_tWorkButtons[lc_iButton] = createButton(pa_tWorkKeys[lc_iButton], pa_sName, pa_tHandlers[3 + lc_iButton]);

			m_tPlayerModel = new RenvoTraListModel();
			m_tPlayerList = new JList(m_tPlayerModel);
			m_tPlayerList.addListSelectionListener(new ListSelectionListener() {

				@Override
				public void valueChanged(ListSelectionEvent pa_tEvent) {

					// The snapshot is refreshed on every event, adjusting or not, so another
					// thread calling getSelectedPlayers sees the latest selection. The program's
					// handler runs only once the change has settled.
					m_tSelectedPlayers = readSelectedPlayers();
					updateUIElements();

					if (false == pa_tEvent.getValueIsAdjusting())
						pa_tHandlers[10].run();

				}

			});

			m_tTableModel = new RenvoTraTableModel(pa_tTableHeaders);
			m_tTable = new JTable(m_tTableModel);
			// The renderer is chosen by column class. The comparators below also take a whole
			// RenvoTraSaveGame for each column, and SaveGameCellRenderer picks the part to show by
			// model column.
			m_tTable.setDefaultRenderer(RenvoTraSaveGame.class, new SaveGameCellRenderer());
			m_tTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

				@Override
				public void valueChanged(ListSelectionEvent pa_tEvent) {

					// Runs before the check below, so the buttons follow the selection even while
					// the window is locked.
					updateUIElements();

					// While the window is locked for work, the rows change under the worker; the
					// program looks at the selection itself once the work is done.
					if (false == pa_tEvent.getValueIsAdjusting()
							&& (false == m_bLocked || true == m_bShortLock || true == m_bLaunched))
						pa_tHandlers[11].run();

				}

			});

			// All four columns sort the same save game objects by different keys: level, location,
			// file time and, for column 3, the save game's natural order.
			m_tSorter = new TableRowSorter<RenvoTraTableModel>(m_tTableModel);
			m_tSorter.setComparator(0, new Comparator<RenvoTraSaveGame>() {

				@Override
				public int compare(RenvoTraSaveGame pa_tFirst, RenvoTraSaveGame pa_tSecond) {

					return Integer.compare(pa_tFirst.getPlayerLevel(), pa_tSecond.getPlayerLevel());

				}

			});
			m_tSorter.setComparator(1, new Comparator<RenvoTraSaveGame>() {

				// nullsFirst sorts save games without a location before the others instead of
				// failing on null. Collator compares the names by the default locale's rules
				// rather than by raw character codes.
				private Comparator<Object> m_tLocationOrder = Comparator.nullsFirst(Collator.getInstance());

				@Override
				public int compare(RenvoTraSaveGame pa_tFirst, RenvoTraSaveGame pa_tSecond) {

					return m_tLocationOrder.compare(pa_tFirst.getPlayerLocation(), pa_tSecond.getPlayerLocation());

				}

			});
			m_tSorter.setComparator(2, new Comparator<RenvoTraSaveGame>() {

				@Override
				public int compare(RenvoTraSaveGame pa_tFirst, RenvoTraSaveGame pa_tSecond) {

					return Long.compare(pa_tFirst.getFileDate(), pa_tSecond.getFileDate());

				}

			});
			m_tSorter.setComparator(3, Comparator.<RenvoTraSaveGame> naturalOrder());
			m_tTable.setRowSorter(m_tSorter);

			// The saved sort keys use model column indices, so they stay valid whatever view order
			// the columns are moved to. Both restore methods fall back quietly on null or bad
			// input.
			restoreHeaderArrangement(pa_sHeaderArrangement);
			restoreSortOrder(pa_sSortOrder);

			m_tRaceLabel = new JLabel(" ");
			m_tAmountLabel = new JLabel(" ");
			m_tScreenshotPanel = new RenvoTraScreenshotPanel(lc_tImagePanel, m_tMessages);

			lc_tPathButtons.add(m_tSelectButton);
			lc_tPathButtons.add(m_tRescanButton);
			lc_tPathPanel.add(m_tPathField, BorderLayout.CENTER);
			lc_tPathPanel.add(lc_tPathButtons, BorderLayout.EAST);

			lc_tPlayerScrollPane = new JScrollPane(m_tPlayerList);
			// The preferred size holds the player list at 170 pixels in the WEST slot; the table
			// takes the remaining width.
			lc_tPlayerScrollPane.setPreferredSize(new Dimension(170, 200));
			lc_tListsPanel.add(lc_tPlayerScrollPane, BorderLayout.WEST);
			lc_tListsPanel.add(new JScrollPane(m_tTable), BorderLayout.CENTER);

			lc_tImagePanel.setPreferredSize(new Dimension(330, 250));
			lc_tImagePanel.add(m_tScreenshotPanel, BorderLayout.CENTER);
			lc_tImagePanel.add(m_tClipboardButton, BorderLayout.SOUTH);

			lc_tInfoPanel.add(m_tRaceLabel);
			lc_tInfoPanel.add(m_tAmountLabel);

			for (JButton lc_tButton : m_tWorkButtons)
				lc_tInfoPanel.add(lc_tButton);

			lc_tLowerPanel.add(lc_tImagePanel, BorderLayout.WEST);
			lc_tLowerPanel.add(lc_tInfoPanel, BorderLayout.CENTER);

			m_tPanel = new JPanel(new BorderLayout(4, 4));
			// The border title key is the side name plus ".title". Buttons are named the same way,
			// for example "active.button.rescan".
			m_tPanel.setBorder(BorderFactory.createTitledBorder(text(pa_sName + ".title")));
			m_tPanel.add(lc_tPathPanel, BorderLayout.NORTH);
			m_tPanel.add(lc_tListsPanel, BorderLayout.CENTER);
			m_tPanel.add(lc_tLowerPanel, BorderLayout.SOUTH);

		}

		/**
		 * pa_bIdle means not locked and no game running; pa_bBothScanned means both sides are
		 * scanned. Example: with a path set, this side scanned and nothing selected, the enabled
		 * buttons are select, rescan and, if the list has players, clear.
		 */
		public void updateControls(final boolean pa_bIdle, final boolean pa_bBothScanned, final boolean pa_bBinary) {

			boolean lc_bPlayers = 0 < m_tPlayerList.getSelectedIndices().length;
			boolean lc_bSaveGames = 0 < m_tTable.getSelectedRowCount();
			boolean lc_bBoth = pa_bIdle && pa_bBothScanned;

			m_tSelectButton.setEnabled(pa_bIdle);
			// The path is read back from the text field, so an empty field disables rescan.
			m_tRescanButton.setEnabled(pa_bIdle && null != getPath());
			m_tPlayerList.setEnabled(pa_bIdle);
			m_tTable.setEnabled(pa_bIdle);
			m_tClipboardButton.setEnabled(pa_bIdle && null != m_tScreenshotPanel.getBufferedImage());

			m_tWorkButtons[0].setEnabled(lc_bBoth && lc_bSaveGames);
			m_tWorkButtons[1].setEnabled(lc_bBoth && lc_bPlayers);
			// Deleting and clearing act on this side alone, so they need only this side scanned;
			// copying and launching work across both sides.
			m_tWorkButtons[2].setEnabled(pa_bIdle && m_bScanned && lc_bSaveGames);
			m_tWorkButtons[3].setEnabled(pa_bIdle && m_bScanned && lc_bPlayers);
			m_tWorkButtons[4].setEnabled(pa_bIdle && m_bScanned && 0 < m_tPlayerModel.getSize());
			m_tWorkButtons[5].setEnabled(lc_bBoth && pa_bBinary && lc_bPlayers);
			// Launching a save game needs exactly one selected row, while launching players
			// accepts several.
			m_tWorkButtons[6].setEnabled(lc_bBoth && pa_bBinary && 1 == m_tTable.getSelectedRowCount());

		}

		/**
		 * Null clears the field, which getPath then reports as null. The following
		 * updateUIElements enables or disables rescan to match the path.
		 */
		public void setPath(final String pa_sPath) {

			runOnEventThread(new Runnable() {

				@Override
				public void run() {

					m_tPathField.setText(null != pa_sPath ? pa_sPath : "");
					updateUIElements();

				}

			});

		}

		/**
		 * Null when no path is set.
		 */
		public String getPath() {

			String lc_sPath = m_tPathField.getText();

			return (null != lc_sPath && 0 < lc_sPath.length()) ? lc_sPath : null;

		}

		public void setScanned(final boolean pa_bScanned) {

			m_bScanned = pa_bScanned;
			updateUIElements();

		}

		/**
		 * Fills the list with the manager's players and selects again the stored ones.
		 */
		public void initPlayerList(final RenvoTraPlayerManager pa_tManager) {

			// The selection is cleared before the model, so the listener records an empty
			// selection instead of indices into the emptied model. selectPlayers then reselects,
			// by name, the players stored by storePlayerSelection. So a caller can store the
			// selection, refill the list and get the same players selected even if their positions
			// moved.
			runOnEventThread(new Runnable() {

				@Override
				public void run() {

					m_tPlayerList.clearSelection();
					m_tPlayerModel.clear();

					if (null != pa_tManager)
						m_tPlayerModel.addAll(pa_tManager.getPlayers().toArray());

					selectPlayers(m_tStoredPlayers);
					updateUIElements();

				}

			});

		}

		public void storePlayerSelection() {

			// Names are stored rather than player objects, so they can be matched against the new
			// player objects after a refill. No selection stores an empty list.
			m_tStoredPlayers = getNames(getSelectedPlayers());

		}

		/**
		 * Selects the players of these names; none for null.
		 */
		private void selectPlayers(final List<String> pa_tNames) {

			ArrayList<Integer> lc_tIndices = new ArrayList<Integer>();
			int[] lc_tSelection = null;
			Object lc_tPlayer = null;

			// Each element's toString is compared with names that getNames collected through
			// getName, so the two have to agree for a match.
			for (int lc_iIndex = 0; null != pa_tNames && lc_iIndex < m_tPlayerModel.getSize(); lc_iIndex++)
				if (null != (lc_tPlayer = m_tPlayerModel.getElementAt(lc_iIndex))
						&& true == pa_tNames.contains(lc_tPlayer.toString()))
					lc_tIndices.add(lc_iIndex);

			lc_tSelection = new int[lc_tIndices.size()];

			for (int lc_iIndex = 0; lc_iIndex < lc_tSelection.length; lc_iIndex++)
				lc_tSelection[lc_iIndex] = lc_tIndices.get(lc_iIndex);

			// An empty array clears the selection, so null names or no match leave nothing
			// selected.
			m_tPlayerList.setSelectedIndices(lc_tSelection);

			if (0 < lc_tIndices.size())
				m_tPlayerList.ensureIndexIsVisible(lc_tIndices.get(0));

		}

		public void reselectPlayers(final List<RenvoTraPlayer> pa_tPlayers) {

			// Names are taken on the calling thread before the change is queued, so later changes
			// to the passed list have no effect.
			final List<String> lc_tNames = getNames(pa_tPlayers);

			runOnEventThread(new Runnable() {

				@Override
				public void run() {

					selectPlayers(lc_tNames);

				}

			});

		}

		public void clearPlayerList() {

			runOnEventThread(new Runnable() {

				@Override
				public void run() {

					m_tPlayerList.clearSelection();
					m_tPlayerModel.clear();
					updateUIElements();

				}

			});

		}

		public void addPlayer(final RenvoTraPlayer pa_tPlayer) {

			runOnEventThread(new Runnable() {

				@Override
				public void run() {

					m_tPlayerModel.add(pa_tPlayer);
					updateUIElements();

				}

			});

		}

		/**
		 * The other selected players stay selected. When none is left, pa_bReselect selects the
		 * neighbour of the removed player; with pa_bNoSelection none is selected.
		 */
		public void removePlayer(final RenvoTraPlayer pa_tPlayer, final boolean pa_bReselect,
				final boolean pa_bNoSelection) {

			runOnEventThread(new Runnable() {

				@Override
				public void run() {

					List<String> lc_tNames = getNames(getSelectedPlayers());
					// The first selected index, or 0 when none is selected, is kept to find the
					// neighbour to select below.
					int lc_iIndex = Math.max(0, m_tPlayerList.getSelectedIndex());

					m_tPlayerModel.removeElement(pa_tPlayer);

					// the list's indices are not moved by the model: a removed selection is cleared
					if (true == lc_tNames.remove(null != pa_tPlayer ? pa_tPlayer.getName() : null)
							|| true == pa_bNoSelection)
						m_tPlayerList.clearSelection();

					// Example: list A, B, C with B selected. Removing B with pa_bReselect empties
					// the names, so the else branch selects index min(1, 1) = 1, which is now C.
					// Without pa_bReselect, selectPlayers gets an empty list and nothing stays
					// selected.
					if (false == pa_bNoSelection && (false == lc_tNames.isEmpty() || false == pa_bReselect))
						selectPlayers(lc_tNames);
					else if (false == pa_bNoSelection && 0 < m_tPlayerModel.getSize()) {

						m_tPlayerList.setSelectedIndex(Math.min(lc_iIndex, m_tPlayerModel.getSize() - 1));
						m_tPlayerList.ensureIndexIsVisible(m_tPlayerList.getSelectedIndex());

					}

					updateUIElements();

				}

			});

		}

		/**
		 * All players in list order, null when there are none.
		 */
		public List<RenvoTraPlayer> getPlayers() {

			return m_tPlayerModel.getPlayerList();

		}

		/**
		 * The selected players, null when none is selected.
		 */
		public List<RenvoTraPlayer> getSelectedPlayers() {

			// The volatile snapshot is read once and copied, so a caller on another thread gets a
			// stable list. It reflects the last selection event, not a fresh read of the list.
			List<RenvoTraPlayer> lc_tPlayers = m_tSelectedPlayers;

			return (null != lc_tPlayers) ? new ArrayList<RenvoTraPlayer>(lc_tPlayers) : null;

		}

		/**
		 * Runs inside the list's selection listener on the event thread. The indices come from the
		 * list and the elements from the model.
		 */
		private List<RenvoTraPlayer> readSelectedPlayers() {

			ArrayList<RenvoTraPlayer> lc_tResult = new ArrayList<RenvoTraPlayer>();
			Object lc_tPlayer = null;

			for (int lc_iIndex : m_tPlayerList.getSelectedIndices())
				if (null != (lc_tPlayer = m_tPlayerModel.getElementAt(lc_iIndex)))
					lc_tResult.add((RenvoTraPlayer) lc_tPlayer);

			// Null rather than an empty list; getFirstSelectedPlayer tests for null before calling
			// get(0).
			return 0 < lc_tResult.size() ? lc_tResult : null;

		}

		public RenvoTraPlayer getFirstSelectedPlayer() {

			List<RenvoTraPlayer> lc_tPlayers = getSelectedPlayers();

			return null != lc_tPlayers ? lc_tPlayers.get(0) : null;

		}

		public boolean hasMultiSelectionPlayers() {

			List<RenvoTraPlayer> lc_tPlayers = m_tSelectedPlayers;

			return null != lc_tPlayers && 1 < lc_tPlayers.size();

		}

		/**
		 * Unlike initPlayerList, the stored selection comes back only on request and without
		 * scrolling. Otherwise the refilled table is left with whatever selection the model change
		 * leaves.
		 */
		public void initSaveGameList(final RenvoTraSaveGame[] pa_tSaveGames, final boolean pa_bRestoreSelection) {

			runOnEventThread(new Runnable() {

				@Override
				public void run() {

					m_tTableModel.clear();

					if (null != pa_tSaveGames)
						m_tTableModel.addAll(pa_tSaveGames);

					if (true == pa_bRestoreSelection)
						selectSaveGames(m_tStoredSaveGames, false);

				}

			});

		}

		public void clearSaveGameTable() {

			runOnEventThread(new Runnable() {

				@Override
				public void run() {

					m_tTableModel.clear();

				}

			});

		}

		/**
		 * Adds the row or replaces the one of the same file name; with pa_bSelect the row is
		 * selected and scrolled to.
		 */
		public void addSaveGame(final RenvoTraSaveGame pa_tSaveGame, final boolean pa_bSelect) {

			runOnEventThread(new Runnable() {

				@Override
				public void run() {

					// The model returns the model index of the row, or -1. It is converted to a
					// view index because the sorter can place the row anywhere.
					int lc_iIndex = m_tTableModel.add(pa_tSaveGame);

					if (true == pa_bSelect && -1 != lc_iIndex)
						selectRow(m_tTable.convertRowIndexToView(lc_iIndex), true);

				}

			});

		}

		/**
		 * With pa_bReselect the neighbour that the model names is selected.
		 */
		public void removeSaveGame(final RenvoTraSaveGame pa_tSaveGame, final boolean pa_bReselect) {

			runOnEventThread(new Runnable() {

				@Override
				public void run() {

					// The returned model index is converted to a view row before selecting, since
					// sorted rows differ from model order.
					int lc_iIndex = m_tTableModel.removeElement(pa_tSaveGame);

					if (true == pa_bReselect && -1 != lc_iIndex)
						selectRow(m_tTable.convertRowIndexToView(lc_iIndex), true);

				}

			});

		}

		private void selectRow(final int pa_iRow, final boolean pa_bScroll) {

			// Replaces any selection with this one row, which fires the table's selection
			// listener.
			m_tTable.setRowSelectionInterval(pa_iRow, pa_iRow);

			if (true == pa_bScroll)
				m_tTable.scrollRectToVisible(m_tTable.getCellRect(pa_iRow, 0, true));

		}

		/**
		 * The selected save games, null when none is selected.
		 */
		public List<RenvoTraSaveGame> getSelectedSaveGames() {

			// Selected rows are view indices. Each is converted in place to its model index before
			// the model looks them up. Unlike the player selection, this reads the table directly,
			// so it reflects its state at the moment of the call.
			int[] lc_tRows = m_tTable.getSelectedRows();

			for (int lc_iRow = 0; lc_iRow < lc_tRows.length; lc_iRow++)
				lc_tRows[lc_iRow] = m_tTable.convertRowIndexToModel(lc_tRows[lc_iRow]);

			return m_tTableModel.getSaveGamesForIndices(lc_tRows);

		}

		public RenvoTraSaveGame getFirstSelectedSaveGame() {

			int lc_iRow = m_tTable.getSelectedRow();

			// getSelectedRow gives the lowest selected view row, which under sorting need not be
			// the lowest model row.
			return (-1 != lc_iRow) ? (RenvoTraSaveGame) m_tTableModel.get(m_tTable.convertRowIndexToModel(lc_iRow))
					: null;

		}

		public boolean hasMultiSelectionSaveGames() {

			return 1 < m_tTable.getSelectedRowCount();

		}

		public void storeSaveGameSelection() {

			// File names are stored, so rows can be found again after the table is refilled with
			// new objects. With nothing selected an empty list is stored, and restoring it selects
			// nothing.
			List<RenvoTraSaveGame> lc_tSaveGames = getSelectedSaveGames();
			ArrayList<String> lc_tNames = new ArrayList<String>();

			if (null != lc_tSaveGames)
				for (RenvoTraSaveGame lc_tSaveGame : lc_tSaveGames)
					lc_tNames.add(lc_tSaveGame.getFileName());

			m_tStoredSaveGames = lc_tNames;

		}

		public void restoreSaveGameSelection(final boolean pa_bScroll) {

			runOnEventThread(new Runnable() {

				@Override
				public void run() {

					selectSaveGames(m_tStoredSaveGames, pa_bScroll);

				}

			});

		}

		/**
		 * Selects the rows of these file names; with pa_bScroll the first one is scrolled to.
		 */
		private void selectSaveGames(final List<String> pa_tFileNames, final boolean pa_bScroll) {

			RenvoTraSaveGame lc_tSaveGame = null;
			int lc_iRow = 0;

			// Cleared first, then each matching row is added, so afterwards exactly the stored
			// rows still present are selected. Missing file names are skipped.
			m_tTable.clearSelection();

			for (int lc_iIndex = 0; null != pa_tFileNames && lc_iIndex < m_tTableModel.getSize(); lc_iIndex++)
				if (null != (lc_tSaveGame = (RenvoTraSaveGame) m_tTableModel.get(lc_iIndex))
						&& true == pa_tFileNames.contains(lc_tSaveGame.getFileName())) {

					// The loop walks model order, so each match is turned into its view row before
					// it joins the selection.
					lc_iRow = m_tTable.convertRowIndexToView(lc_iIndex);
					m_tTable.addRowSelectionInterval(lc_iRow, lc_iRow);

				}

			// Called on the event thread, ensureSaveGameSelectionIsVisible runs at once and
			// scrolls to the lowest selected view row.
			if (true == pa_bScroll)
				ensureSaveGameSelectionIsVisible();

		}

		public void removeSaveGameSelections() {

			// Null rather than an empty list; either way selectSaveGames then selects nothing.
			m_tStoredSaveGames = null;

		}

		public void ensureSaveGameSelectionIsVisible() {

			runOnEventThread(new Runnable() {

				@Override
				public void run() {

					if (-1 != m_tTable.getSelectedRow())
						m_tTable.scrollRectToVisible(m_tTable.getCellRect(m_tTable.getSelectedRow(), 0, true));

				}

			});

		}

		public void setScreenshot(final BufferedImage pa_tImage) {

			runOnEventThread(new Runnable() {

				@Override
				public void run() {

					// revalidate lets the layout react to the new image. updateUIElements follows
					// because the clipboard button is enabled only while an image is shown.
					m_tScreenshotPanel.setImage(pa_tImage);
					m_tScreenshotPanel.revalidate();
					updateUIElements();

				}

			});

		}

		public void setRace(final String pa_sRace) {

			runOnEventThread(new Runnable() {

				@Override
				public void run() {

					m_tRaceLabel.setText((null != pa_sRace) ? String.format(text("label.race"), pa_sRace) : " ");

				}

			});

		}

		/**
		 * Shows the numbers of players and save games, and the selected save games unless -1.
		 */
		public void setAmount(final RenvoTraPlayerManager pa_tManager, final int pa_iSelected) {

			runOnEventThread(new Runnable() {

				@Override
				public void run() {

					// Both messages get the same three arguments. String.format ignores arguments
					// that a format does not use, so label.amount can leave out the selected
					// count. The manager takes its own lock for each count it returns.
					m_tAmountLabel.setText(String.format(text((-1 == pa_iSelected) ? "label.amount"
							: "label.amountSelected"), pa_tManager.getPlayerAmount(), pa_tManager.getSaveGameAmount(),
							pa_iSelected));

				}

			});

		}

		public void resetAmount() {

			runOnEventThread(new Runnable() {

				@Override
				public void run() {

					m_tAmountLabel.setText(" ");

				}

			});

		}

		/**
		 * The model index of each column in view order, such as "3,0,1,2".
		 */
		public String getHeaderArrangement() {

			// Walks view positions and writes the model column found at each.
			// restoreHeaderArrangement reads this format back, so the two must change together.
			StringBuilder lc_tResult = new StringBuilder();

			for (int lc_iColumn = 0; lc_iColumn < m_tTable.getColumnCount(); lc_iColumn++)
				lc_tResult.append((0 < lc_iColumn) ? "," : "").append(m_tTable.convertColumnIndexToModel(lc_iColumn));

			return lc_tResult.toString();

		}

		/**
		 * The sort keys, such as "2:DESCENDING,3:ASCENDING"; empty when unsorted.
		 */
		public String getSortOrder() {

			StringBuilder lc_tResult = new StringBuilder();

			// Each key is written as model column, a colon and the SortOrder constant name;
			// SortOrder.valueOf in restoreSortOrder reads that name back.
			for (RowSorter.SortKey lc_tKey : m_tSorter.getSortKeys())
				lc_tResult.append((0 < lc_tResult.length()) ? "," : "").append(lc_tKey.getColumn()).append(":")
						.append(lc_tKey.getSortOrder().name());

			return lc_tResult.toString();

		}

		/**
		 * Anything but an order of all columns leaves the plain order.
		 */
		private void restoreHeaderArrangement(final String pa_sArrangement) {

			String[] lc_tParts = null;
			int[] lc_tColumns = null;
			int[] lc_tSorted = null;

			try {

				lc_tParts = pa_sArrangement.split(",");
				lc_tColumns = new int[lc_tParts.length];

				for (int lc_iColumn = 0; lc_iColumn < lc_tParts.length; lc_iColumn++)
					lc_tColumns[lc_iColumn] = Integer.parseInt(lc_tParts[lc_iColumn]);

				lc_tSorted = lc_tColumns.clone();
				Arrays.sort(lc_tSorted);

				// Only a permutation of exactly the four model columns is used; "0,0,1,2" or three
				// parts leave the order as it is. Each wanted model column is then moved from
				// wherever it stands to position i. Earlier positions are already placed and are
				// not disturbed. For "3,0,1,2", model 3 moves to 0 and the rest are already in
				// place.
				if (true == Arrays.equals(new int[] { 0, 1, 2, 3 }, lc_tSorted))
					for (int lc_iColumn = 0; lc_iColumn < lc_tColumns.length; lc_iColumn++)
						m_tTable.moveColumn(m_tTable.convertColumnIndexToView(lc_tColumns[lc_iColumn]), lc_iColumn);

			} catch (Exception lc_tException) {

				// null or unreadable: plain order

			}

		}

		private void restoreSortOrder(final String pa_sSortOrder) {

			ArrayList<RowSorter.SortKey> lc_tKeys = new ArrayList<RowSorter.SortKey>();
			String[] lc_tParts = null;

			try {

				// A part without exactly one colon is skipped, so an empty string gives no keys. A
				// bad column number or order name throws and skips setSortKeys entirely, leaving
				// the table unsorted. For example, "2:DESCENDING" sorts by file time, newest
				// first.
				for (String lc_sKey : pa_sSortOrder.split(","))
					if (2 == (lc_tParts = lc_sKey.split(":")).length)
						lc_tKeys.add(new RowSorter.SortKey(Integer.parseInt(lc_tParts[0]), SortOrder.valueOf(lc_tParts[1])));

				m_tSorter.setSortKeys(lc_tKeys);

			} catch (Exception lc_tException) {

				// null or unreadable: unsorted

			}

		}

	}

	/**
	 * Draws each column of a save game row: level, location, file time and file name.
	 */
	class SaveGameCellRenderer extends DefaultTableCellRenderer {

		/**
		 * Short date and medium time in the default locale, shared by all cells of the table.
		 */
		private DateFormat m_tDateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);

		@Override
		public Component getTableCellRendererComponent(JTable pa_tTable, Object pa_tValue, boolean pa_bSelected,
				boolean pa_bFocus, int pa_iRow, int pa_iColumn) {

			RenvoTraSaveGame lc_tSaveGame = (RenvoTraSaveGame) pa_tValue;
			Object lc_tText = null;

			// Switching on the model column keeps each part in place after columns are moved;
			// every column past 2 shows the file name. A null value leaves the text null, which
			// the default renderer shows as empty.
			if (null != lc_tSaveGame)
				switch (pa_tTable.convertColumnIndexToModel(pa_iColumn)) {

				case 0:
					lc_tText = lc_tSaveGame.getPlayerLevel();
					break;

				case 1:
					lc_tText = lc_tSaveGame.getPlayerLocation();
					break;

				case 2:
					// The file time is taken as milliseconds since the epoch, as the Date
					// constructor expects.
					lc_tText = m_tDateFormat.format(new Date(lc_tSaveGame.getFileDate()));
					break;

				default:
					lc_tText = lc_tSaveGame.getFileName();

				}

			return super.getTableCellRendererComponent(pa_tTable, lc_tText, pa_bSelected, pa_bFocus, pa_iRow,
					pa_iColumn);

		}

	}

	private RenvoTraGuiConnector m_tConnector;
	private ResourceBundle m_tMessages;
	/**
	 * setOnSkyrim shows index 1 when given true and index 0 otherwise, and the constructor starts
	 * with index 0, so two entries are needed.
	 */
	private String[] m_tMonitoringDisplays;

	private SaveGameSide m_tActive;
	private SaveGameSide m_tBackup;

	/**
	 * The box index is fixed by the order of lc_tModeOptions in the constructor; the mode getters
	 * and setters address the boxes by that number.
	 */
	private JComboBox[] m_tModeBoxes;
	private JTextField m_tPrefixField;
	private JTextField m_tLaunchOptionsField;
	private JTextField m_tLaunchBinaryField;
	private JButton m_tChooseBinaryButton;
	private JButton m_tRestoreBinaryButton;
	private JButton m_tLaunchButton;

	private JLabel m_tMessageLabel;
	private JLabel m_tMonitoringLabel;
	private JProgressBar m_tTotalProgress;
	private JProgressBar m_tCurrentProgress;
	private JButton m_tCancelButton;
	private JButton m_tAboutButton;
	private JButton m_tExitButton;

	/**
	 * Locked for work; a short lock (screenshot read, about dialog) has no cancel.
	 */
	private volatile boolean m_bLocked = false;
	private volatile boolean m_bShortLock = false;
	/**
	 * This flag and the next both count as the game running in updateUIElements: either one
	 * disables every work control and enables cancel.
	 */
	private volatile boolean m_bLaunched = false;
	private volatile boolean m_bOnSkyrim = false;

	/**
	 * Builds the window. The options arrays fill the combo boxes, whose index is the mode; the
	 * four strings restore the tables' column order and sort keys.
	 */
	public RenvoTraView(RenvoTraGuiConnector pa_tConnector, WindowListener pa_tWindowListener,
			String[] pa_tWorkModeOptions, String[] pa_tYesNoOptions, String[] pa_tLaunchModeOptions,
			String[] pa_tImageModeOptions, String[] pa_tInitModeOptions, String[] pa_tMonitoringDisplays,
			String[] pa_tTableHeaders, String pa_sHeaderActive, String pa_sHeaderBackup, String pa_sSortOrderActive,
			String pa_sSortOrderBackup) {

		JPanel lc_tSidesPanel = new JPanel(new GridLayout(1, 2, 6, 0));
		JPanel lc_tOptionsPanel = new JPanel(new GridLayout(2, 8, 6, 0));
		JPanel lc_tLaunchPanel = new JPanel(new BorderLayout(6, 0));
		JPanel lc_tLaunchFields = new JPanel(new GridLayout(1, 4, 6, 0));
		JPanel lc_tBinaryPanel = new JPanel(new BorderLayout(6, 0));
		JPanel lc_tLaunchButtons = new JPanel(new GridLayout(1, 3, 4, 0));
		JPanel lc_tStatusPanel = new JPanel(new BorderLayout(6, 0));
		JPanel lc_tStatusTexts = new JPanel(new GridLayout(2, 2, 6, 2));
		JPanel lc_tStatusButtons = new JPanel(new GridLayout(1, 3, 4, 0));
		JPanel lc_tLowerPanel = new JPanel(new BorderLayout(0, 6));
		// An array's position here becomes its box's index; pa_tYesNoOptions fills four boxes.
		String[][] lc_tModeOptions = { pa_tWorkModeOptions, pa_tYesNoOptions, pa_tYesNoOptions, pa_tLaunchModeOptions,
				pa_tImageModeOptions, pa_tInitModeOptions, pa_tYesNoOptions, pa_tYesNoOptions };
		Runnable[] lc_tActiveHandlers = null;
		Runnable[] lc_tBackupHandlers = null;

		m_tConnector = pa_tConnector;
		m_tMonitoringDisplays = pa_tMonitoringDisplays;
		// The same bundle the about dialog reads. A key missing for any label or button throws
		// MissingResourceException while the window is built.
		m_tMessages = ResourceBundle.getBundle("renvotra/resources/RenvoTraMessages");

		setTitle(text("view.title"));
		// Closing does nothing by itself, so the window listener passed in decides what a close
		// request does.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(pa_tWindowListener);

		// Entries 3 to 9 pair with the button keys at the same position in the SaveGameSide call
		// below, so both arrays must be reordered together.
		lc_tActiveHandlers = new Runnable[] { new Runnable() {

			@Override
			public void run() {

				m_tConnector.handleButtonSelectActivePath();

			}

		}, new Runnable() {

			@Override
			public void run() {

				m_tConnector.handleButtonSelectActiveRescan(null, true);

			}

		}, new Runnable() {

			@Override
			public void run() {

				m_tConnector.handleButtonActiveClipboard();

			}

		}, new Runnable() {

			@Override
			public void run() {

				m_tConnector.handleButtonActiveBackupSaveGame();

			}

		}, new Runnable() {

			@Override
			public void run() {

				m_tConnector.handleButtonActiveBackupPlayer();

			}

		}, new Runnable() {

			@Override
			public void run() {

				m_tConnector.handleButtonActiveDeleteSaveGame();

			}

		}, new Runnable() {

			@Override
			public void run() {

				m_tConnector.handleButtonActiveDeletePlayer();

			}

		}, new Runnable() {

			@Override
			public void run() {

				m_tConnector.handleButtonActiveClearPlayers();

			}

		}, new Runnable() {

			@Override
			public void run() {

				m_tConnector.handleButtonActiveLaunchPlayer();

			}

		}, new Runnable() {

			@Override
			public void run() {

				m_tConnector.handleButtonActiveLaunchSaveGame();

			}

		}, new Runnable() {

			@Override
			public void run() {

				m_tConnector.handleListSelectionActivePlayers();

			}

		}, new Runnable() {

			@Override
			public void run() {

				m_tConnector.handleListSelectionActiveSaveGames();

			}

		} };

		m_tActive = new SaveGameSide("active", new String[] { "button.backupSaveGames", "button.backupPlayers",
				"button.deleteSaveGames", "button.deletePlayers", "button.clearPlayers", "button.launchPlayer",
				"button.launchSaveGame" }, lc_tActiveHandlers, pa_tTableHeaders, pa_sHeaderActive, pa_sSortOrderActive);

		// Same layout as the active handlers, except that the first two work buttons restore
		// instead of back up.
		lc_tBackupHandlers = new Runnable[] { new Runnable() {

			@Override
			public void run() {

				m_tConnector.handleButtonSelectBackupPath();

			}

		}, new Runnable() {

			@Override
			public void run() {

				m_tConnector.handleButtonSelectBackupRescan();

			}

		}, new Runnable() {

			@Override
			public void run() {

				m_tConnector.handleButtonBackupClipboard();

			}

		}, new Runnable() {

			@Override
			public void run() {

				m_tConnector.handleButtonBackupSaveGameRestore();

			}

		}, new Runnable() {

			@Override
			public void run() {

				m_tConnector.handleButtonBackupPlayerRestore();

			}

		}, new Runnable() {

			@Override
			public void run() {

				m_tConnector.handleButtonBackupDeleteSaveGame();

			}

		}, new Runnable() {

			@Override
			public void run() {

				m_tConnector.handleButtonBackupDeletePlayer();

			}

		}, new Runnable() {

			@Override
			public void run() {

				m_tConnector.handleButtonBackupClearPlayers();

			}

		}, new Runnable() {

			@Override
			public void run() {

				m_tConnector.handleButtonBackupLaunchPlayer();

			}

		}, new Runnable() {

			@Override
			public void run() {

				m_tConnector.handleButtonBackupLaunchSaveGame();

			}

		}, new Runnable() {

			@Override
			public void run() {

				m_tConnector.handleListSelectionBackupPlayers();

			}

		}, new Runnable() {

			@Override
			public void run() {

				m_tConnector.handleListSelectionBackupSaveGames();

			}

		} };

		m_tBackup = new SaveGameSide("backup", new String[] { "button.restoreSaveGames", "button.restorePlayers",
				"button.deleteSaveGames", "button.deletePlayers", "button.clearPlayers", "button.launchPlayer",
				"button.launchSaveGame" }, lc_tBackupHandlers, pa_tTableHeaders, pa_sHeaderBackup, pa_sSortOrderBackup);

		lc_tSidesPanel.add(m_tActive.m_tPanel);
		lc_tSidesPanel.add(m_tBackup.m_tPanel);

		// options: a label above each combo box
		m_tModeBoxes = new JComboBox[lc_tModeOptions.length];

		for (int lc_iMode = 0; lc_iMode < lc_tModeOptions.length; lc_iMode++) {

			m_tModeBoxes[lc_iMode] = new JComboBox(lc_tModeOptions[lc_iMode]);
			m_tModeBoxes[lc_iMode].setName("mode." + lc_iMode);
			lc_tOptionsPanel.add(new JLabel(text("label.mode." + lc_iMode)));

		}

		// Added only after all labels, so the two-row, eight-column GridLayout puts each box under
		// its own label.
		for (JComboBox lc_tModeBox : m_tModeBoxes)
			lc_tOptionsPanel.add(lc_tModeBox);

		// the image mode: hidden screenshots are cleared at once, shown ones reloaded by the program
		m_tModeBoxes[4].addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent pa_tEvent) {

				// Only index 0 keeps screenshots shown. Clearing both here also disables the
				// clipboard buttons, since setScreenshot updates the controls.
				if (0 != getImageMode()) {

					setActiveSaveGameScreenshot(null);
					setBackupSaveGameScreenshot(null);

				}

				m_tConnector.handleComboBoxImageMode();

			}

		});

		m_tPrefixField = createTextField(true);
		m_tLaunchOptionsField = createTextField(true);
		// Not editable: the binary changes only through setLaunchBinary, which the choose and
		// restore buttons' handlers can use.
		m_tLaunchBinaryField = createTextField(false);
		m_tChooseBinaryButton = createButton("button.chooseBinary", "launch", new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent pa_tEvent) {

				m_tConnector.handleButtonChooseBinary();

			}

		});
		m_tRestoreBinaryButton = createButton("button.restoreBinary", "launch", new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent pa_tEvent) {

				m_tConnector.handleButtonRestoreLaunchPath();

			}

		});
		m_tLaunchButton = createButton("button.launch", "launch", new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent pa_tEvent) {

				m_tConnector.handleButtonLaunchSolo();

			}

		});

		lc_tLaunchFields.add(new JLabel(text("label.prefix")));
		lc_tLaunchFields.add(m_tPrefixField);
		lc_tLaunchFields.add(new JLabel(text("label.launchOptions")));
		lc_tLaunchFields.add(m_tLaunchOptionsField);
		lc_tBinaryPanel.add(new JLabel(text("label.launchBinary")), BorderLayout.WEST);
		lc_tBinaryPanel.add(m_tLaunchBinaryField, BorderLayout.CENTER);
		lc_tLaunchButtons.add(m_tChooseBinaryButton);
		lc_tLaunchButtons.add(m_tRestoreBinaryButton);
		lc_tLaunchButtons.add(m_tLaunchButton);
		lc_tLaunchPanel.add(lc_tLaunchFields, BorderLayout.WEST);
		lc_tLaunchPanel.add(lc_tBinaryPanel, BorderLayout.CENTER);
		lc_tLaunchPanel.add(lc_tLaunchButtons, BorderLayout.EAST);

		// status: message and monitoring beside the progress bars
		m_tMessageLabel = new JLabel(" ");
		// Starts with display 0, the same as after setOnSkyrim(false).
		m_tMonitoringLabel = new JLabel(m_tMonitoringDisplays[0]);
		m_tTotalProgress = new JProgressBar();
		m_tCurrentProgress = new JProgressBar();
		// The current bar paints a text, the file set by setStringCurrentProgress. The empty
		// string keeps it from painting a percentage before any file is set.
		m_tCurrentProgress.setStringPainted(true);
		m_tCurrentProgress.setString("");
		m_tCancelButton = createButton("button.cancel", "status", new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent pa_tEvent) {

				m_tConnector.handleButtonProcessCancel();

			}

		});
		m_tAboutButton = createButton("button.about", "status", new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent pa_tEvent) {

				m_tConnector.handleButtonAbout();

			}

		});
		m_tExitButton = createButton("button.exit", "status", new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent pa_tEvent) {

				m_tConnector.handleButtonExit();

			}

		});

		lc_tStatusTexts.add(m_tMessageLabel);
		lc_tStatusTexts.add(m_tTotalProgress);
		lc_tStatusTexts.add(m_tMonitoringLabel);
		lc_tStatusTexts.add(m_tCurrentProgress);
		lc_tStatusButtons.add(m_tCancelButton);
		lc_tStatusButtons.add(m_tAboutButton);
		lc_tStatusButtons.add(m_tExitButton);
		lc_tStatusPanel.add(lc_tStatusTexts, BorderLayout.CENTER);
		lc_tStatusPanel.add(lc_tStatusButtons, BorderLayout.EAST);

		lc_tLowerPanel.add(lc_tOptionsPanel, BorderLayout.NORTH);
		lc_tLowerPanel.add(lc_tLaunchPanel, BorderLayout.CENTER);
		lc_tLowerPanel.add(lc_tStatusPanel, BorderLayout.SOUTH);

		((JComponent) getContentPane()).setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		getContentPane().add(lc_tSidesPanel, BorderLayout.CENTER);
		getContentPane().add(lc_tLowerPanel, BorderLayout.SOUTH);

		// Sets the content size rather than the frame size; pack then adds the frame decorations
		// around it.
		getContentPane().setPreferredSize(new Dimension(1270, 770));
		pack();
		// Sets the first enabling: nothing is scanned and there is no path or binary. So among the
		// buttons only select, choose, restore, about and exit are enabled, along with the lists,
		// tables, option boxes and editable fields.
		updateUIElements();

	}

	private String text(final String pa_sKey) {

		return m_tMessages.getString(pa_sKey);

	}

	/**
	 * A button named by its side and key, with its text from the key.
	 */
	private JButton createButton(final String pa_sKey, final String pa_sSide, final ActionListener pa_tListener) {

		JButton lc_tButton = new JButton(text(pa_sKey));

		lc_tButton.setName(pa_sSide + "." + pa_sKey);
		lc_tButton.addActionListener(pa_tListener);

		return lc_tButton;

	}

	private JButton createButton(final String pa_sKey, final String pa_sSide, final Runnable pa_tHandler) {

		return createButton(pa_sKey, pa_sSide, new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent pa_tEvent) {

				pa_tHandler.run();

			}

		});

	}

	private JTextField createTextField(final boolean pa_bEditable) {

		JTextField lc_tField = new JTextField(new RenvoTraTextDocument(), "", 12);

		lc_tField.setEditable(pa_bEditable);

		return lc_tField;

	}

	/**
	 * Runs a change of the window on the event thread, waiting for it. A caller that holds the
	 * connector's lock (the directory sniffer's notifications) must not wait, since the event
	 * thread may be waiting for that lock: its change is queued.
	 */
	private void runOnEventThread(final Runnable pa_tChange) {

		// Runs directly on the event thread, since invokeAndWait called from it throws an Error.
		if (true == SwingUtilities.isEventDispatchThread())
			pa_tChange.run();
		else if (true == Thread.holdsLock(m_tConnector))
			SwingUtilities.invokeLater(pa_tChange);
		else
			try {

				SwingUtilities.invokeAndWait(pa_tChange);

			} catch (InterruptedException lc_tException) {

				// a cancelled worker: the change still runs

			} catch (InvocationTargetException lc_tException) {

				// An exception thrown by the change reaches the calling thread wrapped in a
				// RuntimeException.
				throw new RuntimeException(lc_tException.getCause());

			}

	}

	private List<String> getNames(final List<RenvoTraPlayer> pa_tPlayers) {

		// Never returns null; a null list gives an empty list and null entries are skipped, so
		// callers can use contains and remove on the result.
		ArrayList<String> lc_tNames = new ArrayList<String>();

		if (null != pa_tPlayers)
			for (RenvoTraPlayer lc_tPlayer : pa_tPlayers)
				if (null != lc_tPlayer)
					lc_tNames.add(lc_tPlayer.getName());

		return lc_tNames;

	}

	/**
	 * Locked, every control that starts work is disabled; a short lock leaves cancel disabled.
	 */
	public void setUILockMode(final boolean pa_bLock, final boolean pa_bShortLock) {

		m_bLocked = pa_bLock;
		// A short lock counts only while locked, so unlocking also clears it. The table's
		// selection listener reads these flags and holds back the program's handler during a long
		// lock.
		m_bShortLock = pa_bLock && pa_bShortLock;
		updateUIElements();

	}

	/**
	 * Enables each control by the state: directories set and scanned, selections, a screenshot, a
	 * launch binary, and the game not running.
	 */
	public void updateUIElements() {

		runOnEventThread(new Runnable() {

			@Override
			public void run() {

				// Example: a launched game without a lock makes idle false, so every work control
				// is off but cancel is on. A long lock turns cancel on and about off. A short lock
				// with no game running turns both off.
				boolean lc_bGameRunning = m_bLaunched || m_bOnSkyrim;
				boolean lc_bIdle = false == m_bLocked && false == lc_bGameRunning;
				// A binary counts as set whenever its field is non-empty; the file itself is not
				// checked.
				boolean lc_bBinary = 0 < m_tLaunchBinaryField.getText().length();
				boolean lc_bBothScanned = m_tActive.m_bScanned && m_tBackup.m_bScanned;

				m_tActive.updateControls(lc_bIdle, lc_bBothScanned, lc_bBinary);
				m_tBackup.updateControls(lc_bIdle, lc_bBothScanned, lc_bBinary);

				for (JComboBox lc_tModeBox : m_tModeBoxes)
					lc_tModeBox.setEnabled(lc_bIdle);

				m_tPrefixField.setEnabled(lc_bIdle);
				m_tLaunchOptionsField.setEnabled(lc_bIdle);
				m_tChooseBinaryButton.setEnabled(lc_bIdle);
				m_tRestoreBinaryButton.setEnabled(lc_bIdle);
				m_tLaunchButton.setEnabled(lc_bIdle && lc_bBinary);
				m_tCancelButton.setEnabled((m_bLocked && false == m_bShortLock) || lc_bGameRunning);
				// The exit button is not touched here, so it stays enabled in every state.
				m_tAboutButton.setEnabled(false == m_bLocked);

			}

		});

	}

	public void setActiveScanned(final boolean pa_bScanned) {

		m_tActive.setScanned(pa_bScanned);

	}

	public void setBackupScanned(final boolean pa_bScanned) {

		m_tBackup.setScanned(pa_bScanned);

	}

	public void setLaunched(final boolean pa_bLaunched) {

		// The flag is set before updateUIElements runs or queues the update, and being volatile it
		// is seen there.
		m_bLaunched = pa_bLaunched;
		updateUIElements();

	}

	public void setOnSkyrim(final boolean pa_bOnSkyrim) {

		// Set at once so the following updateUIElements sees it. The label text is picked from the
		// argument rather than the field.
		m_bOnSkyrim = pa_bOnSkyrim;

		runOnEventThread(new Runnable() {

			@Override
			public void run() {

				m_tMonitoringLabel.setText(m_tMonitoringDisplays[pa_bOnSkyrim ? 1 : 0]);

			}

		});
		updateUIElements();

	}

	public void setMessage(final String pa_sMessage) {

		runOnEventThread(new Runnable() {

			@Override
			public void run() {

				m_tMessageLabel.setText(pa_sMessage);

			}

		});

	}

	public void initTotalProgress(final int pa_iMaximum) {

		runOnEventThread(new Runnable() {

			@Override
			public void run() {

				m_tTotalProgress.setMaximum(pa_iMaximum);
				m_tTotalProgress.setValue(0);

			}

		});

	}

	public void setTotalProgress(final int pa_iValue) {

		runOnEventThread(new Runnable() {

			@Override
			public void run() {

				m_tTotalProgress.setValue(pa_iValue);

			}

		});

	}

	public void initCurrentProgress(final int pa_iMaximum) {

		runOnEventThread(new Runnable() {

			@Override
			public void run() {

				m_tCurrentProgress.setMaximum(pa_iMaximum);
				m_tCurrentProgress.setValue(0);

			}

		});

	}

	public void setCurrentProgress(final int pa_iValue) {

		runOnEventThread(new Runnable() {

			@Override
			public void run() {

				m_tCurrentProgress.setValue(pa_iValue);

			}

		});

	}

	/**
	 * The file being read or copied; null clears it.
	 */
	public void setStringCurrentProgress(final String pa_sText) {

		runOnEventThread(new Runnable() {

			@Override
			public void run() {

				m_tCurrentProgress.setString(null != pa_sText ? pa_sText : "");

			}

		});

	}

	public void resetProgress() {

		runOnEventThread(new Runnable() {

			@Override
			public void run() {

				// The maxima are left as they were; the init methods set them again.
				m_tTotalProgress.setValue(0);
				m_tCurrentProgress.setValue(0);
				m_tCurrentProgress.setString("");

			}

		});

	}

	public void setActivePath(final String pa_sPath) {

		m_tActive.setPath(pa_sPath);

	}

	public String getActivePath() {

		return m_tActive.getPath();

	}

	public void setBackupPath(final String pa_sPath) {

		m_tBackup.setPath(pa_sPath);

	}

	public String getBackupPath() {

		return m_tBackup.getPath();

	}

	public boolean hasEqualDirectories() {

		// Compares the path texts exactly, so the same directory written differently counts as
		// different. With no active path the result is false.
		return null != getActivePath() && getActivePath().equals(getBackupPath());

	}

	/**
	 * pa_bMode true picks the active side and false the backup side, here and in each method below
	 * that takes it.
	 */
	public void initPlayerList(final RenvoTraPlayerManager pa_tManager, final boolean pa_bMode) {

		((true == pa_bMode) ? m_tActive : m_tBackup).initPlayerList(pa_tManager);

	}

	public void storePlayerSelection(final boolean pa_bMode) {

		((true == pa_bMode) ? m_tActive : m_tBackup).storePlayerSelection();

	}

	public void reselectPlayers(final List<RenvoTraPlayer> pa_tPlayers, final boolean pa_bMode) {

		((true == pa_bMode) ? m_tActive : m_tBackup).reselectPlayers(pa_tPlayers);

	}

	public void selectActivePlayer(final RenvoTraPlayer pa_tPlayer) {

		// Selects one player by name. A null player gives a list holding one null, which getNames
		// skips, so nothing ends up selected.
		m_tActive.reselectPlayers(Arrays.asList(pa_tPlayer));

	}

	public void clearActivePlayerList() {

		m_tActive.clearPlayerList();

	}

	public void clearBackupPlayerList() {

		m_tBackup.clearPlayerList();

	}

	public void addActivePlayer(final RenvoTraPlayer pa_tPlayer) {

		m_tActive.addPlayer(pa_tPlayer);

	}

	public void addBackupPlayer(final RenvoTraPlayer pa_tPlayer) {

		m_tBackup.addPlayer(pa_tPlayer);

	}

	public void removeActivePlayer(final RenvoTraPlayer pa_tPlayer, final boolean pa_bReselect,
			final boolean pa_bNoSelection) {

		m_tActive.removePlayer(pa_tPlayer, pa_bReselect, pa_bNoSelection);

	}

	public void removeBackupPlayer(final RenvoTraPlayer pa_tPlayer, final boolean pa_bReselect,
			final boolean pa_bNoSelection) {

		m_tBackup.removePlayer(pa_tPlayer, pa_bReselect, pa_bNoSelection);

	}

	public List<RenvoTraPlayer> getActivePlayers() {

		return m_tActive.getPlayers();

	}

	public List<RenvoTraPlayer> getBackupPlayers() {

		return m_tBackup.getPlayers();

	}

	public List<RenvoTraPlayer> getSelectedActivePlayers() {

		return m_tActive.getSelectedPlayers();

	}

	public List<RenvoTraPlayer> getSelectedBackupPlayers() {

		return m_tBackup.getSelectedPlayers();

	}

	public RenvoTraPlayer getFirstSelectedActivePlayer() {

		return m_tActive.getFirstSelectedPlayer();

	}

	public RenvoTraPlayer getFirstSelectedBackupPlayer() {

		return m_tBackup.getFirstSelectedPlayer();

	}

	public boolean hasListMultiSelectionActivePlayers() {

		return m_tActive.hasMultiSelectionPlayers();

	}

	public boolean hasListMultiSelectionBackupPlayers() {

		return m_tBackup.hasMultiSelectionPlayers();

	}

	public boolean hasOneActivePlayer() {

		// Counts the players shown in the list, not those in a manager.
		return 1 == m_tActive.m_tPlayerModel.getSize();

	}

	public void initSaveGameList(final RenvoTraSaveGame[] pa_tSaveGames, final boolean pa_bMode,
			final boolean pa_bRestoreSelection) {

		((true == pa_bMode) ? m_tActive : m_tBackup).initSaveGameList(pa_tSaveGames, pa_bRestoreSelection);

	}

	public void clearActiveSaveGameTable() {

		m_tActive.clearSaveGameTable();

	}

	public void clearBackupSaveGameTable() {

		m_tBackup.clearSaveGameTable();

	}

	public void addActiveSaveGame(final RenvoTraSaveGame pa_tSaveGame, final boolean pa_bSelect) {

		m_tActive.addSaveGame(pa_tSaveGame, pa_bSelect);

	}

	public void addBackupSaveGame(final RenvoTraSaveGame pa_tSaveGame, final boolean pa_bSelect) {

		m_tBackup.addSaveGame(pa_tSaveGame, pa_bSelect);

	}

	public void removeActiveSaveGame(final RenvoTraSaveGame pa_tSaveGame, final boolean pa_bReselect) {

		m_tActive.removeSaveGame(pa_tSaveGame, pa_bReselect);

	}

	public void removeBackupSaveGame(final RenvoTraSaveGame pa_tSaveGame, final boolean pa_bReselect) {

		m_tBackup.removeSaveGame(pa_tSaveGame, pa_bReselect);

	}

	public List<RenvoTraSaveGame> getSelectedActiveSaveGames() {

		return m_tActive.getSelectedSaveGames();

	}

	public List<RenvoTraSaveGame> getSelectedBackupSaveGames() {

		return m_tBackup.getSelectedSaveGames();

	}

	public RenvoTraSaveGame getFirstSelectedActiveSaveGame() {

		return m_tActive.getFirstSelectedSaveGame();

	}

	public RenvoTraSaveGame getFirstSelectedBackupSaveGame() {

		return m_tBackup.getFirstSelectedSaveGame();

	}

	public boolean hasListMultiSelectionActiveSaveGames() {

		return m_tActive.hasMultiSelectionSaveGames();

	}

	public boolean hasListMultiSelectionBackupSaveGames() {

		return m_tBackup.hasMultiSelectionSaveGames();

	}

	/**
	 * True when the whole active side holds exactly one save game.
	 */
	public boolean hasOneActiveSaveGame() {

		// Sums the save games held by the listed players rather than counting table rows. With no
		// players getActivePlayers gives null and the count stays 0.
		int lc_iAmount = 0;
		List<RenvoTraPlayer> lc_tPlayers = getActivePlayers();

		if (null != lc_tPlayers)
			for (RenvoTraPlayer lc_tPlayer : lc_tPlayers)
				lc_iAmount += lc_tPlayer.getSaveGameAmount();

		return 1 == lc_iAmount;

	}

	public void storeSaveGameSelection(final boolean pa_bMode) {

		((true == pa_bMode) ? m_tActive : m_tBackup).storeSaveGameSelection();

	}

	public void restoreSaveGameSelection(final boolean pa_bMode, final boolean pa_bScroll) {

		((true == pa_bMode) ? m_tActive : m_tBackup).restoreSaveGameSelection(pa_bScroll);

	}

	public void removeSaveGameSelections(final boolean pa_bMode) {

		((true == pa_bMode) ? m_tActive : m_tBackup).removeSaveGameSelections();

	}

	public void ensureSaveGameSelectionIsVisible(final boolean pa_bMode) {

		((true == pa_bMode) ? m_tActive : m_tBackup).ensureSaveGameSelectionIsVisible();

	}

	public void setActiveSaveGameScreenshot(final BufferedImage pa_tImage) {

		m_tActive.setScreenshot(pa_tImage);

	}

	public void setBackupSaveGameScreenshot(final BufferedImage pa_tImage) {

		m_tBackup.setScreenshot(pa_tImage);

	}

	public BufferedImage getActiveSaveGameScreenshot() {

		return m_tActive.m_tScreenshotPanel.getBufferedImage();

	}

	public BufferedImage getBackupSaveGameScreenshot() {

		return m_tBackup.m_tScreenshotPanel.getBufferedImage();

	}

	public void setActivePlayerRace(final String pa_sRace) {

		m_tActive.setRace(pa_sRace);

	}

	public void setBackupPlayerRace(final String pa_sRace) {

		m_tBackup.setRace(pa_sRace);

	}

	public void setAmountActive(final RenvoTraPlayerManager pa_tManager, final int pa_iSelected) {

		m_tActive.setAmount(pa_tManager, pa_iSelected);

	}

	public void setAmountBackup(final RenvoTraPlayerManager pa_tManager, final int pa_iSelected) {

		m_tBackup.setAmount(pa_tManager, pa_iSelected);

	}

	public void resetAmountActive() {

		m_tActive.resetAmount();

	}

	public void resetAmountBackup() {

		m_tBackup.resetAmount();

	}

	/**
	 * The modes are the indices of the combo boxes: work, confirmation, overwrite, minimize,
	 * image, init, autosave and quicksave.
	 */
	private void setMode(final int pa_iBox, final int pa_iMode) {

		runOnEventThread(new Runnable() {

			@Override
			public void run() {

				// setSelectedIndex fires the box's action listeners, so setting the image mode
				// this way also runs the image mode listener. An index outside the options throws
				// IllegalArgumentException, which reaches a waiting caller wrapped by
				// runOnEventThread.
				m_tModeBoxes[pa_iBox].setSelectedIndex(pa_iMode);

			}

		});

	}

	public void setFileMode(final int pa_iMode) {

		setMode(0, pa_iMode);

	}

	public int getFileMode() {

		return m_tModeBoxes[0].getSelectedIndex();

	}

	public void setConfirmationMode(final int pa_iMode) {

		setMode(1, pa_iMode);

	}

	public int getConfirmationMode() {

		return m_tModeBoxes[1].getSelectedIndex();

	}

	public void setOverwriteMode(final int pa_iMode) {

		setMode(2, pa_iMode);

	}

	public int getOverwriteMode() {

		return m_tModeBoxes[2].getSelectedIndex();

	}

	public void setMinimizeMode(final int pa_iMode) {

		setMode(3, pa_iMode);

	}

	public int getMinimizeMode() {

		return m_tModeBoxes[3].getSelectedIndex();

	}

	public void setImageMode(final int pa_iMode) {

		setMode(4, pa_iMode);

	}

	public int getImageMode() {

		return m_tModeBoxes[4].getSelectedIndex();

	}

	public void setInitMode(final int pa_iMode) {

		setMode(5, pa_iMode);

	}

	public int getInitMode() {

		return m_tModeBoxes[5].getSelectedIndex();

	}

	public void setAutoSaveMode(final int pa_iMode) {

		setMode(6, pa_iMode);

	}

	public int getAutoSaveMode() {

		return m_tModeBoxes[6].getSelectedIndex();

	}

	public void setQuickSaveMode(final int pa_iMode) {

		setMode(7, pa_iMode);

	}

	public int getQuickSaveMode() {

		return m_tModeBoxes[7].getSelectedIndex();

	}

	public void setPrefix(final String pa_sPrefix) {

		runOnEventThread(new Runnable() {

			@Override
			public void run() {

				m_tPrefixField.setText(null != pa_sPrefix ? pa_sPrefix : "");

			}

		});

	}

	public String getPrefix() {

		return m_tPrefixField.getText();

	}

	public void setLaunchOptions(final String pa_sOptions) {

		runOnEventThread(new Runnable() {

			@Override
			public void run() {

				m_tLaunchOptionsField.setText(null != pa_sOptions ? pa_sOptions : "");

			}

		});

	}

	public String getLaunchOptions() {

		return m_tLaunchOptionsField.getText();

	}

	public void setLaunchBinary(final String pa_sBinary) {

		runOnEventThread(new Runnable() {

			@Override
			public void run() {

				m_tLaunchBinaryField.setText(null != pa_sBinary ? pa_sBinary : "");
				// Already on the event thread here, so the nested updateUIElements runs at once
				// and sees the new binary for the launch buttons.
				updateUIElements();

			}

		});

	}

	public String getHeaderArrangement(final boolean pa_bMode) {

		return ((true == pa_bMode) ? m_tActive : m_tBackup).getHeaderArrangement();

	}

	public String getSortOrder(final boolean pa_bMode) {

		// An unsorted table gives the empty string, which restoreSortOrder turns back into no sort
		// keys.
		return ((true == pa_bMode) ? m_tActive : m_tBackup).getSortOrder();

	}

}

