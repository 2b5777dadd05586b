/*
 * A Swing panel that shows one image centered on a background, with a dark frame and a two-tone
 * shadow. Colors start from defaults and may be overridden by hex values in a resource bundle.
 * setImage stores the image and asks for a repaint; paintComponent hands off to paintCustom, which
 * fills the background and then draws the shadow, the frame and the image.
 */
package renvotra;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.util.ResourceBundle;

import javax.swing.JPanel;

public class RenvoTraScreenshotPanel extends JPanel 
{
    private BufferedImage m_tImage;
    private RenderingHints m_tRenderingHints;
    
    private Color m_tColorBackground;
    private Color m_tFrameColor;
    private Color m_tShadowColor1;
    private Color m_tShadowColor2;
         
    private JPanel m_tPanelParent;
    
    /**
     * The parent panel is kept only to size this panel when it has no image.
     */
    public RenvoTraScreenshotPanel
    ( 
        JPanel pa_tParentPanel, 
        ResourceBundle pa_tResources
    )
    {
        m_tColorBackground = this.getBackground();
        m_tFrameColor = Color.black;
        m_tShadowColor1 = new Color( 0x888888 );
        m_tShadowColor2 = new Color( 0xcccccc );
        
        m_tPanelParent = pa_tParentPanel;
        m_tRenderingHints = new RenderingHints( 
            RenderingHints.KEY_ANTIALIASING, 
            RenderingHints.VALUE_ANTIALIAS_ON);
        
        if  ( null != pa_tResources )
        {
            // All four colors share one try, so a missing key or a bad hex value keeps the colors
            // already parsed and leaves the rest at their defaults; for example "ffffff" gives
            // white.
            try
            {
                m_tColorBackground = new Color( 
                    Integer.valueOf( 
                        pa_tResources.getString("paintPanel.backgroundColor" ), 
                        16 ).intValue() );  
                m_tFrameColor = new Color( 
                    Integer.valueOf( 
                        pa_tResources.getString("paintPanel.frameColor" ), 
                        16 ).intValue() );  
                m_tShadowColor1 = new Color( 
                    Integer.valueOf( 
                        pa_tResources.getString("paintPanel.shadow1Color" ), 
                        16 ).intValue() );  
                m_tShadowColor2 = new Color( 
                    Integer.valueOf( 
                        pa_tResources.getString("paintPanel.shadow2Color" ), 
                        16 ).intValue() );              
            }         
            catch ( Exception lc_tException ) { }           
        }        
    }
    
    public final void setImage
    (
        BufferedImage pa_tImage
    )
    {    
        m_tImage = pa_tImage;
        this.repaint();
    }
    
    /**
     * Returns a new AWT Image built from the buffered image's producer each time it is called, or
     * null when no image is set.
     */
    public final Image getImage()
    {         
        if  
        ( 
            null != m_tImage 
            && null != m_tImage.getSource()
        )
        {
            return Toolkit.getDefaultToolkit().createImage( m_tImage.getSource() );
        }
     
        return null;
    }
    
    public final BufferedImage getBufferedImage()
    {
        return m_tImage;
    }
    
    /**
     * With an image, the panel asks for a 10-pixel margin on each side, so 320 x 192 gives 340 x
     * 212; otherwise it takes the parent's size, or 100 x 100 without a parent.
     */
    @Override
    public Dimension getPreferredSize() 
    { 
        Dimension lc_tParentSize;
        
        lc_tParentSize = 
            ( null != m_tPanelParent )?
            m_tPanelParent.getSize(): null;

        if  
        ( 
            null != m_tImage 
        )
        {
            return new Dimension
            (
                20 + m_tImage.getWidth(),  
                20 + m_tImage.getHeight()
            );  
        }

        return 
            ( null != lc_tParentSize )?
            new Dimension( lc_tParentSize.width, lc_tParentSize.height ): 
            new Dimension( 100, 100 );       
    }
    
    @Override
    public void paintComponent
    (
        Graphics pa_tGraphics
    ) 
    {        
        super.paintComponent( pa_tGraphics );
                
        Graphics2D lc_tGraphics2D = null;
        
        if 
        ( 
            null != pa_tGraphics
        )
        {
            // The cast throws ClassCastException for a plain Graphics rather than giving null, and
            // that exception is not caught here.
            if  
            ( 
                null == ( lc_tGraphics2D = ( Graphics2D )pa_tGraphics )                                                                                 
            )
            {
                return;
            }

            // Any exception thrown while painting is swallowed, so a failed paint leaves only what
            // super already drew.
            try
            {
                this.paintCustom( lc_tGraphics2D ); 
            }             
            catch ( Exception lc_tException ) { }        
        }
    }    
    
    public void paintCustom
    (
        Graphics2D pa_tGraphics
    ) 
    {        
        super.paintComponent( pa_tGraphics );
                
        Dimension lc_tDimensionContainer = null;
        int lc_iX = 0;
        int lc_iY = 0;
        int lc_iDx = 0;
        int lc_iDy = 0;
        
        if  
        ( 
            null == pa_tGraphics 
        ) 
        { 
            return;  
        }
        
        if 
        ( 
            null != pa_tGraphics
        )
        {
            if  ( null != ( lc_tDimensionContainer = this.getSize() ) )            
            {                
                pa_tGraphics.setColor( m_tColorBackground );
                pa_tGraphics.fillRect( 0, 0, lc_tDimensionContainer.width, lc_tDimensionContainer.height );
            }
            
            if  
            ( 
                null == m_tImage 
            ) 
            { 
                return;  
            }

            lc_iDx = m_tImage.getWidth();
            lc_iDy = m_tImage.getHeight();
            // Centers the image; for example, a 400 x 300 panel and a 320 x 192 image give x = 40
            // and y = 54.
            lc_iX = ( lc_tDimensionContainer.width - lc_iDx ) / 2;
            lc_iY = ( lc_tDimensionContainer.height - lc_iDy ) / 2;            
            
            // An image wider or taller than the panel gives a negative offset, which is clamped to
            // 0 so the image is drawn from the top-left corner and clipped.
            if  ( lc_iX < 0 || lc_iX > lc_tDimensionContainer.width )
            {
                lc_iX = 0;
            }
            
            if  ( lc_iY < 0 || lc_iY > lc_tDimensionContainer.height )
            {
                lc_iY = 0;
            }
            
            // The shadows come first so that the frame and the image drawn afterwards cover them,
            // leaving only the lower-right edges showing, 1 and 2 pixels out.
            pa_tGraphics.setColor( m_tShadowColor1 );
            pa_tGraphics.drawRect
            ( 
                1 + lc_iX,
                1 + lc_iY,
                lc_iDx,
                lc_iDy  
            );
            
            pa_tGraphics.setColor( m_tShadowColor2 );
            pa_tGraphics.drawRect
            ( 
                2 + lc_iX,
                2 + lc_iY,
                lc_iDx,
                lc_iDy   
            );
            
            pa_tGraphics.setColor( m_tFrameColor );    
            // The outer frame sits one pixel outside the image on every side; the inner frame's
            // right and bottom edges, at x + width and y + height, show just past the image.
            pa_tGraphics.drawRect
            ( 
                -1 + lc_iX,
                -1 + lc_iY,
                lc_iDx + 1,
                lc_iDy + 1
            );
            pa_tGraphics.drawRect
            ( 
                lc_iX,
                lc_iY,
                lc_iDx,
                lc_iDy
            );
            pa_tGraphics.drawImage( m_tImage, lc_iX, lc_iY, this);
        }
    }
}
