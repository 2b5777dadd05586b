package renvotra;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * TableModel for the save game table.
 * Notifies its listeners whenever m_tModel changes.
 */
public class RenvoTraTableModel extends AbstractTableModel
{   
    private ArrayList<RenvoTraSaveGame> m_tModel = new ArrayList<RenvoTraSaveGame>();
    /**
     * Static, so each constructor call replaces the headers for every instance of this model.
     */
    protected static String[] m_tColumnHeaders;
    
    /**
     * Constructor 
     * 
     * @param pa_tColumnHeaders
     */
    public RenvoTraTableModel(String[] pa_tColumnHeaders)
    {
        m_tColumnHeaders = pa_tColumnHeaders;
    }
    
    
    /**
     * Return the amount of elements of this table model
     * 
     * @return Number of elements
     */
    public final synchronized int getSize()
    {
        return null != m_tModel ? m_tModel.size() : 0;   
    } // getSize()
    
    /**
     * Return the amount of elements of this table model 
     * 
     * @return final int Number of elements
     */
    public final synchronized int size()
    {
        return null != m_tModel ? m_tModel.size() : 0;
    } // size()
    
    public final synchronized boolean contains( RenvoTraSaveGame pa_tElement )
    {
        return null != m_tModel ? m_tModel.contains( pa_tElement ) : false;
    } // contains()
    
    
    /**
     * Return a list of current save games
     * 
     * @return List<RenvoTraSaveGame> List of save games
     */
    public final synchronized List<RenvoTraSaveGame> getSaveGames()
    {
        // A new list is built on each call, so callers can change it without affecting the table.
        // Null entries are left out.
        ArrayList<RenvoTraSaveGame> lc_tList = new ArrayList<RenvoTraSaveGame>();
        
        Object lc_tValue = null;
        RenvoTraSaveGame lc_tSaveGame = null;
        
        if( 0 < getSize() && null != lc_tList )
        {
            for( Iterator<RenvoTraSaveGame> lc_tIterator = m_tModel.iterator(); lc_tIterator.hasNext(); )
            {
                if( null != (lc_tValue = lc_tIterator.next()) )
                {
                    if( lc_tValue instanceof RenvoTraSaveGame )
                    {
                        // cast the list entry to a RenvoTraSaveGame
                        if( null != (lc_tSaveGame = (RenvoTraSaveGame)lc_tValue) )
                        {
                            lc_tList.add( lc_tSaveGame );
                        } // if( null != lc_tSaveGame )

                    } // if( lc_tValue instanceof RenvoTraSaveGame )

                } // if( null != lc_tValue )

            } // iteration

        } // if( 0 < getSize() && null != lc_tList )

        return lc_tList;     
    }
    
    
    
    @Override
	public synchronized int getRowCount()
	{
	     return getSize();
	}

	@Override
	public synchronized int getColumnCount()
	{
		// Fixed at four columns. getValueAt checks the same bound, and getColumnName needs at
		// least four headers.
		return 4;
	}

	@Override
	public synchronized boolean isCellEditable(int pa_iRowIndex, int pa_iColumnIndex)
	{
		return false; 
	}

