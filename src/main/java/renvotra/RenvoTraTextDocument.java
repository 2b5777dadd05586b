/*
 * A PlainDocument whose constructor and insertString only delegate to PlainDocument, so inserted
 * text is stored unchanged.
 */
package renvotra;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * PlainDocument 
 */
public class RenvoTraTextDocument extends PlainDocument
{
    public RenvoTraTextDocument()
    {
        super();
    } // constructor 

    @Override
    public void insertString( int pa_iOffset, String pa_sText, AttributeSet pa_tAttrSet ) throws BadLocationException
    {
        // An offset outside the document makes PlainDocument throw BadLocationException, which
        // propagates to the caller.
        super.insertString( pa_iOffset, pa_sText, pa_tAttrSet );
        
    } // insertString()
    
    
} // class RenvoTraTextDocument
