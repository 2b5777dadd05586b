/*
 * Holds a screenshot as a width, a height and a BufferedImage. The image is either allocated empty
 * as TYPE_INT_RGB at the given size or taken as given, and pixels are written through setRGB.
 */
package renvotra;

import java.awt.image.BufferedImage;

public class RenvoTraScreenshot
{
    private BufferedImage m_tImage = null;
    private int m_iWidth = 0;
    private int m_iHeight = 0;

    
    public final void init
    (
        int pa_iWidth, 
        int pa_iHeight
    )
    {
        m_iWidth = pa_iWidth;
        m_iHeight = pa_iHeight;
        // BufferedImage throws IllegalArgumentException when the width or height is zero or less,
        // so this call fails for an empty size.
        m_tImage = new BufferedImage( m_iWidth, m_iHeight, BufferedImage.TYPE_INT_RGB ); 
    }    
    
    public final void init
    (
        int pa_iWidth, 
        int pa_iHeight, 
        BufferedImage pa_tImage
    )
    {
        // The stored size is taken on trust and not compared with the image's own size.
        m_iWidth = pa_iWidth;
        m_iHeight = pa_iHeight;
        m_tImage = pa_tImage;
    }

    public final BufferedImage getImage()
    {
        return m_tImage;
    }
        
    public final int getWidth()
    {
        return m_iWidth;
    }
        
    public final int getHeight()
    {
        return m_iHeight;
    }
    
    public final void setRGB
    (
        int pa_iX, 
        int pa_iY, 
        int pa_iValue
    )
    {
        // Writes are dropped silently until init has supplied an image.
        if  ( null != m_tImage )
        {
            m_tImage.setRGB( pa_iX, pa_iY, pa_iValue );
        }
    }
}
