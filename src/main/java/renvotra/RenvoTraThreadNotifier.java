package renvotra;

/**
 * 
 * These methods are needed to communicate the changes in system state to the 
 * main program window
 *
 */
public interface RenvoTraThreadNotifier
{
    /**
     * Notify skyrim termination to main program window.
     * 
     * @param pa_iSkyrimExitCode Exit code of skyrim
     */
    public void notifySkyrimTerminated( final int pa_iSkyrimExitCode );

    /**
     * Notify skyrim savegame modification to main program window.
     *
     * @param ac_sFileName Name of the affected file
     */
    public void notifySkyrimSavegameModified( String ac_sFileName );


    /**
     * Notify skyrim savegame deletion to main program window.
     *
     * @param ac_sFileName Name of the affected file
     */
    public void notifySkyrimSavegameDeleted( String ac_sFileName );
} // interface RenvoTraThreadNotifier