	@Override
	public synchronized String getColumnName(int pa_iIndex)
	{
        // There is no range check here, so the header array must have an entry for each of the
        // four columns.
        return m_tColumnHeaders[pa_iIndex];
	}

	
	/**
	 * return the index of the save game pa_tSaveGame in the list
	 * 
	 * @param   pa_tSaveGame    RenvoTraSaveGame object to be looked for in m_tModel
	 * @return  int value (= -1: no such RenvoTraSaveGame in the table, > -1: index in the table)
	 */
	public final synchronized int indexOf( RenvoTraSaveGame pa_tSaveGame )
    {
        return null != m_tModel ? m_tModel.indexOf( pa_tSaveGame ) : -1;
    } // indexOf()
    
	
	/**
	 * return object pa_iRowIndex from m_tModel
	 * 
	 * @param   pa_iRowIndex    Use the value for this row
	 * @return  Object
	 */
	public synchronized Object get( int pa_iRowIndex )
	{
		Object lc_tObject = null;
		Object lc_tResult = null;
		
		// A row outside 0..size-1 returns null instead of throwing.
		if( 0 < getSize() && 0 <= pa_iRowIndex && pa_iRowIndex < getSize() )
		{
		    if( null != (lc_tObject = m_tModel.get( pa_iRowIndex )) )
                if( lc_tObject instanceof RenvoTraSaveGame )
                lc_tResult = lc_tObject;
		        

		} // row index ok    
		
		return lc_tResult;
	}
	
	
	@Override
	public synchronized Object getValueAt(int pa_iRowIndex, int pa_iColumnIndex)
	{
		Object lc_tObject = null;
		RenvoTraSaveGame lc_tResult = null;
		
		// Every valid cell returns the whole save game, not a single field, matching
		// getColumnClass. Invalid row or column indices return null.
		if( 0 < getSize() && 0 <= pa_iRowIndex && pa_iRowIndex < getSize() && 0 <= pa_iColumnIndex && pa_iColumnIndex < 4 )
		{
		    if( null != (lc_tObject = m_tModel.get( pa_iRowIndex )) )
                if( lc_tObject instanceof RenvoTraSaveGame )
                lc_tResult = (RenvoTraSaveGame)lc_tObject;
		        

		} // row index and column index ok    
		
		return lc_tResult;
	}
	

	 /**
     * Every column holds the whole save game object
     * 
     * @param pa_iColumnIndex column index
     * @return RenvoTraSaveGame.class
     */
	@Override
	public synchronized Class<?> getColumnClass(int pa_iColumnIndex)
	{		
		return RenvoTraSaveGame.class;
	}

	
	/**
	 * Add a new element to this table model or replace an equal one.
	 * Row added or updated, table updated
	 * 
	 * @param pa_tSaveGame 
	 * @return int index of the element, -1 if the table is empty
	 */
	public final synchronized int add( RenvoTraSaveGame pa_tSaveGame )
    {
        int lc_iIndex = -1;
        
        if( null != m_tModel && null != pa_tSaveGame )
        {
            // check if instance pa_tSaveGame is already there
            if( -1 != (lc_iIndex = m_tModel.indexOf( pa_tSaveGame )) )
            {
                m_tModel.set( lc_iIndex, pa_tSaveGame );
                fireTableRowsUpdated( lc_iIndex, lc_iIndex );
            }
            else
            {
                if( true == m_tModel.add( pa_tSaveGame ) )
                {
                    // No equal element was present before, so this finds the appended last index;
                    // with 5 rows now it returns 4.
                    if( -1 != (lc_iIndex = m_tModel.indexOf( pa_tSaveGame )) )
                    {
                        fireTableRowsInserted( lc_iIndex, lc_iIndex );
                    } // if entry was found in list
                
                } // if entry was added to m_tModel

            } // if SaveGame already in table or new SaveGame was added

        } // if( null != m_tModel && null != pa_tSaveGame )
               
        // A null argument always returns -1.
        if( 0 == getSize() ) 
            lc_iIndex = -1;
        
        return lc_iIndex;
    } // add()
	
    
    /**
     * Remove an element from this table model
     * 
     * @param pa_tElement
     * @return int former position of the element, clamped to the last row, -1 if the table is empty
     */
    public final synchronized int removeElement( RenvoTraSaveGame pa_tElement )
    {
        int lc_iPos = -1;
         
        if( 0 < getSize() )
            if( null != pa_tElement )
                if( -1 != (lc_iPos = m_tModel.indexOf( pa_tElement )) )
                {
                    // This removes the first equal element, which is the one found at lc_iPos.
                    m_tModel.remove( pa_tElement );
                    
                    // Removing the last row fires a full data change instead of a row deletion.
                    if( 0 < getSize() )
                        fireTableRowsDeleted( lc_iPos, lc_iPos );
                    else
                        fireTableDataChanged();
                    
                } // if currentpos available
        
        // An element that is null or not found returns -1.
        if( 0 == getSize() )
            lc_iPos = -1;
        
        // The result is clamped to the last remaining row so the caller can select a neighbour;
        // removing row 2 of 3 returns 1.
        if( lc_iPos >= getSize() )
            lc_iPos = getSize() - 1;
        
        return lc_iPos;
    } // removeElement()
    
    
    /**
     * replace the content of m_tModel with pa_tSaveGames
     * 
     * @param pa_tSaveGames
     * @return boolean (true: add of saves successful, otherwise false)
     */
    public final synchronized boolean addAll( RenvoTraSaveGame[] pa_tSaveGames )
    {
        boolean lc_bAddOk = false;
        
        if( null != m_tModel && null != pa_tSaveGames )
        {
            // The old rows are dropped before the new ones are added, so this replaces the content
            // rather than appending to it.
            if( 0 < getSize() )
                m_tModel.clear();
            
            // Null array entries are added as rows as well. An empty array leaves the table empty
            // and returns false, yet listeners are still notified.
            lc_bAddOk = m_tModel.addAll( Arrays.asList( pa_tSaveGames ) );
            fireTableDataChanged();
   
        } // if( null != m_tModel && null != pa_tSaveGames )
        
        return lc_bAddOk;
        
    } // addAll()
    
    
    /**
     * return current save list
     * 
     * @return RenvoTraSaveGame[] (! can be null !) with m_tModel elements
     */
    public final synchronized RenvoTraSaveGame[] elements()
    {
        RenvoTraSaveGame[] lc_tResult = null;
        int lc_iCount = 0;
        
        // An empty table returns null, not an empty array.
        if( 0 < getSize() )
            if( null != (lc_tResult = new RenvoTraSaveGame[getSize()]) )
            {
                for( Iterator<RenvoTraSaveGame> lc_tIterator = m_tModel.iterator(); lc_tIterator.hasNext(); )
                {
                    lc_tResult[ lc_iCount++ ] = lc_tIterator.next();
                    
                } // iteration through save game list
                
            } // local array object successfully created
        
        return lc_tResult;   
        
    } // elements()
    
