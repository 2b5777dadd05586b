package renvotra;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.AbstractListModel;

/**
 * Swing list model backed by a TreeSet. Elements stay in compareTo order, and an element comparing
 * equal to one already present is not added twice, so elements must be mutually comparable. Every
 * access is synchronized on the model.
 */
public class RenvoTraListModel
extends
AbstractListModel
{
    private SortedSet< Object > m_tModel = new TreeSet< Object >();


    @Override
    public synchronized int getSize
  ()
  {
    return ( null != this.m_tModel ) ? this.m_tModel.size() : 0;
  } /* getSize */
  
  
  /* size()
   * 
   * equivalent to getSize()
   */
  public final synchronized int size
  (
  )
  {
    return ( null != this.m_tModel ) ? this.m_tModel.size() : 0;
  } /* size */
  
  
  @Override
  public synchronized Object getElementAt
  (
      int pa_iIndex
  )
  {
    if
    (
        ( 0 < this.getSize() )
        &&
        ( 0 <= pa_iIndex )
        &&
        ( pa_iIndex < this.getSize() )
    )
    {
      // Index lookups copy the whole set each call, so the cost is linear in size; indices follow
      // the sorted order.
      return this.m_tModel.toArray()[ pa_iIndex ];
    } /* end if */
    
    return null;
  } /* getElementAt */

  
  
  /* elements()
   * 
   * return an array of elements
   */
  public final synchronized Object[] elements
  (
  )
  {
    // Returns null, not an empty array, when the model is empty.
    return ( 0 < this.getSize() ) ? this.m_tModel.toArray() : null;
  } /* elements */
  
  
  /* add()
   * 
   * add the element
   */
  public final synchronized void add
  (
      Object pa_tElement
  )
  {
    if
    (
        ( null != this.m_tModel )
    )
    {
      //
      // remove, in case the element already exists in the list to avoid
      // ordering problems
      if
      (
          ( true == this.m_tModel.contains( pa_tElement ) )
      )
      {
        // TreeSet.add keeps the existing instance when an equal one is present. Removing it first
        // makes the new instance replace it.
        this.m_tModel.remove( pa_tElement );
      } /* end if */
      
      this.m_tModel.add( pa_tElement );
      // The full range is reported because the insertion position is not tracked.
      this.fireContentsChanged( this, 0, ( this.getSize() - 1 ) );
    } /* end if */
  } /* add */
  
  
  /* addAll()
   * 
   * add the objects
   */
  public final synchronized void addAll
  (
      Object[] pa_tElements
  )
  {
    Collection< Object > lc_tCollection = null;
    
    if
    (
        ( null != this.m_tModel )
        &&
        ( null != pa_tElements )
        &&
        ( null != ( lc_tCollection = Arrays.asList( pa_tElements ) ) )
    )
    {
        //
        // add it
        this.m_tModel.addAll( lc_tCollection );
        // Unlike add, addAll keeps the existing instance for elements that compare equal.
        this.fireContentsChanged( this, 0, ( this.getSize() - 1 ) );
    } /* end if */
  } /* addAll */
  
  
  /* clear()
   * 
   * clear the model
   */
  public final synchronized void clear
  (
  )
  {
    if
    (
        ( 0 < this.getSize() )
    )
    {
      //
      // clear the model
      this.m_tModel.clear();
      this.fireContentsChanged( this, 0, ( this.getSize() - 1 ) );
    } /* end if */
  } /* clear */
  
  
  /* contains()
   * 
   * check if an object is in the list
   */
  public final synchronized boolean contains
  (
      Object pa_tElement
  )
  {
    return
    (
        ( null != this.m_tModel )
    )
           ? this.m_tModel.contains( pa_tElement )
           : false;
  } /* contains */
  
  
  /* firstElement()
   * 
   * get the first (lowest) element
   */
  public final synchronized Object firstElement
  (
  )
  {
    // TreeSet.first and last throw NoSuchElementException when the set is empty.
    return ( null != this.m_tModel ) ? this.m_tModel.first() : null;
  } /* firstElement */
  
  
  /* lastElement()
   * 
   * get the last (highest) element
   */
  public final synchronized Object lastElement
  (
  )
  {
    return ( null != this.m_tModel ) ? this.m_tModel.last() : null;
  } /* lastElement */


  /* iterator()
   * 
   * get the iterator
   */
  public final synchronized Iterator iterator
  (
  )
  {
    return ( null != this.m_tModel ) ? this.m_tModel.iterator() : null;
  } /* iterator */
  

  /* getPlayerList()
   * 
   * get a list of players
   */
  public final synchronized List< RenvoTraPlayer > getPlayerList
  (
  )
  {
    // Returns null when the model is empty. Otherwise returns the players in sorted order,
    // skipping any element of another type.
    Object[] lc_tPlayers = null;
    RenvoTraPlayer lc_tPlayer = null;
    ArrayList< RenvoTraPlayer > lc_tList = null;
    
    if
    (
        ( 0 < this.getSize() )
        &&
        ( null != ( lc_tPlayers = this.m_tModel.toArray() ) )
        &&
        ( null != ( lc_tList = new ArrayList< RenvoTraPlayer >() ) )
    )
    {
      for
      (
          Object lc_tObject : lc_tPlayers
      )
      {
        if
        (
            ( null != lc_tObject )
            &&
            ( lc_tObject instanceof RenvoTraPlayer )
            &&
            ( null != ( lc_tPlayer = ( RenvoTraPlayer ) lc_tObject ) )
        )
        {
          lc_tList.add( lc_tPlayer );
        } /* end if */
      } /* end for */
    } /* end if */
    
    return lc_tList;
  } /* getPlayerList */
  
  /* removeElement()
   * 
   * remove the element from the list
   */
  public final synchronized boolean removeElement
  (
      Object pa_tElement
  )
  {
    boolean lc_bRemoved = false;
    
    // Null is never removed, and the change event fires only when an element was actually removed.
    if
    (
        ( 0 < this.getSize() )
        &&
        ( null != pa_tElement )
        &&
        ( true == ( lc_bRemoved = this.m_tModel.remove( pa_tElement ) ) )
    )
    {
      this.fireContentsChanged( this, 0, ( this.getSize() - 1 ) );
    } /* end if */

    return lc_bRemoved;
  } /* removeElement */
  
  
} /* RenvoTraListModel */
