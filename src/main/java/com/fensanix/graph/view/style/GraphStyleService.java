/*
 * Gives graph view code a static way to load styles from a named resource by delegating to
 * StyleService.
 */
package com.fensanix.graph.view.style;

import com.fensanix.composite.style.StyleService;
import com.fensanix.generic.persistence.ReadException;

public class GraphStyleService 
{
    /**
     * Private, so the class is used only through its static method.
     */
    private GraphStyleService() { }
    
    public static final void loadStylesFromResource(String resourceName, Class clazz)
        throws ReadException
    {
        // Any ReadException from StyleService reaches the caller unchanged.
        StyleService.loadStylesFromResource(resourceName, clazz);
    }
}
