package renvotra;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Watches the save game folder while the game runs. It looks at the folder every half second and
 * reports a save that appeared or changed once its size and last-modified time stayed the same
 * between two looks, and a save that disappeared. What is there when it starts is not reported.
 * On request, each new or changed autosave or quicksave is copied into a regular save named with
 * the prefix, for example "Save 1 - Autosave1.ess".
 */
public class RenvoTraDirectorySnifferThread
extends
Thread
{
    //
    // instance variables
    //
    private RenvoTraThreadNotifier m_tNotifier = null;
    private RenvoTraSaveFileFilter m_tFileFilter = null;
    private File m_tDirectory = null;
    private String m_sPrefix = null;
    private boolean m_bCopyAutoSaves = false;
    private boolean m_bCopyQuickSaves = false;
    /**
     * Set by terminate, possibly from another thread and before the thread has started.
     */
    private volatile boolean m_bTerminated = false;
    /**
     * Milliseconds between looks. A new save is reported no sooner than one interval after it is
     * first seen.
     */
    private long m_lPollInterval = 500;
    /**
     * Size and time of each save as last reported, or as found at the start.
     */
    private Map< String, String > m_tKnownFiles = null;
    /**
     * Size and time of each new or changed save as seen at the previous look.
     */
    private Map< String, String > m_tPendingFiles = null;
    

    //
    //
    // constructors
    //
    //
    // constructor
    public RenvoTraDirectorySnifferThread
    (
            RenvoTraThreadNotifier pa_tNotifier
            , String pa_sPrefix
            , String pa_sDirectory
            , boolean pa_bCopyAutoSaves
            , boolean pa_bCopyQuickSaves
    )
    {
        super();
        
        this.m_tNotifier = pa_tNotifier;
        this.m_sPrefix = pa_sPrefix;
        // A null directory makes every listing fail, so run then only sleeps until terminated.
        this.m_tDirectory = ( null != pa_sDirectory ) ? new File( pa_sDirectory ) : null;
        this.m_bCopyAutoSaves = pa_bCopyAutoSaves;
        this.m_bCopyQuickSaves = pa_bCopyQuickSaves;
        this.m_tFileFilter = new RenvoTraSaveFileFilter();
        // TreeMaps keep the names sorted, so deletions and changes within one look are reported in
        // file-name order.
        this.m_tKnownFiles = new TreeMap< String, String >();
        this.m_tPendingFiles = new TreeMap< String, String >();
        this.m_bTerminated = false;
    } /* constructor */
    
    
    //
    // exposed methods
    //
    //
    // terminate
    public final void terminate
    (
    )
    {
        // The loop in run sees the flag after its current sleep at the latest.
        this.m_bTerminated = true;
    } /* terminate */
    
    
    //
    // run
    @Override
    public final void run
    (
    )
    {
        Map< String, String > lc_tFiles = null;
        
        //
        // remember what is there at the start
        if
        (
                ( false == this.m_bTerminated )
                &&
                ( null != ( lc_tFiles = this.listSaveFiles() ) )
        )
        {
            // Taking these stamps as known means a save left unchanged is never pending and never
            // reported.
            this.m_tKnownFiles.putAll( lc_tFiles );
        } /* end if */
        
        //
        // look at the folder until terminated
        while
        (
                ( false == this.m_bTerminated )
        )
        {
            // Sleeping first puts the first comparison one interval after the starting listing.
            this.goToSleep( this.m_lPollInterval );
            
            // A folder that cannot be listed is skipped, so it does not look like all saves were
            // deleted.
            if
            (
                    ( false == this.m_bTerminated )
                    &&
                    ( null != ( lc_tFiles = this.listSaveFiles() ) )
            )
            {
                this.compareSaveFiles( lc_tFiles );
            } /* end if */
        } /* end while */
    } /* run */


    //
    // auxiliary methods
    //
    //
    // listSaveFiles
    private Map< String, String > listSaveFiles
    (
    )
    {
        // Maps each save's file name to its size and last-modified time, for example
        // "Save 1 - Whiterun.ess" to "1024/1700000000000". Returns null if the folder cannot be
        // listed.
        Map< String, String > lc_tResult = null;
        File[] lc_tFiles = null;
        
        // listFiles gives null when the path is not a folder or cannot be read; that becomes a
        // null result, not an empty map.
        if
        (
                ( null != this.m_tDirectory )
                &&
                ( null != ( lc_tFiles = this.m_tDirectory.listFiles( this.m_tFileFilter ) ) )
        )
        {
            lc_tResult = new TreeMap< String, String >();
            
            for( File lc_tFile : lc_tFiles )
            {
                // Size and time together make the stamp, so a rewrite that keeps the size still
                // counts as a change when its time moves.
                lc_tResult.put( lc_tFile.getName(), ( lc_tFile.length() + "/" + lc_tFile.lastModified() ) );
            } /* end for */
        } /* end if */
        
        return lc_tResult;
    } /* listSaveFiles */
    
    
    //
    // compareSaveFiles
    private void compareSaveFiles
    (
            Map< String, String > pa_tFiles
    )
    {
        // A new or changed save is reported when it looks the same as at the previous look. Its
        // copy, if any, is made right after and shows up as a new save at the next look.
        List< String > lc_tDeletedFiles = new ArrayList< String >();
        String lc_sStamp = null;
        
        //
        // report the deleted saves
        for( String lc_sName : this.m_tKnownFiles.keySet() )
        {
            if
            (
                    ( false == pa_tFiles.containsKey( lc_sName ) )
            )
            {
                lc_tDeletedFiles.add( lc_sName );
            } /* end if */
        } /* end for */
        
        // Deletions are collected first and removed here, since removing keys while iterating the
        // key set would throw ConcurrentModificationException.
        for( String lc_sName : lc_tDeletedFiles )
        {
            this.m_tKnownFiles.remove( lc_sName );
            this.notifyDeleted( lc_sName );
        } /* end for */
        
        // A new save that vanished before it was reported is forgotten silently.
        this.m_tPendingFiles.keySet().retainAll( pa_tFiles.keySet() );
        
        //
        // report the new and changed saves whose writing has finished
        for( Map.Entry< String, String > lc_tEntry : pa_tFiles.entrySet() )
        {
            // For example, with looks every 0.5 s: seen at 0.5 s with stamp A, at 1.0 s with B
            // (still written), at 1.5 s again with B, it is reported at 1.5 s.
            lc_sStamp = lc_tEntry.getValue();
            
            // get gives null for an unknown name, which never equals a stamp.
            if
            (
                    ( true == lc_sStamp.equals( this.m_tKnownFiles.get( lc_tEntry.getKey() ) ) )
            )
            {
                // unchanged since it was last reported
                this.m_tPendingFiles.remove( lc_tEntry.getKey() );
            } /* end if */
            else if
            (
                    ( true == lc_sStamp.equals( this.m_tPendingFiles.get( lc_tEntry.getKey() ) ) )
            )
            {
                // The save is marked known before the copy is made, so a failing copy still leaves
                // it reported once only.
                this.m_tPendingFiles.remove( lc_tEntry.getKey() );
                this.m_tKnownFiles.put( lc_tEntry.getKey(), lc_sStamp );
                this.notifyModified( lc_tEntry.getKey() );
                // The copy gets a name of its own, so it is seen as a further new save at a later
                // look.
                this.copySaveFile( lc_tEntry.getKey() );
            } /* end else if */
            else
            {
                // still being written, or seen for the first time
                this.m_tPendingFiles.put( lc_tEntry.getKey(), lc_sStamp );
            } /* end else */
        } /* end for */
    } /* compareSaveFiles */
    
    
    //
    // copySaveFile
    private void copySaveFile
    (
            String pa_sName
    )
    {
        // Autosaves and quicksaves are recognised by the start of their file name in any case.
        // The copy gets the lowest number from 1 that gives a new name, for example
        // "Save 2 - Autosave1.ess" when "Save 1 - Autosave1.ess" exists, and keeps the
        // last-modified time.
        String lc_sLowerName = pa_sName.toLowerCase();
        File lc_tSource = new File( this.m_tDirectory, pa_sName );
        File lc_tTarget = null;
        int lc_iNumber = 1;
        
        // Without a prefix nothing is copied, whatever the autosave and quicksave options say.
        if
        (
                ( null != this.m_sPrefix )
                &&
                (
                        ( ( true == this.m_bCopyAutoSaves ) && ( true == lc_sLowerName.startsWith( "autosave" ) ) )
                        ||
                        ( ( true == this.m_bCopyQuickSaves ) && ( true == lc_sLowerName.startsWith( "quicksave" ) ) )
                )
        )
        {
            //
            // find a new name
            while
            (
                    ( true == ( lc_tTarget = new File( this.m_tDirectory, ( this.m_sPrefix + " " + lc_iNumber + " - " + pa_sName ) ) ).exists() )
            )
            {
                lc_iNumber++;
            } /* end while */
            
            //
            // copy it
            try
            {
                // Without REPLACE_EXISTING the copy fails rather than overwrite a file that
                // appeared meanwhile.
                Files.copy( lc_tSource.toPath(), lc_tTarget.toPath(), StandardCopyOption.COPY_ATTRIBUTES );
                // The time is set again after the copy, so the copy keeps the source's
                // last-modified time even where COPY_ATTRIBUTES does not carry it.
                lc_tTarget.setLastModified( lc_tSource.lastModified() );
            } /* end try */
            catch( IOException lc_tException )
            {
                // ignore this - the save itself has been reported
            } /* end catch */
        } /* end if */
    } /* copySaveFile */
    
    
    //
    // notifyModified
    private void notifyModified
    (
            String pa_sName
    )
    {
        // Without a notifier the sniffer still tracks and copies saves; only the reports are left
        // out.
        if
        (
                ( null != this.m_tNotifier )
        )
        {
            this.m_tNotifier.notifySkyrimSavegameModified( pa_sName );
        } /* end if */
    } /* notifyModified */
    
    
    //
    // notifyDeleted
    private void notifyDeleted
    (
            String pa_sName
    )
    {
        // Deletions are reported whether the save was known from the start or became known later.
        if
        (
                ( null != this.m_tNotifier )
        )
        {
            this.m_tNotifier.notifySkyrimSavegameDeleted( pa_sName );
        } /* end if */
    } /* notifyDeleted */
    
    
    //
    // goToSleep
    private void goToSleep
    (
            long pa_lTime
    )
    {
        // An interrupt only ends the sleep early; the caller checks the flag again.
        try
        {
            sleep( pa_lTime );
        } /* end try */
        catch( InterruptedException lc_tException )
        {
        } /* end catch */
    } /* goToSleep */
    
} /* class RenvoTraDirectorySnifferThread */
