package renvotra;

/**
 * 
 * These methods are called by the main program window to hand the user's
 * actions on to the program logic
 *
 */
public interface RenvoTraGuiConnector
{
    /**
     * Exit button: end the program.
     */
    public void handleButtonExit();

    /**
     * Cancel button: interrupt any running work.
     */
    public void handleButtonProcessCancel();

    /**
     * About button: show the about dialog.
     */
    public void handleButtonAbout();

    /**
     * Select button of the active save game directory.
     */
    public void handleButtonSelectActivePath();

    /**
     * Select button of the backup save game directory.
     */
    public void handleButtonSelectBackupPath();

    /**
     * Finished selection change of the active player list.
     */
    public void handleListSelectionActivePlayers();

    /**
     * Finished selection change of the backup player list.
     */
    public void handleListSelectionBackupPlayers();

    /**
     * Finished selection change of the active save game table.
     */
    public void handleListSelectionActiveSaveGames();

    /**
     * Finished selection change of the backup save game table.
     */
    public void handleListSelectionBackupSaveGames();

    /**
     * Rescan button of the active save game directory.
     * 
     * @param pa_sMessage Scan message, null for the default one
     * @param pa_bShowMessage Show the scan message
     */
    public void handleButtonSelectActiveRescan( String pa_sMessage, boolean pa_bShowMessage );

    /**
     * Rescan button of the backup save game directory.
     */
    public void handleButtonSelectBackupRescan();

    /**
     * Clipboard button of the active screenshot.
     */
    public void handleButtonActiveClipboard();

    /**
     * Clipboard button of the backup screenshot.
     */
    public void handleButtonBackupClipboard();

    /**
     * Delete the selected active players.
     */
    public void handleButtonActiveDeletePlayer();

    /**
     * Delete the selected backup players.
     */
    public void handleButtonBackupDeletePlayer();

    /**
     * Delete all active players.
     */
    public void handleButtonActiveClearPlayers();

    /**
     * Delete all backup players.
     */
    public void handleButtonBackupClearPlayers();

    /**
     * Delete the selected active save games.
     */
    public void handleButtonActiveDeleteSaveGame();

    /**
     * Delete the selected backup save games.
     */
    public void handleButtonBackupDeleteSaveGame();

    /**
     * Back up the selected active save games.
     */
    public void handleButtonActiveBackupSaveGame();

    /**
     * Restore the selected backup save games.
     */
    public void handleButtonBackupSaveGameRestore();

    /**
     * Back up the selected active players.
     */
    public void handleButtonActiveBackupPlayer();

    /**
     * Restore the selected backup players.
     */
    public void handleButtonBackupPlayerRestore();

    /**
     * Launch the game with only the selected backup player in place.
     */
    public void handleButtonBackupLaunchPlayer();

    /**
     * Launch the game with only the selected active player in place.
     */
    public void handleButtonActiveLaunchPlayer();

    /**
     * Choose button of the launch binary.
     */
    public void handleButtonChooseBinary();

    /**
     * Restore button of the launch binary.
     */
    public void handleButtonRestoreLaunchPath();

    /**
     * Launch button: launch the game as it is.
     */
    public void handleButtonLaunchSolo();

    /**
     * Change of the screenshot mode.
     */
    public void handleComboBoxImageMode();

    /**
     * Launch the game with only the selected active save game in place.
     */
    public void handleButtonActiveLaunchSaveGame();

    /**
     * Launch the game with only the selected backup save game in place.
     */
    public void handleButtonBackupLaunchSaveGame();
} // interface RenvoTraGuiConnector
