/*
 * Reads one save file from disk into a sortable record of player details, file details and an
 * optional screenshot, and can copy such a record under a new path. read opens the file and runs
 * readMagic, readHeader and, if asked, readScreenShotData in that order on one stream, because
 * each step starts reading where the last one stopped. The small readers decode little-endian
 * integers and length-prefixed strings. A shared static collator orders records by file name in
 * compareTo, and equals and hashCode also rely on the file name.
 */
package renvotra;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.FileInputStream;
import java.text.Collator;
import java.util.Objects;

/**
 * Ordering, equality and hashing use only the file name, so two records with the same name count
 * as equal even if their contents differ.
 */
public class RenvoTraSaveGame implements Comparable<RenvoTraSaveGame>
{
    /**
     * Stays null until a screenshot is read or copied, and also when the copy's source has no
     * image.
     */
    private RenvoTraScreenshot m_tScreenshot;
    
    private String  m_sPlayerName;
    private String  m_sPlayerLocation;
    private String  m_sPlayerRace;        
    private int     m_iPlayerLevel;
    private String  m_sFileName;
    private String  m_sFilePath;
    private String  m_sGameDate;
    /**
     * Last-modified time of the file in milliseconds, as File.lastModified returns it; 0 until
     * read runs.
     */
    private long    m_lFileDate;

    private int m_iScreenShotWidth;
    private int m_iScreenShotHeight;    
    private int m_iSaveNumber;
    private int m_iVersion;
    
    /**
     * Shared by every instance and replaced each time any instance runs init.
     */
    private static Collator m_tCollator;

    public RenvoTraSaveGame()
    {
        init();
    }
    
    /**
     * Builds a copy of pa_tSource under a new full path; a null source, or passing the object
     * being built, leaves the init defaults.
     */
    public RenvoTraSaveGame(RenvoTraSaveGame pa_tSource, String pa_sDestinationFullPath)
    {
        WritableRaster lc_tRaster; 
        ColorModel lc_tColorModel; 
        boolean lc_bIsAlphaPremultiplied;
        
        RenvoTraScreenshot lc_tScreenshot;
        
        lc_tRaster = null;
        lc_tColorModel = null;
        lc_bIsAlphaPremultiplied = false;
        lc_tScreenshot = null;
        
        init();

        if  ( 
                this != pa_tSource
                && null != pa_tSource 
            )
        {
            m_sFileName = pa_tSource.getFileName();
            
            m_sPlayerName = pa_tSource.getPlayerName();
            m_sPlayerLocation = pa_tSource.getPlayerLocation();        
            m_sPlayerRace = pa_tSource.getPlayerRace();        
            m_iPlayerLevel = pa_tSource.getPlayerLevel();
            m_sGameDate = pa_tSource.getGameDate();
            m_lFileDate = pa_tSource.getFileDate();
            m_iSaveNumber = pa_tSource.getSaveNumber();
            m_iVersion = pa_tSource.getVersion();

            // The copy keeps the source's file name but takes the destination path, so its name
            // and path can disagree.
            m_sFilePath = pa_sDestinationFullPath;
            
            m_tScreenshot = null;
            m_iScreenShotWidth = 0;
            m_iScreenShotHeight = 0;
                        
            // Only a source screenshot that holds an image is copied; otherwise the copy has no
            // screenshot and a size of 0 x 0.
            if  (
                    null != ( lc_tScreenshot = pa_tSource.getScreenshot() ) 
                    && null != lc_tScreenshot.getImage()
                    && null != ( m_tScreenshot = new RenvoTraScreenshot() )
                )
            {
                m_iScreenShotWidth = pa_tSource.getScreenShotWidth();
                m_iScreenShotHeight = pa_tSource.getScreenShotHeight();

                lc_tColorModel = lc_tScreenshot.getImage().getColorModel();
                lc_bIsAlphaPremultiplied = lc_tColorModel.isAlphaPremultiplied();
                // copyData(null) allocates a new raster, so the copy's pixels are separate from
                // the source's and edits to one image do not reach the other.
                lc_tRaster = lc_tScreenshot.getImage().copyData(null);

                m_tScreenshot.init
                ( 
                    m_iScreenShotWidth, 
                    m_iScreenShotHeight, 
                    new BufferedImage
                    ( 
                        lc_tColorModel, 
                        lc_tRaster, 
                        lc_bIsAlphaPremultiplied, 
                        null 
                    ) 
                );
            }
        }
    }
    
