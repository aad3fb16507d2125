/*
 * Registers layout contexts by name in two maps, one for node layout engines and one for edge
 * layout engines, each holding a LayoutContextInfo. Lookups by name search the node map first and
 * fall back to the edge map, so a name registered in both resolves to its node entry. Attribute
 * reads and writes go through the stored AttributeSet of the found context. Writes also push the
 * updated set to that context's engine through updateAttributeSet.
 */
package com.fensanix.graph.layout;

import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.IllegalValueException;
import com.fensanix.generic.attribute.VisitException;
import com.fensanix.generic.constraint.ConstraintViolationException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

/**
 * For Internal use Only!
 */

class GraphInfoCollection implements Serializable
{
  /**
   * Maps a context name to its LayoutContextInfo for contexts created with a NodeLayout;
   * edgeLayoutContexts does the same for EdgeLayout contexts.
   */
  private HashMap nodeLayoutContexts;
  private HashMap edgeLayoutContexts;

	
  GraphInfoCollection()
  {
    nodeLayoutContexts = new HashMap();
    edgeLayoutContexts = new HashMap();
  }


  /**
   * Rejects only a name already in the node map, so the same name may still exist in the edge map.
   * The edge variant below likewise checks only its own map.
   */
  final boolean add(String layoutContext, NodeLayout layoutEngine, AttributeSet layoutTemplate)
  {
    if (nodeLayoutContexts.containsKey(layoutContext)) return false;
    LayoutContextInfo layoutContextInfo = new LayoutContextInfo(layoutContext, layoutEngine, layoutTemplate);
    nodeLayoutContexts.put(layoutContext, layoutContextInfo);
    return true;
  }


  final boolean add(String layoutContext, EdgeLayout layoutEngine, AttributeSet layoutTemplate)
  {
    if (edgeLayoutContexts.containsKey(layoutContext)) return false;
    LayoutContextInfo layoutContextInfo = new LayoutContextInfo(layoutContext, layoutEngine, layoutTemplate);
    edgeLayoutContexts.put(layoutContext, layoutContextInfo);
    return true;
  }


  /**
   * Removes the name from the node map if it is there, and otherwise from the edge map, so a name
   * in both maps needs two calls to disappear completely. Returns false for an unknown name.
   */
  boolean remove(String layoutContext)
  {
    if (nodeLayoutContexts.containsKey(layoutContext))
    {
      return (nodeLayoutContexts.remove(layoutContext) != null) ? true : false;
    }
    else if (edgeLayoutContexts.containsKey(layoutContext))
    {
      return (edgeLayoutContexts.remove(layoutContext) != null) ? true : false;
    }

    return false;
  }


  final LayoutContextInfo get(String layoutContext)
  {
  	LayoutContextInfo layoutContextInfo = (LayoutContextInfo)nodeLayoutContexts.get(layoutContext);
  	if (layoutContextInfo != null) return layoutContextInfo;
    layoutContextInfo = (LayoutContextInfo)edgeLayoutContexts.get(layoutContext);
    return layoutContextInfo;
  }


  /**
   * Merges both key sets and sorts them alphabetically; a name registered in both maps appears
   * twice.
   */
  final String[] getLayoutContextList()
  {
    String[] nodeLayoutContextList = (String[])nodeLayoutContexts.keySet().toArray(new String[0]);
    String[] edgeLayoutContextList = (String[])edgeLayoutContexts.keySet().toArray(new String[0]);

    String[] layoutContextList = new String[nodeLayoutContextList.length + edgeLayoutContextList.length];

    System.arraycopy(nodeLayoutContextList, 0, layoutContextList, 0, nodeLayoutContextList.length);
    System.arraycopy(edgeLayoutContextList, 0, layoutContextList, nodeLayoutContextList.length, edgeLayoutContextList.length);

    Arrays.sort(layoutContextList);

    return layoutContextList;
  }


  final String[] getNodeLayoutContextList()
  {
    String[] layoutContextList = (String[])nodeLayoutContexts.keySet().toArray(new String[0]);
    Arrays.sort(layoutContextList);

    return layoutContextList;
  }


  final String[] getEdgeLayoutContextList()
  {
      String[] layoutContextList = (String[])edgeLayoutContexts.keySet().toArray(new String[0]);
      Arrays.sort(layoutContextList);

      return layoutContextList;
  }


  /**
   * Collects the context names whose engine reports the given name, checking the node engine for
   * node contexts and the edge engine for edge contexts. Entries with no engine of that kind are
   * skipped, and the sorted result may be empty.
   */
  final ArrayList getContextByLayoutEngine(String layoutEngineName)
  {
    LayoutContextInfo layoutContextInfo;
    ArrayList layoutContextCollection = new ArrayList();

    // for node layout engines

    Iterator i = nodeLayoutContexts.values().iterator();
    while (i.hasNext())
    {
      layoutContextInfo = (LayoutContextInfo)i.next();

      if (layoutContextInfo.layoutEngine != null &&
          layoutContextInfo.layoutEngine.getName().equals(layoutEngineName))
      {
        layoutContextCollection.add(layoutContextInfo.layoutContext);
      }
    }

    // for edge layout engines

    i = edgeLayoutContexts.values().iterator();
    while (i.hasNext())
    {
      layoutContextInfo = (LayoutContextInfo)i.next();

      if (layoutContextInfo.edgeLayoutEngine != null &&
          layoutContextInfo.edgeLayoutEngine.getName().equals(layoutEngineName))
      {
        layoutContextCollection.add(layoutContextInfo.layoutContext);
      }
    }

    sortContextNames(layoutContextCollection);
    return layoutContextCollection;
  }


