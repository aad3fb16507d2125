/*
 * Node of UndoInfoCollection's ring: prev and next link neighbours, value holds the element; the
 * sentinel's value stays null.
 */
package com.fensanix.graph.defaultview;

//------------------------------------------------------------------------------
final class UndoInfoCollectionItem {
  
public	UndoInfoCollectionItem	prev;
public	UndoInfoCollectionItem	next;
public	Object	value;

public
UndoInfoCollectionItem () {}

public
UndoInfoCollectionItem (UndoInfoCollectionItem inPrev, UndoInfoCollectionItem inNext, Object inValue) {
   prev	= inPrev; next = inNext; value = inValue; 
}

}