    /**
     * Resets every field to empty or zero, then puts a fresh default-locale collator into the
     * static field.
     */
    private void init()
    {
        m_tScreenshot = null;
        m_sFileName = null;
        m_sPlayerName = null;
        m_sPlayerLocation = null;
        m_sGameDate = null;
        m_sPlayerRace = null;
        m_sFilePath = null;
        m_lFileDate = 0;               
        m_iPlayerLevel = 0;
        m_iScreenShotWidth = 0;
        m_iScreenShotHeight = 0;
        m_iSaveNumber = 0;
        m_iVersion = 0;
        
        // TERTIARY strength makes differences in letters, accents and case all count, so "a.sav"
        // and "A.sav" are not equal.
        m_tCollator = Collator.getInstance();
        m_tCollator.setStrength
        ( 
            Collator.TERTIARY 
        );
    }
    
    
    public final int            getScreenShotWidth()            { return m_iScreenShotWidth; }
    public final int            getScreenShotHeight()           { return m_iScreenShotHeight; }
    public final int            getSaveNumber()                 { return m_iSaveNumber;}
    public final int            getVersion()                    { return m_iVersion; }
    public final String         getPlayerName()                 { return m_sPlayerName; }
    public final String         getPlayerLocation()             { return m_sPlayerLocation; }
    public final String         getPlayerRace()                 { return m_sPlayerRace; }
    public final int            getPlayerLevel()                { return m_iPlayerLevel; }
    public final String         getFileName()                   { return m_sFileName; }         
    public final String         getFilePath()                   { return m_sFilePath; }         
    public final long           getFileDate()                   { return m_lFileDate; }
    public final String         getGameDate()                   { return m_sGameDate; }
    public final RenvoTraScreenshot getScreenshot()           { return m_tScreenshot; }         

    /**
     * Builds a little-endian value from 2 or 4 bytes; any other length gives 0. For example,
     * {0x34, 0x12} gives 0x1234 = 4660, and {0x10, 0, 0, 0} gives 16.
     */
    private int getInt
    (
        byte[] pa_tBytes
    )
    {
        int lc_iValue;
        
        lc_iValue = 0;
        
        if
        (
            4 == pa_tBytes.length 
        )
        {
            // The highest byte lands in the sign bit, so a top byte of 0x80 or more gives a
            // negative int.
            lc_iValue += (pa_tBytes[3] & 0xff) << 24;
            lc_iValue += (pa_tBytes[2] & 0xff) << 16;
            lc_iValue += (pa_tBytes[1] & 0xff) << 8;
            lc_iValue += (pa_tBytes[0] & 0xff);
        }

        if
        (
            2 == pa_tBytes.length 
        )
        {
            lc_iValue += (pa_tBytes[1] & 0xff) << 8;
            lc_iValue += (pa_tBytes[0] & 0xff);
        }
        return lc_iValue;
    }
    