  /**
   * Sorts the list in place by copying it into an array, sorting the array and writing each
   * element back at the same index, so the list keeps its size.
   */
  private final void sortContextNames(ArrayList layoutContextCollection)
  {
    String[] layoutContextNames = (String[])layoutContextCollection.toArray(new String[0]);
    Arrays.sort(layoutContextNames);

    int i = 0;
    while (i < layoutContextNames.length)
    {
      layoutContextCollection.set(i, layoutContextNames[i++]);
    }
  }


  final AttributeSet getLayoutContextAttributeSet(String layoutContext)
  {
    LayoutContextInfo layoutContextInfo = (LayoutContextInfo)nodeLayoutContexts.get(layoutContext);

    if (layoutContextInfo == null)
    {
      layoutContextInfo = (LayoutContextInfo)edgeLayoutContexts.get(layoutContext);
      if (layoutContextInfo == null) return null;
    }

    return layoutContextInfo.layoutAttribute;
  }


  /**
   * Tries the exact attribute name, then the pattern "*:" plus the name, and returns the first
   * match's value. Returns null if the set is missing, nothing matches or the search throws
   * VisitException.
   */
  final Object getLayoutAttribute(String layoutContext, String attributeName)
  {
    LayoutContextInfo layoutContextInfo = (LayoutContextInfo)nodeLayoutContexts.get(layoutContext);
    if (layoutContextInfo == null) layoutContextInfo = (LayoutContextInfo)edgeLayoutContexts.get(layoutContext);

    if (layoutContextInfo.layoutAttribute != null)
    {
      try
      {
        Iterator iterator = layoutContextInfo.layoutAttribute.findNoThrow(attributeName);
        if (!iterator.hasNext()) iterator = layoutContextInfo.layoutAttribute.find("*:" + attributeName);
        if (!iterator.hasNext()) return null;
        Attribute attribute = (Attribute)iterator.next();
        return attribute.getValue();
      }
      catch (VisitException e)
      {
        e.printStackTrace();
        return null;
      }
    }
    else
    {
      return null;
    }
  }


  /**
   * Returns false only when no context has this name. A missing attribute or a rejected value
   * still yields true, and the exceptions are printed rather than thrown.
   */
  final boolean setLayoutAttribute(String layoutContext, String attributeName, Object attributeValue)
  {
    LayoutContextInfo layoutContextInfo = (LayoutContextInfo)nodeLayoutContexts.get(layoutContext);
    if (layoutContextInfo == null) layoutContextInfo = (LayoutContextInfo)edgeLayoutContexts.get(layoutContext);

    if (layoutContextInfo != null)
    {
      try
      {
        Iterator iterator = layoutContextInfo.layoutAttribute.findNoThrow(attributeName);
        if (!iterator.hasNext()) iterator = layoutContextInfo.layoutAttribute.findNoThrow("*:" + attributeName);
        if (!iterator.hasNext()) return true;
        Attribute attribute = (Attribute)iterator.next();
        // An immutable attribute is unlocked just for this write and relocked in finally, so it is
        // immutable again even if setValue throws.
        boolean forceMutable = false;
        if (!attribute.isMutable())
        {
          attribute.setMutable(true);
          forceMutable = true;
        }
        try
        {
          attribute.setValue(attributeValue);
        }
        finally
        {
          if (forceMutable) attribute.setMutable(false);
        }
        // The whole set, not just the changed attribute, is handed to whichever engine the context
        // holds, with the node engine taking precedence.
        if(layoutContextInfo.layoutEngine != null)
          layoutContextInfo.layoutEngine.updateAttributeSet(layoutContextInfo.layoutAttribute);
        else
          layoutContextInfo.edgeLayoutEngine.updateAttributeSet(layoutContextInfo.layoutAttribute);        	
      }
      catch (ConstraintViolationException e)
      { e.printStackTrace(); }
      catch (IllegalValueException e)
      { e.printStackTrace(); }

      return true;
    }
    else
    {
      return false;
    }
  }


  final boolean setLayoutContextAttributeSet(String layoutContext, AttributeSet newValues)
  {
    LayoutContextInfo layoutContextInfo = (LayoutContextInfo)nodeLayoutContexts.get(layoutContext);
    if (layoutContextInfo == null) layoutContextInfo = (LayoutContextInfo)edgeLayoutContexts.get(layoutContext);

    if (layoutContextInfo != null)
    {
      // the layout engine may have a predefined setup that has to be refreshed for each new config

      if(layoutContextInfo.layoutEngine != null)
        layoutContextInfo.layoutEngine.updateAttributeSet(newValues);
      else
        layoutContextInfo.edgeLayoutEngine.updateAttributeSet(newValues);
      // The stored set receives either a clone of newValues or a merge from it, never newValues
      // itself.
      layoutContextInfo.setLayoutAttributes(newValues); 
      return true;
    }
    else
    {
      return false;
    }
  }


  /**
   * Iterates over node-layout contexts only; edge contexts are not included.
   */
  final Iterator getIterator()
  {
    return nodeLayoutContexts.values().iterator();
  }
}
