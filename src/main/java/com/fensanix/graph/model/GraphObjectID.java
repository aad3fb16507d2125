package com.fensanix.graph.model;

/**
 * A small utility class that maintains a counter to smartly distribute
 * IDs among graph objects having the <code>GraphObject</code> interface.
 *
 * 
 */

public class GraphObjectID {

    
    /**
     * Counting starts at 1, so IDs handed out here are positive.
     */
    private static long nextID = 1;
    
    /**
     * To avoid instantiating this class.
     */
    private GraphObjectID() {
        
    }
    
    
    /**
     * Returns an ID that has not yet been used by the current runtime.
     * Note that this ID is only locally unique to the current runtime and 
     * should not be used for object identification in XML formats. The nodes
     * and edges that maintain this ID have <code>ObjectID</code> to match the 
     * local ID to.
     * 
     * @return unique ID number
     */
    public static long getNextID() {
        // Post-increment returns the current value and then advances it, so successive calls yield
        // 1, 2, 3 and so on.
        return nextID++;
    }
    
    /**
     * Adjusts the next object ID upon
     * the upper ID limit if this is required.
     * 
     * @param id an upper limit of the used ID space.
     */
    public static void adjustNextID(final long id) {
    	// This only ever raises the counter: adjusting to 10 makes the next ID at least 11, and a
    	// smaller id leaves the counter unchanged.
    	nextID = Math.max(nextID, id+1);
    }
    
}