    /**
     * Returns true only when the magic, the header and, if pa_bReadScreenShotData is set, every
     * pixel were read; on false the fields may be partly filled.
     */
    public final boolean read
    (
        String pa_sFileName, 
        RenvoTraProgressNotifier pa_tNotifier, 
        boolean pa_bReadScreenShotData
    )
    {
        boolean lc_bResult;
        FileInputStream lc_tInputStream;
        File lc_tFile;
        int lc_iPos;
        
        lc_bResult = false;
        lc_tFile = null;
        lc_tInputStream = null;
        lc_iPos = -1;
        
        // A path that is missing or is a directory skips all reading and returns false.
        if  
        ( 
            null != ( lc_tFile = new File( pa_sFileName ) )
            && true == lc_tFile.exists() 
            && true == lc_tFile.isFile() 
        )
        {
            // The file date is taken before the stream is opened, so it is set even if the reads
            // that follow fail.
            m_lFileDate = lc_tFile.lastModified();
            
            try
            {
                if  ( null != ( lc_tInputStream = new FileInputStream( lc_tFile ) ) )
                {
                    m_sFilePath = pa_sFileName;
                    m_sFileName = pa_sFileName;
                    // The name is the part after the last platform separator, so
                    // "/saves/slot1.sav" gives "slot1.sav"; a path with no separator is used
                    // whole.
                    if  ( -1 != ( lc_iPos = pa_sFileName.lastIndexOf( System.getProperty("file.separator") ) ) )
                    {
                        m_sFileName = pa_sFileName.substring( 1 + lc_iPos );
                    }
                    
                    // Short-circuit order matters: the header is read only after the magic has
                    // matched and consumed its 13 bytes.
                    if  (
                            true == readMagic( lc_tInputStream )
                            && true == readHeader( lc_tInputStream )
                        )
                    {
                        lc_bResult = 
                            ( true == pa_bReadScreenShotData )?
                            readScreenShotData( lc_tInputStream, pa_tNotifier ):
                            true;
                    }   
                }
            }
            catch( Exception lc_tException ) 
            {
                lc_bResult = false;
            }
        }
        
        // Closing happens outside the try, so the stream is closed on success, on failure and
        // after an exception.
        if  ( null != lc_tInputStream )
        {
            try
            {
                lc_tInputStream.close();
            }
            catch( Exception lc_tException ) { }                            
        }

        return lc_bResult;
    }
    
    
    /**
     * Reads the first 13 bytes and checks them, ignoring case, against the expected tag; a short
     * read or an I/O error gives false.
     */
    private boolean readMagic
    (
        FileInputStream pa_tInputStream
    )
    {
        byte[] lc_tMagic;
        String lc_sResult;

        lc_tMagic = new byte[13];
        lc_sResult = null;
        
        if  
        (
            null != pa_tInputStream
        )
        {
            try
            {
                // The bytes are turned into text with the platform default charset before the
                // comparison.
                if  
                ( 
                    13 != pa_tInputStream.read( lc_tMagic, 0, 13 ) 
                    || null == ( lc_sResult = new String( lc_tMagic ) )
                ) 
                { 
                    return false; 
                }
                
                return lc_sResult.equalsIgnoreCase("TESV_SAVEGAME"); 
            }
            catch (Exception lc_tException ) 
            { 
                return false; 
            }
        }
        
        return false;
    }
    
    /**
     * Fills the header fields in the order they appear in the file; only a positive header size
     * lets the rest be read.
     */
    private boolean readHeader
    ( 
        FileInputStream pa_tInputStream 
    )
    {
        int lc_iHeaderSize;
        boolean lc_bResult;
        
        lc_iHeaderSize = 0;
        lc_bResult = false;
            
        if  
        (
            null != pa_tInputStream
        )
        {
            try
            {               
                // The header size value is used only for this check and is not used to position
                // the reads.
                if  ( 0 < ( lc_iHeaderSize = readUInt32( pa_tInputStream ) ) )
                {
                    m_iSaveNumber = readUInt32( pa_tInputStream );
                    m_iVersion = readUInt32( pa_tInputStream );                    
                    m_sPlayerName = readWString( pa_tInputStream );
                    m_iPlayerLevel = readUInt32( pa_tInputStream );
                    m_sPlayerLocation = readWString( pa_tInputStream );
                    m_sGameDate = readWString( pa_tInputStream );
                    m_sPlayerRace = readWString( pa_tInputStream );
                    // These 18 bytes are read and dropped so the screenshot width and height come
                    // next.
                    readSkip( pa_tInputStream, 18 );
                    m_iScreenShotWidth = readUInt32( pa_tInputStream );
                    m_iScreenShotHeight = readUInt32( pa_tInputStream );

                    // a header cut short fails its last read
                    lc_bResult = ( -1 != m_iScreenShotHeight );
                }
            }
            catch ( Exception lc_tException ) { }
        }
        
        return lc_bResult;
    }
    
