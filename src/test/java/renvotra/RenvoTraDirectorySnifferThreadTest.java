/*
 * Drives the save-folder watcher thread against a temporary folder. A notifier stores what the
 * thread reports as event strings, in arrival order. Each test starts the thread with the copy
 * options it needs, changes files, then polls the recorded events for up to five seconds. The
 * After method ends the thread so no watcher outlives its test. To show that nothing else was
 * reported, tests write a marker save and wait for it. The cases cover new, changed, deleted and
 * pre-existing saves, copies of autosaves and quicksaves, and prompt termination.
 */
package renvotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RenvoTraDirectorySnifferThreadTest
{
    /**
     * Upper bound in milliseconds for each event wait and for the join at teardown.
     */
    private static final long TIMEOUT = 5000;
    /**
     * A fixed modification time in epoch milliseconds. The autosave test sets it to check that a
     * copy keeps the source's time, and the change test sets it so a rewrite has a time different
     * from its own write.
     */
    private static final long FILE_TIME = 1500000000000L;

    @Rule
    public TemporaryFolder m_tFolder = new TemporaryFolder();

    private final RecordingNotifier m_tNotifier = new RecordingNotifier();
    private RenvoTraDirectorySnifferThread m_tSniffer = null;

    /** Records the reports, "modified:NAME" or "deleted:NAME", in order. */
    private static class RecordingNotifier
    implements
    RenvoTraThreadNotifier
    {
        /**
         * The watcher thread adds entries while the test thread reads them. The reads in count and
         * events iterate, so they also lock the list, as synchronizedList requires for iteration.
         */
        final List< String > m_tEvents = Collections.synchronizedList( new ArrayList< String >() );

        @Override
        public void notifySkyrimTerminated( final int pa_iSkyrimExitCode )
        {
            m_tEvents.add( "terminated:" + pa_iSkyrimExitCode );
        }

        @Override
        public void notifySkyrimSavegameModified( String pa_sFileName )
        {
            m_tEvents.add( "modified:" + pa_sFileName );
        }

        @Override
        public void notifySkyrimSavegameDeleted( String pa_sFileName )
        {
            m_tEvents.add( "deleted:" + pa_sFileName );
        }

        /**
         * Counts exact matches such as "modified:Autosave1.ess"; the lock keeps the count
         * consistent while the watcher appends.
         */
        int count( String pa_sEvent )
        {
            synchronized( m_tEvents )
            {
                return Collections.frequency( m_tEvents, pa_sEvent );
            }
        }

        /**
         * Returns a copy, so callers can print or compare it without holding the lock.
         */
        List< String > events()
        {
            synchronized( m_tEvents )
            {
                return new ArrayList< String >( m_tEvents );
            }
        }
    }

    @After
    public void stopSniffer() throws InterruptedException
    {
        // Guards against a test that fails before it starts a thread.
        if( null != m_tSniffer )
        {
            m_tSniffer.terminate();
            // A bounded join: a thread that ignores terminate holds up the suite for at most
            // TIMEOUT.
            m_tSniffer.join( TIMEOUT );
        }
    }

    private void startSniffer( boolean pa_bCopyAutoSaves, boolean pa_bCopyQuickSaves ) throws InterruptedException
    {
        // "Save" is the prefix used to name copies. The two flags choose whether autosaves and
        // quicksaves are copied as numbered saves; for example, Autosave1.ess gets a copy named
        // "Save 1 - Autosave1.ess".
        m_tSniffer = new RenvoTraDirectorySnifferThread( m_tNotifier, "Save", m_tFolder.getRoot().getPath(),
                pa_bCopyAutoSaves, pa_bCopyQuickSaves );
        m_tSniffer.start();
        // let it take its first look before the test changes the folder
        Thread.sleep( 300 );
    }

    private File writeSave( String pa_sName, String pa_sContent ) throws IOException
    {
        File lc_tFile = new File( m_tFolder.getRoot(), pa_sName );
        // Files.write replaces an existing file's contents, so tests can rewrite the same name to
        // cause a change.
        Files.write( lc_tFile.toPath(), pa_sContent.getBytes( "UTF-8" ) );
        return lc_tFile;
    }

    private void awaitEvent( String pa_sEvent, int pa_iCount ) throws InterruptedException
    {
        long lc_lEnd = System.currentTimeMillis() + TIMEOUT;
        // Polls every 50 ms until the count reaches the target or the deadline passes. It then
        // asserts the exact count, so an extra report also fails: waiting for 1 while 2 arrived
        // fails.
        while( m_tNotifier.count( pa_sEvent ) < pa_iCount && System.currentTimeMillis() < lc_lEnd )
        {
            Thread.sleep( 50 );
        }
        assertEquals( "count of " + pa_sEvent + " in " + m_tNotifier.events(), pa_iCount, m_tNotifier.count( pa_sEvent ) );
    }

    /** Waits for a fresh save to be reported, so that every earlier change has been looked at. */
    private void awaitQuiet() throws Exception
    {
        writeSave( "Marker.ess", "marker" );
        awaitEvent( "modified:Marker.ess", 1 );
    }

    @Test
    public void newSaveReportedOnceAfterWriting() throws Exception
    {
        startSniffer( false, false );
        writeSave( "Save 1 - Whiterun.ess", "first" );
        // Only .ess files count as saves, so the text file must never be reported.
        writeSave( "notes.txt", "not a save" );
        awaitEvent( "modified:Save 1 - Whiterun.ess", 1 );
        awaitQuiet();
        // Checked after the marker, this shows the save was reported once, not once per look at
        // the folder.
        assertEquals( 1, m_tNotifier.count( "modified:Save 1 - Whiterun.ess" ) );
        assertEquals( 0, m_tNotifier.count( "modified:notes.txt" ) );
    }

    @Test
    public void changedSaveReportedAgain() throws Exception
    {
        startSniffer( false, false );
        File lc_tFile = writeSave( "Save 1 - Whiterun.ess", "first" );
        awaitEvent( "modified:Save 1 - Whiterun.ess", 1 );
        // The rewrite differs from the first write in length, and the next line gives it a set
        // time as well.
        writeSave( "Save 1 - Whiterun.ess", "second, longer" );
        lc_tFile.setLastModified( FILE_TIME );
        awaitEvent( "modified:Save 1 - Whiterun.ess", 2 );
    }

    @Test
    public void deletedSavesReported() throws Exception
    {
        // Written before the thread starts, so the first look already knows it; its creation is
        // never reported, but its deletion is.
        File lc_tOld = writeSave( "Save 1 - Riften.ess", "old" );
        startSniffer( false, false );
        File lc_tNew = writeSave( "Save 2 - Riften.ess", "new" );
        awaitEvent( "modified:Save 2 - Riften.ess", 1 );
        assertTrue( lc_tOld.delete() );
        assertTrue( lc_tNew.delete() );
        awaitEvent( "deleted:Save 1 - Riften.ess", 1 );
        awaitEvent( "deleted:Save 2 - Riften.ess", 1 );
    }

    @Test
    public void existingSavesNotReported() throws Exception
    {
        writeSave( "Save 1 - Solitude.ess", "old" );
        writeSave( "Autosave1.ess", "old" );
        // Both copy options are on, yet files present at the start are neither reported nor
        // copied: the event list ends up holding only the marker.
        startSniffer( true, true );
        awaitQuiet();
        assertEquals( "[modified:Marker.ess]", m_tNotifier.events().toString() );
    }

    @Test
    public void autoSavesAndQuickSavesCopied() throws Exception
    {
        File lc_tFolder = m_tFolder.getRoot();
        startSniffer( true, true );

        File lc_tAutoSave = writeSave( "Autosave1.ess", "auto" );
        // Set before the watcher sees the file, so the copy's time can be checked against a known
        // value.
        lc_tAutoSave.setLastModified( FILE_TIME );
        awaitEvent( "modified:Autosave1.ess", 1 );
        // The copy is a new save in the folder, so it is reported in turn.
        awaitEvent( "modified:Save 1 - Autosave1.ess", 1 );
        File lc_tCopy = new File( lc_tFolder, "Save 1 - Autosave1.ess" );
        assertEquals( FILE_TIME, lc_tCopy.lastModified() );
        assertEquals( "auto", new String( Files.readAllBytes( lc_tCopy.toPath() ), "UTF-8" ) );

        writeSave( "Autosave1.ess", "auto, again" );
        // The new time makes the rewrite a change. The next copy takes number 2 and carries this
        // new time.
        lc_tAutoSave.setLastModified( FILE_TIME + 60000 );
        awaitEvent( "modified:Save 2 - Autosave1.ess", 1 );
        assertEquals( FILE_TIME + 60000, new File( lc_tFolder, "Save 2 - Autosave1.ess" ).lastModified() );

        // The lower-case name is still copied as a quicksave.
        writeSave( "quicksave.ess", "quick" );
        awaitEvent( "modified:Save 1 - quicksave.ess", 1 );
        assertTrue( new File( lc_tFolder, "Save 1 - quicksave.ess" ).isFile() );
    }

    @Test
    public void noCopiesWhenOptionsOff() throws Exception
    {
        startSniffer( false, false );
        writeSave( "Autosave1.ess", "auto" );
        writeSave( "Quicksave.ess", "quick" );
        awaitEvent( "modified:Autosave1.ess", 1 );
        awaitEvent( "modified:Quicksave.ess", 1 );
        awaitQuiet();
        // Three files remain: the autosave, the quicksave and the marker, so neither option made a
        // copy.
        assertEquals( 3, m_tFolder.getRoot().list().length );
    }

    @Test
    public void terminateEndsRunPromptly() throws Exception
    {
        RenvoTraDirectorySnifferThread lc_tSniffer = new RenvoTraDirectorySnifferThread( m_tNotifier, "Save",
                m_tFolder.getRoot().getPath(), true, true );
        // After terminate, run called directly on this thread must return within 200 ms.
        lc_tSniffer.terminate();
        long lc_lStart = System.currentTimeMillis();
        lc_tSniffer.run();
        assertTrue( System.currentTimeMillis() - lc_lStart < 200 );

        // A started thread must end within a second of terminate, having reported nothing from the
        // empty folder.
        startSniffer( false, false );
        m_tSniffer.terminate();
        m_tSniffer.join( 1000 );
        assertFalse( m_tSniffer.isAlive() );
        assertTrue( m_tNotifier.events().isEmpty() );
    }
}