    /**
     * reset the table (no rows!)
     */
    public final synchronized void clear()
    {
        if( 0 < getSize() )
        {
            m_tModel.clear();
            fireTableDataChanged();  
        } // if( 0 < getSize() )
        
    } // clear()

    
    /**
     * Return a list of savegames for these indices.
     * 
     * @param pa_tIndices model indices for savegames requested
     * @return List<RenvoTraSaveGame> of valid objects, null if the table or pa_tIndices is empty
     */
    public final synchronized List<RenvoTraSaveGame> getSaveGamesForIndices( int[] pa_tIndices )
    {
        ArrayList<RenvoTraSaveGame> lc_tList = null;
        
        RenvoTraSaveGame lc_tSaveGame = null;
        int lc_iAmountIndices = 0;
        
        // Returns null for an empty table or for null or empty indices. An empty list means that
        // none of the indices was in range.
        if( 0 < getSize() && null != pa_tIndices && 0 < (lc_iAmountIndices = pa_tIndices.length) && null != (lc_tList = new ArrayList<RenvoTraSaveGame>()) )
        {
            for( int lc_iIndex : pa_tIndices )
            {
                // Out-of-range indices are skipped without error, and a repeated index adds the
                // same save game again.
                if( 0 <= lc_iIndex && lc_iIndex < getSize() )
                {
                    if( null != (lc_tSaveGame = m_tModel.get( lc_iIndex )) )
                    {
                        lc_tList.add( lc_tSaveGame );
                    } // if object instance found in table
                    
                } // if valid index found
                
            } // for iIndex
            
        } // if table and pa_tIndices are not empty
        
        return lc_tList;
    } // getSaveGamesForIndices()
    
} // class RenvoTraTableModel
