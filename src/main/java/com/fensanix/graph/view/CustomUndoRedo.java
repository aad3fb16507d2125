package com.fensanix.graph.view;

/**
 * Controls a custom undo/redo functionality. A handler can implement those
 * two method to perform custom operations if an undo/redo is requested 
 * during interaction.
 */
public interface CustomUndoRedo {
	
	/**
	 * Called when an undo is requested.
	 */
	public void undo();
	
	/**
	 * Called when a redo is done.
	 */
	public void redo();
	
}
