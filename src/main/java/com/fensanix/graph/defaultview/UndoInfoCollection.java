/*
 * Keeps undo entries in a circular doubly linked list of UndoInfoCollectionItem nodes built around
 * one sentinel node. The first element is sentinel.next, the last is sentinel.prev, and an empty
 * list has the sentinel linked to itself. Each insertion or removal goes through addBefore,
 * insertBefore or removeAt, which change size and bump stamp together. The three iterators record
 * stamp when they are created and fail once it changes. Value-based lookups and removals from the
 * Collection interface throw UnsupportedMethodException.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.generic.util.IllegalElementException;
import com.fensanix.generic.util.InvalidArgumentException;
import com.fensanix.generic.util.ListModifiedException;
import com.fensanix.generic.util.UnsupportedMethodException;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;

//------------------------------------------------------------------------------
final class UndoInfoCollection implements Collection {
  
  /**
   * Dummy node that is never counted in size. Its prev and next close the ring, and the iterators
   * stop when they reach it.
   */
  UndoInfoCollectionItem sentinel;
	int size;
	/**
	 * Modification counter raised by each structural change, which iterators compare with the
	 * value they captured.
	 */
	int stamp;
	
	//--------------------------------------------------------------------------------------------------
	 
	public UndoInfoCollection () {
	  // Linking the sentinel to itself is the empty state. With it, inserting before the sentinel
	  // needs no special case for an empty list.
	  sentinel = new UndoInfoCollectionItem ();
    sentinel.next = sentinel.prev = sentinel;
		size = 0;
		stamp	= 0;
	}
	
	//--------------------------------------------------------------------------------------------------
	
	public boolean isEmpty () {
			return (size <= 0) ? true : false;
	}
    
  //--------------------------------------------------------------------------------------------------
    
	public int size () {
			return size;
	}

	public boolean add (Object o) {
		throw new UnsupportedMethodException (); // not supported here 
	}

  // returns false if adding throws
  public boolean addAll (Collection c) {
    // Each value gets a new node through addLast. Values appended before a failing one stay in the
    // list, so a false result can leave it partly filled.
    try {
      for (Iterator i = c.iterator(); i.hasNext();)
      addLast (i.next());
    } catch (Throwable t) { return false; }
    return true;
  }
  
  public boolean addAllItems (Collection c) {
    // Unlike addAll, the elements must already be UndoInfoCollectionItem nodes and are spliced in
    // as they are. Any other element raises a ClassCastException inside the try, which is reported
    // as false.
    try {
      for (Iterator i = c.iterator(); i.hasNext();)
      appendItem ((UndoInfoCollectionItem)i.next());
    } catch (Throwable t) { return false; }
    return true;
  }

	public boolean remove (Object o) {
		throw new UnsupportedMethodException (); // not supported here
	}

	public boolean removeAll (Collection c) {
		throw new UnsupportedMethodException (); // not supported here
	}

	public boolean retainAll (Collection c) {
		throw new UnsupportedMethodException (); // not supported here
	}

	public boolean contains (Object o) {
		throw new UnsupportedMethodException (); // not supported here
	}

	public boolean containsAll (Collection c) {
		throw new UnsupportedMethodException (); // not supported here
	}

	
  //--------------------------------------------------------------------------------------------------
    
	public void
	clear () {
		// On an empty list nothing changes, not even stamp, so open iterators stay usable. Cutting
		// the old last node's next and the old first node's prev detaches the removed chain before
		// the sentinel is relinked to itself.
		if (size > 0) {
      sentinel.prev.next = null;
			sentinel.prev = sentinel;
      sentinel.next.prev = null;
			sentinel.next = sentinel;
			size = 0;
			++stamp;
		}
	}
	
	
  //--------------------------------------------------------------------------------------------------
    
	public Object
	getAt (int index) {
		if (index < 0 || index >= size)
      throw new InvalidArgumentException ("given index is out of range");
		UndoInfoCollectionItem pElem = sentinel;
		UndoInfoCollectionItem pResult = null;
		// Walks from whichever end is nearer. For size 5, index 1 is below 5 >> 1 = 2, so it takes
		// two forward steps from the sentinel to the second element. Index 3 takes 5 - 3 = 2
		// backward steps and ends on the fourth element.
		if (index < (size >> 1)) {
			// forward search
			pResult = pElem;
			for (int n = 0; n <= index; ++n) pResult = pResult.next;
      return pResult.value;
		} else {
			// backward search
			pResult = pElem;
			for (int n = size; n > index; --n) pResult = pResult.prev;
      return pResult.value;
		}
	}
  
    
  public Iterator
  iterator () {
    return new UICIteratorForeward ();
  }

  public Iterator
  iteratorForeward () {
    return new UICIteratorForeward ();
  }

  public Iterator
  iteratorBackward () {
    return new UICIteratorBackward ();
  }

  /**
   * Yields the nodes themselves rather than their values, first to last, which is the form
   * addAllItems accepts.
   */
  public Iterator
  iteratorItem () {
    return new UICIteratorItem ();
  }
 
	class	UICIteratorForeward	implements	Iterator {
                
		private final UndoInfoCollection owner;
		private final int	expectedStamp;                             
		private UndoInfoCollectionItem current;
		
		public
		UICIteratorForeward ()	{
			owner = UndoInfoCollection.this;
			// Capturing stamp here ties the iterator to the list as it is now. Any later add,
			// remove or non-empty clear makes both hasNext and next throw ListModifiedException.
			expectedStamp = stamp;
			current = sentinel.next;
		}

		// iterator implementation                            
    
		public boolean
		hasNext () {
			if (owner.stamp != expectedStamp)  
        throw new ListModifiedException ();
			return (current != owner.sentinel) ? true : false;
		}
    
		public
		Object next () {
			if (owner.stamp != expectedStamp) 
        throw new ListModifiedException ();
			// Reaching the sentinel means the end of the list, so next throws instead of returning
			// the sentinel's value.
			if (current == owner.sentinel) throw new IllegalElementException ();                            
			Object result = current.value;
			current = current.next;
			return result;
		}
    
		public void
		remove () {      
      throw new UnsupportedMethodException ();
		}
    
	} // UICIteratorForeward class
  
  
  class	UICIteratorBackward	implements	Iterator {
                
		private final UndoInfoCollection owner;
		private final int	expectedStamp;                             
		private UndoInfoCollectionItem current;
		
		public
		UICIteratorBackward () {
			owner = UndoInfoCollection.this;
			expectedStamp = stamp;
			current = sentinel.prev;
		}
                             
		public boolean
		hasNext () {
			if (owner.stamp != expectedStamp)  
        throw new ListModifiedException ();
			return (current != owner.sentinel) ? true : false;
		}
    
		public Object
		next () {
			if (owner.stamp != expectedStamp)  
        throw new ListModifiedException ();
			if (current == owner.sentinel) throw new IllegalElementException ();                            
			Object result = current.value;
			current = current.prev;
			return result;
		}
    
		public void
		remove () {
      throw new UnsupportedMethodException ();
		}
    
	} // UICIteratorBackward class  
  
  class	UICIteratorItem	implements	Iterator {
                
		private final UndoInfoCollection owner;
		private final int	expectedStamp;                             
		private UndoInfoCollectionItem current;
		
		public
		UICIteratorItem ()	{
			owner = UndoInfoCollection.this;
			expectedStamp = stamp;
			current = sentinel.next;
		}
                             
		public boolean
		hasNext () {
			if (owner.stamp != expectedStamp)  
        throw new ListModifiedException ();
			return (current != owner.sentinel) ? true : false;
		}
    
		public
		Object next () {
			if (owner.stamp != expectedStamp)  
        throw new ListModifiedException ();
			if (current == owner.sentinel) throw new IllegalElementException ();                            
			UndoInfoCollectionItem result = current;
			current = current.next;
			return result;
		}
    
		public void
		remove () {
      throw new UnsupportedMethodException ();
		}
    
	} // UICIteratorItem class  
  
  
	public
	Object[]  toArray () {
		int	nsize;
		Object[] result = new Object [nsize = size ()];
		UndoInfoCollectionItem current = sentinel.next;
		for (int n = 0; n < nsize; ++n) {
			result[n] = current.value;
			current	= current.next;
		}      
		return result;
	} // Object[] toArray ()
  
  public
    Object[] toArray (Object[] arg) {

    if (arg == null) 
      throw new InvalidArgumentException ("StableCollection.toArray() argument may not be null.");

    int nsize = size ();
    Object[] result = arg;
    // A new array of the argument's runtime component type is made only when arg is too short.
    // Otherwise arg is filled in place, and slots past size keep their earlier contents.
    if (result.length < nsize) {
      result = (Object[]) Array.newInstance (arg.getClass().getComponentType(), nsize);
    }

    UndoInfoCollectionItem current = sentinel.next;
    for (int n = 0; n < nsize; ++n) {
      result[n] = current.value;
      current	= current.next;
    }      

    return result;
  }

	//--------------------------------------------------------------------------------------------------
  
	public final Object
	getFirst () {
		if (size == 0) throw new IllegalElementException ("trying to retrieve value from empty list");
		return sentinel.next.value;
	}
  
	public final Object
	getLast () {
		if (size == 0) throw new IllegalElementException ("trying to retrieve value from empty list");
		return sentinel.prev.value;
	}
    
  
	public final UndoInfoCollectionItem
	addFirst (Object value) {
		// On an empty list sentinel.next is the sentinel itself, so this inserts exactly where
		// addLast would.
		return addBefore (sentinel.next, value);
	}
    
	public final UndoInfoCollectionItem
	addLast (Object value) {
		// Inserting before the sentinel places the node after the current last element, because
		// the ring closes there.
		return addBefore (sentinel, value);
	}
    
	
	public final Object
	removeFirst () {
		// On an empty list this reads the sentinel's value, and removeAt then throws
		// IllegalElementException rather than returning it.
		Object result = sentinel.next.value;
		removeAt (sentinel.next);
		return result;
	}
    
	public final Object
	removeLast () {
		Object result = sentinel.prev.value;
		removeAt (sentinel.prev);
		return result;
	}

	
	public final UndoInfoCollectionItem
	addBefore (UndoInfoCollectionItem pSucc, Object value) {
		// pSucc must be the sentinel or a node of this list. The new node takes pSucc.prev as its
		// predecessor, both neighbours are pointed at it, and the returned node can later be
		// passed to removeAt.
		UndoInfoCollectionItem result = new UndoInfoCollectionItem (pSucc.prev, pSucc, value);
    result.prev.next = result;
    result.next.prev= result;
    ++size;
    ++stamp;
		return result;
	}
  
  private final void 
  appendItem (UndoInfoCollectionItem newItem) {
    insertBefore (sentinel, newItem);
  }
  
  private final void
  insertBefore (UndoInfoCollectionItem successor, UndoInfoCollectionItem newItem) {
    // The given node is reused rather than copied: its old links are overwritten and its value is
    // kept.
    newItem.prev = successor.prev;
    newItem.next = successor;
    successor.prev.next = newItem;
    successor.prev = newItem;
    ++size;
    ++stamp;   
  }
	
	
	final void
	removeAt (UndoInfoCollectionItem delElem) {
    // Removing the sentinel would break the ring, so it is refused.
    if (sentinel == delElem) throw new IllegalElementException ();
		delElem.prev.next = delElem.next;
		delElem.next.prev = delElem.prev;
    --size;
    ++stamp;
	}
	
	
	//--------------------------------------------------------------------------------------------------
  
} // UndoInfoCollection class
