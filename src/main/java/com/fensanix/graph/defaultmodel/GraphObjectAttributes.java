package com.fensanix.graph.defaultmodel;

/**
 * Defines the attributenames which can be set for graph objects.
 * Each of these attribute names has a standard meaning.
 * 
 */
public class GraphObjectAttributes {
    public final static String ATTRIBUTENAME_LABEL = "Label"; //$NON-NLS-1$
    public final static String ATTRIBUTENAME_DESCRIPTION = "Description"; //$NON-NLS-1$
    public final static String ATTRIBUTENAME_CUSTOM = "Custom"; //$NON-NLS-1$

    /**
     * Private constructor: this class only holds constants and is never instantiated.
     */
    private GraphObjectAttributes() {
    }
}
