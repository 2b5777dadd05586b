/*
 * Accepts only regular files whose canonical path ends in ".ess" or ".ess.bak"; directories and
 * null are rejected. The match is case-sensitive, so ".ESS" fails.
 */
package renvotra;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

public class RenvoTraSaveFileFilter
implements
FileFilter
{
    public RenvoTraSaveFileFilter
    (
    )
    {
    } /* constructor */
    
    
    @Override
    public boolean accept
    (
            File pa_tFile
    )
    {
        boolean lc_bResult = false;

        //
        // only accept the ess files
        if
        (
                ( null != pa_tFile )
                &&
                ( true == pa_tFile.isFile() )
        )
        {
            try
            {
                // Each check resolves the canonical path again; an IOException from either keeps
                // the result set so far, so an unresolvable file is rejected.
                lc_bResult = pa_tFile.getCanonicalPath().endsWith( ".ess" );
                lc_bResult |= pa_tFile.getCanonicalPath().endsWith( ".ess.bak" );
            } /* end try */
            catch( IOException lc_tException )
            {
                // ignore this
            } /* end catch */
        } /* end if */
        
        return lc_bResult;
    } /* accept */
    
} /* class RenvoTraSaveFileFilter */
