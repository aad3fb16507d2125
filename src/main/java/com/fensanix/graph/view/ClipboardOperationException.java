package com.fensanix.graph.view;

import com.fensanix.generic.util.DynamicException;

/* file:	ClipboardOperationException.java
 * 
 * 			graph/view package
 *
 * Description: will be raised e.g. durring copy(), cut(), paste() methods
 *  
 */

public class ClipboardOperationException extends DynamicException
{
    /**
     * Keeps only a message and chains no cause to the superclass.
     */
    public ClipboardOperationException( String msg)
        { super(msg); }
}