    /**
     * Decodes 3 bytes per pixel, row by row, into a new screenshot and reports progress in steps
     * of about one percent of the pixels.
     */
    private boolean readScreenShotData
    (
        FileInputStream pa_tInputStream, 
        RenvoTraProgressNotifier pa_tNotifier      
    )
    {   
        int lc_iColumns;
        int lc_iRows;
        int lc_iRed;
        int lc_iGreen;
        int lc_iBlue;          
        int lc_iValue;
        int lc_iCount;
        int lc_iAmount;
        int lc_iProgressStep;
        int lc_iProgressCount;
        int lc_iProgressDisplay;
        boolean lc_bResult;

        lc_iColumns = 0;
        lc_iRows = 0;
        lc_iRed = 0;
        lc_iGreen = 0;
        lc_iBlue = 0;
        lc_iValue = 0;   
        lc_iCount = 0;
        lc_iAmount = 0;
        lc_iProgressStep = 0;
        lc_iProgressCount = 0;
        lc_iProgressDisplay = 0;
        lc_bResult = false;

        if  ( null != ( m_tScreenshot = new RenvoTraScreenshot() ) )
        {
            // This call is outside the try, so a width or height of zero or less makes
            // BufferedImage throw out to the catch in read, which returns false.
            m_tScreenshot.init( m_iScreenShotWidth, m_iScreenShotHeight );
            
            if  ( null != pa_tNotifier )
            {
                pa_tNotifier.notifyProgress( lc_iProgressDisplay );
            }
            
            try
            {
                // Example: 320 x 192 gives 61440 pixels and a step of 614, so about 100
                // notifications after the first call with 0.
                lc_iAmount = m_tScreenshot.getHeight() * m_tScreenshot.getWidth();
                // With fewer than 100 pixels the step is 0, so every pixel sends a notification.
                lc_iProgressStep = lc_iAmount / 100;
              
                for( lc_iRows = 0; lc_iRows < m_tScreenshot.getHeight(); lc_iRows++ )
                {
                    for( lc_iColumns = 0; lc_iColumns < m_tScreenshot.getWidth(); lc_iColumns++ )
                    {
                        // RGB
                        lc_iRed   = readUInt8( pa_tInputStream );                          
                        lc_iGreen = readUInt8( pa_tInputStream );                                                  
                        lc_iBlue  = readUInt8( pa_tInputStream );                                                         
                        
                        // no value can be negative or exceed 255
                        if  ( 
                                    0 > lc_iRed   || 255 < lc_iRed   
                                || 0 > lc_iGreen || 255 < lc_iGreen
                                || 0 > lc_iBlue  || 255 < lc_iBlue                                                                
                            )
                        {
                            // A read that returns -1 at the end of the stream lands here; the
                            // pixel turns black and is not counted.
                            lc_iValue = 0; // turn pixel to black to ignore it        
                        }
                        else
                        {
                            // ARGB
                            lc_iValue = 0xff000000
                                        | ( ( lc_iRed   & 0xff ) << 16 )
                                        | ( ( lc_iGreen & 0xff ) << 8  )
                                        | ( ( lc_iBlue  & 0xff ) << 0  ); 
                            
                            // Counts only pixels whose three channel reads were valid, for the
                            // final check.
                            lc_iCount++;
                        }
                         
                        m_tScreenshot.setRGB
                        (
                            lc_iColumns, 
                            lc_iRows, 
                            lc_iValue                             
                        );     
                        
                        // The progress counter goes up even without a notifier, so the step logic
                        // stays the same either way.
                        if  ( ++lc_iProgressCount >= lc_iProgressStep  )
                        {
                            lc_iProgressCount = 0;
                            
                            if  ( null != pa_tNotifier )
                            {
                                ++lc_iProgressDisplay;
                                pa_tNotifier.notifyProgress( lc_iProgressDisplay );
                            }
                        }
                    }
                }
                
                // True only when every pixel got three valid bytes, so a file cut off in the pixel
                // data fails.
                lc_bResult = ( lc_iCount == lc_iAmount );
            }
            catch ( Exception lc_tException ) { }
        }
       
        return lc_bResult;
    }
    
    /**
     * Returns the 4-byte little-endian value, or -1 on a short read or an error, so a stored value
     * that decodes to -1 looks the same as a failure.
     */
    private int readUInt32
    (
        FileInputStream pa_tInputStream                
    )
    {
        byte[] lc_tBytes;
        
        lc_tBytes = new byte[4];
        
        try
        {               
            if  ( 4 != pa_tInputStream.read( lc_tBytes ) ) { return -1; }   
            return getInt( lc_tBytes );
        }
        catch ( Exception lc_tException ) { }
        return -1;
    }                

    private int readUInt16
    (
        FileInputStream pa_tInputStream                
    )
    {
        byte[] lc_tBytes;
        
        lc_tBytes = new byte[2];
        
        try
        {               
            if  ( 2 != pa_tInputStream.read( lc_tBytes ) ) { return -1; }   
            return getInt( lc_tBytes );
        }
        catch ( Exception lc_tException ) { }
        return -1;
    }                
        
