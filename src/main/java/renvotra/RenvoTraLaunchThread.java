/*
 * Starts an external program as a separate thread, waits for the started process to exit, then
 * watches the Windows task list for the game executables while a directory sniffer runs, and
 * finally reports the launch result through the notifier. run drives the steps in order: launch
 * builds and executes the command and drains its output through two gobbler threads.
 * waitForSkyrimProcesses then polls once a second, for up to a minute, until a game process shows
 * up, and a five-second poll loop keeps going until none remains. Every process lookup goes
 * through getProcesses, which parses tasklist CSV output into lower-case image names. terminate
 * may be called from another thread: it stops the sniffer and clears the volatile flags that end
 * the poll loop and suppress the notification.
 */
package renvotra;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class RenvoTraLaunchThread
extends
Thread
{
    //
    // stream gobbler class
    class StreamGobbler
    extends
    Thread
    {
        //
        // instance variables
        //
        InputStream m_tInputStream = null;

        //
        //
        // constructors
        //
        //
        // constructor
        StreamGobbler
        (
                InputStream pa_tInputStream
        )
        {
            this.m_tInputStream = pa_tInputStream;
        } /* constructor */
        
        
        //
        // exposed and overriding methods
        //
        //
        // run
        @Override
        public void run
        (
        )
        {
            // With a null stream no reader is built, so run skips straight past the read loop and
            // the close step.
            InputStreamReader lc_tInputStreamReader = ( null != m_tInputStream ) ? new InputStreamReader( this.m_tInputStream ) : null;
            BufferedReader lc_tBufferedReader = ( null != lc_tInputStreamReader ) ? new BufferedReader( lc_tInputStreamReader ) : null;
            String lc_sLine = null;
            
            if
            (
                    ( null != lc_tBufferedReader )
            )
            {
                try
                {
                    // Reading to end of stream keeps the child's pipe from filling up, which would
                    // otherwise block the child while launch is stuck in waitFor.
                    while
                    (
                            ( null != ( lc_sLine = lc_tBufferedReader.readLine() ) )
                    )
                    {
                        // drain the stream, the output is discarded
                    } /* while */
                }
                catch( IOException lc_tException )
                {
                    // ignore this
                } /* end catch */
            } /* end if */
            
            //
            // close both readers
            try
            {
                // The buffered reader is closed before the stream reader it wraps; an IOException
                // from the first close skips the second.
                if( null != lc_tBufferedReader )
                {
                    lc_tBufferedReader.close();
                } /* end if */
                if( null != lc_tInputStreamReader )
                {
                    lc_tInputStreamReader.close();
                } /* end if */
            } /* end try */
            catch( IOException lc_tException )
            {
                // ignore this
            } /* end catch */
        } /* run */
        
    } /* inner StreamGobbler class */
    
    
    //
    // instance variables
    //
    private RenvoTraThreadNotifier m_tNotifier = null;
    /**
     * Built in the constructor, started by run only after a game process is seen, and terminated
     * either by run when the game is gone or by terminate.
     */
    private RenvoTraDirectorySnifferThread m_tDirectorySniffer = null;
    /**
     * Full path of the executable; its file-name part is also used to check whether the program is
     * already running.
     */
    private String m_sLaunchFile = null;
    /**
     * Appended after the launch file, separated by a single space unless the parameters already
     * start with one.
     */
    private String m_sLaunchParameters = null;
    /**
     * Platform file separator, used to cut the directory part off the launch path in
     * isProcessRunning.
     */
    private String m_sSeparator = null;
    /**
     * Both flags are cleared by terminate from another thread.
     */
    private volatile boolean m_bRunning = false;
    private boolean m_bCopyAutoSaves = false;
    private boolean m_bCopyQuickSaves = false;
    /**
     * Set to true by the constructor and cleared only by terminate; run reports termination only
     * while it is still true.
     */
    private volatile boolean m_bNotify = false;
    

    //
    //
    // constructors
    //
    //
    // constructor
    public RenvoTraLaunchThread
    (
            RenvoTraThreadNotifier pa_tNotifier
            , String pa_sLaunchFile
            , String pa_sPrefix
            , String pa_sDirectory
            , String pa_sParameters
            , boolean pa_bCopyAutoSaves
            , boolean pa_bCopyQuickSaves
    )
    {
        super();
        
        this.m_sLaunchFile = pa_sLaunchFile;
        this.m_tNotifier = pa_tNotifier;
        this.m_sLaunchParameters = pa_sParameters;
        this.m_bRunning = false;
        this.m_bNotify = true;
        this.m_bCopyAutoSaves = pa_bCopyAutoSaves;
        this.m_bCopyQuickSaves = pa_bCopyQuickSaves;
        this.m_sSeparator = System.getProperty( "file.separator" );
        
        // The sniffer gets the same notifier and copy flags, plus the prefix and directory, which
        // this class does not otherwise keep.
        this.m_tDirectorySniffer = new RenvoTraDirectorySnifferThread
        (
                pa_tNotifier
                , pa_sPrefix
                , pa_sDirectory
                , pa_bCopyAutoSaves
                , pa_bCopyQuickSaves
        );
    } /* constructor */
    
    
    //
    // exposed methods
    //
    //
    // isRunning
    public final boolean isRunning
    (
    )
    {
        // True from the start of run until the poll loop ends or terminate clears it; it stays
        // false if terminate was called before run.
        return this.m_bRunning;
    } /* isRunning */
    

    //
    // terminate
    public final void terminate
    (
    )
    {
        if
        (
                ( null != this.m_tDirectorySniffer )
        )
        {
            // Stops the sniffer first, so it also ends while run is still blocked in launch or in
            // the one-minute wait.
            this.m_tDirectorySniffer.terminate();
        } /* end if */
        
        // Clearing m_bNotify suppresses the final callback; clearing m_bRunning ends the poll loop
        // after its current sleep, so run can take up to five more seconds to exit.
        this.m_bNotify = false;
        this.m_bRunning = false;
    } /* terminate */
    
    
    //
    // run
    @Override
    public final void run
    (
    )
    {
        // launch is always evaluated first in the condition below, so the value passed to the
        // notifier is always launch's return, never this initial -1.
        int lc_iLaunchResult = -1;
        int lc_iProcessResult = -1;
        
        // A terminate before the start has cleared m_bNotify already, so the wait is skipped.
        this.m_bRunning = this.m_bNotify;
        
        // The sniffer and poll loop run only if launch returned 0 and the wait did not return -1;
        // a wait that times out with 0 still proceeds, and the loop then stops after its first
        // check.
        if
        (
                ( 0 == ( lc_iLaunchResult = this.launch() ) )
                &&
                ( -1 != this.waitForSkyrimProcesses() )
        )
        {
            //
            // launch the sniffer
            if
            (
                    ( null != this.m_tDirectorySniffer )
            )
            {
                // Started only here, so save files are watched only once a game process has been
                // found.
                this.m_tDirectorySniffer.start();
            } /* end if */

            //
            // wait for Skyrim to terminate
            try
            {
                // Polls every 5 seconds and stops as soon as none of the three executables is
                // listed, or the task list is empty or unreadable, or after terminate.
                while
                (
                        ( true == this.m_bRunning )
                )
                {
                    // The sleep comes before each check, so the first check happens five seconds
                    // after the wait succeeded.
                    this.goToSleep( 5 * 1000 );
                    lc_iProcessResult = this.checkForSkyrimProcesses();
                    
                    // 0 means the list was empty or none of the three names was present; -1 means
                    // getProcesses returned null.
                    if
                    (
                            ( 0 >= lc_iProcessResult )
                    )
                    {
                        this.m_bRunning = false;
                    } /* end if */
                } /* end while */
            } /* end try */
            catch( Exception lc_tException )
            {
                // just in case - we can ignore this
            } /* end catch */
            
            //
            // stop the sniffer
            if
            (
                    ( null != this.m_tDirectorySniffer )
            )
            {
                // Stops the sniffer once the game is gone or terminate has cleared the flag.
                this.m_tDirectorySniffer.terminate();
            } /* end if */
        } /* end if */
        
        //
        // notify about the termination
        if
        (
                ( true == this.m_bNotify )
                &&
                ( null != this.m_tNotifier )
        )
        {
            // Reports launch's result: the launched process's exit code, or 0 when nothing was
            // started.
            this.m_tNotifier.notifySkyrimTerminated( lc_iLaunchResult );
        } /* end if */
    } /* run */


    //
    // auxiliary methods
    //
    //
    // launch
    private int launch
    (
    )
    {
        Process lc_tExecuteProcess = null;
        StreamGobbler lc_tErrorGobbler = null;
        StreamGobbler lc_tOutputGobbler = null;
        int lc_iExitValue = 0;
        // Starts as the bare launch file; stays that way when the parameters are null or empty.
        String lc_sLaunchTarget = this.m_sLaunchFile;
        
        //
        // check the parameters
        if
        (
                ( null != this.m_sLaunchParameters )
                &&
                ( null != lc_sLaunchTarget )
                &&
                ( 0 < this.m_sLaunchParameters.length() )
        )
        {
            if
            (
                    ( false == this.m_sLaunchParameters.startsWith( " " ) )
            )
            {
                // E.g. "C:\Games\skse_loader.exe" with "-x" becomes "C:\Games\skse_loader.exe -x";
                // a value of " -x" is appended unchanged.
                lc_sLaunchTarget = ( lc_sLaunchTarget + " " );
            } /* end if */
            
            lc_sLaunchTarget = ( lc_sLaunchTarget + this.m_sLaunchParameters );
        } /* end if */
        
        // exec(String) splits the command string at whitespace into the program and its arguments.
        // If the program is already running or exec throws, nothing is started and 0 is returned,
        // so run still goes on to wait for the game.
        try
        {
            //
            // launch it if applicable - there should not be one running yet!
            if
            (
                    ( null != lc_sLaunchTarget )
                    &&
                    ( false == this.isProcessRunning( this.m_sLaunchFile ) )
                    &&
                    ( null != ( lc_tExecuteProcess = Runtime.getRuntime().exec( lc_sLaunchTarget ) ) )
            )
            {
                // Both streams are drained on their own threads so the child can keep writing
                // while this thread blocks in waitFor.
                lc_tErrorGobbler = new StreamGobbler( lc_tExecuteProcess.getErrorStream() );
                lc_tOutputGobbler = new StreamGobbler( lc_tExecuteProcess.getInputStream() );
                
                if
                (
                        ( null != lc_tErrorGobbler )
                )
                {
                    lc_tErrorGobbler.start();
                } /* end if */
                
                if
                (
                        ( null != lc_tOutputGobbler )
                )
                {
                    lc_tOutputGobbler.start();
                } /* end if */
                
                synchronized( lc_tExecuteProcess )
                {
                    try
                    {
                        // Blocks until the launched process exits; if interrupted, the exit value
                        // stays 0.
                        lc_iExitValue = lc_tExecuteProcess.waitFor();
                    }
                    catch( InterruptedException lc_tException )
                    {
                        // just in case - this can be safely ignored
                    } /* end catch */
                } /* end synchronized */
            } /* end if */
        } /* end try */
        catch( IOException lc_tException )
        {
            // just in case - this can be safely ignored
        } /* end catch */
        
        // Only a launch that ends with exit value 0 lets run go on to the wait and the sniffer.
        return lc_iExitValue;
    } /* launch */
    
    
    //
    // isProcessRunning
    private boolean isProcessRunning
    (
            String pa_sProcess
    )
    {
        String lc_sProcess = null;
        boolean lc_bResult = false;
        int lc_iPos = -1;
        List< String > lc_tProcesses = null;
        
        //
        // determine the name of the process (file-name)
        if
        (
                ( null != pa_sProcess )
        )
        {
            // E.g. with separator "\", "C:\Games\Skyrim\TESV.exe" gives "TESV.exe", which is
            // lower-cased to match getProcesses' entries.
            lc_iPos = pa_sProcess.lastIndexOf( this.m_sSeparator );
            lc_sProcess = ( -1 == lc_iPos )
                                    ? pa_sProcess
                                    : pa_sProcess.substring( ( lc_iPos + this.m_sSeparator.length() ) );
        } /* end if */
        
        //
        // check to see if the process is running...
        if
        (
                ( null != lc_sProcess )
                &&
                ( null != ( lc_tProcesses = this.getProcesses() ) )
                &&
                ( 0 < lc_tProcesses.size() )
        )
        {
            // Returns false when the name is null or the task list is null or empty.
            lc_bResult = lc_tProcesses.contains( lc_sProcess.toLowerCase() );
        } /* end if */
        
        return lc_bResult;
    } /* isProcessRunning */

    
    //
    // getProcesses
    private List< String > getProcesses
    (
    )
    {
        List< String > lc_tProcesses = null;
        Process lc_tProcess = null;
        String lc_sLine = null;
        String lc_sWorkLine = null;
        BufferedReader lc_tInputReader = null;
        InputStreamReader lc_tInputStreamReader = null;
        int lc_iPos = -1;
        
        // An exception keeps whatever has been built so far: null before the list exists,
        // otherwise the names read up to that point.
        try
        {
            //
            // get list of processes currently running
            if
            (
                    ( null != ( lc_tProcess = Runtime.getRuntime().exec( "tasklist.exe /fo csv /nh" ) ) )
                    &&
                    ( null != lc_tProcess.getInputStream() )
                    &&
                    ( null != ( lc_tInputStreamReader = new InputStreamReader( lc_tProcess.getInputStream() ) ) )
            )
            {
                if
                (
                        ( null != ( lc_tInputReader = new BufferedReader( lc_tInputStreamReader ) ) )
                )
                {
                    if
                    (
                            ( null != ( lc_tProcesses = new ArrayList< String >() ) )
                    )
                    {
                        while
                        (
                                ( null != ( lc_sLine = lc_tInputReader.readLine() ) )
                        )
                        {
                            // Each CSV row starts with a quoted image name: substring(1) drops the
                            // opening quote and the text is cut at the next quote, so
                            // "\"TESV.exe\",\"4321\",..." yields "tesv.exe". Empty rows and rows
                            // with no second quote are skipped.
                            if
                            (
                                    ( false == lc_sLine.isEmpty() )
                                    &&
                                    ( null != ( lc_sWorkLine = lc_sLine.substring( 1 ).toLowerCase().trim() ) )
                                    &&
                                    ( false == lc_sWorkLine.isEmpty() )
                                    &&
                                    ( -1 != ( lc_iPos = lc_sWorkLine.indexOf( "\"" ) ) )
                            )
                            {
                                lc_tProcesses.add( lc_sWorkLine.substring( 0, lc_iPos ) );
                            } /* end if */
                        } /* end while */
                    } /* end if */
                    
                    //
                    // close reader
                    lc_tInputReader.close();
                } /* end if */
                
                // The wrapping BufferedReader has already been closed above; the child's error and
                // input streams are closed here as well.
                lc_tInputStreamReader.close();
                lc_tProcess.getErrorStream().close();
                lc_tProcess.getOutputStream().close();
            } /* end if */
        } /* end try */
        catch( Exception lc_tException )
        {
            // ignore this
        } /* end catch */
        
        // Null when tasklist could not be run or read; otherwise a possibly empty list of
        // lower-case names that may contain duplicates.
        return lc_tProcesses;
    } /* getProcesses */
    
    
    //
    // goToSleep
    private void goToSleep
    (
            long pa_lTime
    )
    {
        try
        {
            // An interrupt only ends the sleep early; the callers carry on with their next check.
            sleep( pa_lTime );
        } /* end try */
        catch( InterruptedException lc_tException )
        {
        } /* end catch */
        catch( Exception lc_tException )
        {
            // just in case - we ignore this
        } /* end catch */
    } /* goToSleep */
    
    
    //
    // checkForSkyrimProcesses
    private int checkForSkyrimProcesses
    (
    )
    {
        List< String > lc_tProcesses = null;
        boolean lc_bProcessesFound = true;
        
        if
        (
                ( null != ( lc_tProcesses = this.getProcesses() ) )
        )
        {
            // An empty list counts as no game running and returns 0 rather than -1.
            if
            (
                    ( 0 < lc_tProcesses.size() )
            )
            {
                //
                // at least one of the processes must be running!!!
                lc_bProcessesFound = lc_tProcesses.contains( "TESV.exe".toLowerCase() );
                // The names are lower-cased because getProcesses stores lower-case names; any one
                // of the three being present gives 1.
                lc_bProcessesFound |= ( lc_tProcesses.contains( "SkyrimLauncher.exe".toLowerCase() ) );
                lc_bProcessesFound |= ( lc_tProcesses.contains( "skse_loader.exe".toLowerCase() ) );
                
                return ( ( true == lc_bProcessesFound ) ? 1 : 0 );
            } /* end if */
            
            return 0;
        } /* end if */
        
        // -1 only when getProcesses returned null, meaning the task list could not be read.
        return -1;
    } /* checkForSkyrimProcesses */
    
    
    //
    // waitForSkyrimProcesses
    private int waitForSkyrimProcesses
    (
    )
    {
        // Deadline of 60 seconds from now; the loop below polls once a second until then.
        long lc_lEndTime = ( System.currentTimeMillis() + 60 * 1000 );
        int lc_iProcessResult = -1;
        
        boolean lc_bDone = false;
        
        while
        (
                ( false == lc_bDone )
                &&
                ( System.currentTimeMillis() < lc_lEndTime )
        )
        {
            lc_iProcessResult = this.checkForSkyrimProcesses();
            // Stops early on 1 (found) or -1 (unreadable); 0 keeps polling, so after a minute with
            // no game process the result is 0.
            lc_bDone = ( ( 1 == lc_iProcessResult ) || ( -1 == lc_iProcessResult ) );
            
            if
            (
                    ( false == lc_bDone )
            )
            {
                this.goToSleep( 1000 );
            } /* end if */
        } /* end while */
        
        // Always set by at least one check, since the deadline is still in the future on the first
        // pass.
        return lc_iProcessResult;
    } /* waitForSkyrimProcesses */
    
} /* class RenvoTraLaunchThread */