    /**
     * Returns a byte from 0 to 255, or -1 at the end of the stream or on an error.
     */
    private int readUInt8
    (
        FileInputStream pa_tInputStream                
    )
    {
        try
        {               
            return pa_tInputStream.read();
        }
        catch ( Exception lc_tException ) { }
        return -1;
    }                
    
    /**
     * Reads a 2-byte little-endian length and then that many bytes, mapping each byte to the
     * character with the same code (0 to 255). Example: 03 00 41 62 63 gives "Abc". A length of 0,
     * a short read or an error gives null.
     */
    private String readWString
    (
        FileInputStream pa_tInputStream                
    )
    {
        byte[] lc_tBytesSize;
        byte[] lc_tBytesString;
        int lc_iSize;
        StringBuffer lc_tResult;
        
        lc_tBytesSize = new byte[2];
        lc_tBytesString = null;
        lc_iSize = 0;
        lc_tResult = new StringBuffer();
        
        try
        {               
            if  
            (
                null == lc_tResult
                || 2 != pa_tInputStream.read( lc_tBytesSize )
                || 0 >= ( lc_iSize = getInt( lc_tBytesSize ) ) 
                || null == ( lc_tBytesString = new byte[lc_iSize] ) 
                || lc_iSize != pa_tInputStream.read( lc_tBytesString )
            )
            { 
                return null; 
            }                

            // Masking with 0xff stops bytes of 0x80 and above from turning into negative code
            // points.
            for ( byte lc_tCharByte : lc_tBytesString ) 
            { 
                lc_tResult.append( Character.toChars( lc_tCharByte & 0xff ) );
            }
            return lc_tResult.toString(); 
        }
        catch ( Exception lc_tException ) { }
        return null;
    }                
    
    /**
     * Reads and drops pa_iAmount bytes; the count actually read is not checked and errors are
     * ignored.
     */
    private void readSkip
    (
        FileInputStream pa_tInputStream,
        int pa_iAmount
    )
    {
        byte[] lc_tSkipBytes;
        
        lc_tSkipBytes = new byte[pa_iAmount];
        
        if  ( null != lc_tSkipBytes )
        {
            try
            {               
                pa_tInputStream.read( lc_tSkipBytes );            
            }
            catch ( Exception lc_tException ) 
            { }               
        }
    }

    /**
     * A null argument sorts first, and a record with no file name sorts before one that has a
     * name; two records without names are equal.
     */
    @Override
    public int compareTo
    ( 
        RenvoTraSaveGame pa_tObject
    ) 
    {
        String lc_sFileName;
        
        lc_sFileName = null;
        
        if  ( null == pa_tObject ) 
        { 
            return 1; 
        }

        lc_sFileName = pa_tObject.getFileName();
        
        if  ( null == lc_sFileName ) 
        { 
            return ( null == getFileName() )? 0 : 1; 
        }
                
        // This uses whichever collator the most recent init installed.
        return ( null == getFileName() )?
            -1 : m_tCollator.compare( getFileName(), lc_sFileName );
    }

    /*
     * HashCode for hash sets if used
     */
    
    @Override
    public int hashCode() 
    {
        // Hashes only the file name, so records that are equal under compareTo with identical
        // names land in the same bucket.
        int hash = 3;
        hash = 11 * hash + Objects.hashCode( this.m_sFileName );
        return hash;
    }

    /*
     * same as compareTo
     */

    @Override
    public boolean equals
    ( 
        Object pa_tObject 
    ) 
    {
        RenvoTraSaveGame lc_tSaveGame;

        lc_tSaveGame = null;
        
        if  ( this == pa_tObject ) { return true; }
        if  ( null == pa_tObject || getClass() != pa_tObject.getClass() ) { return false; }
        if  ( null == (lc_tSaveGame = (RenvoTraSaveGame) pa_tObject ) ) { return false; }
            
        // Equality comes from compareTo, so it follows the collator's idea of equal file names.
        return 0 == this.compareTo( lc_tSaveGame );
    }
          
    @Override
    public String toString()
    {
        // Returns the bare file name, or null before read or a copy has set it.
        return m_sFileName;
    }    
}
