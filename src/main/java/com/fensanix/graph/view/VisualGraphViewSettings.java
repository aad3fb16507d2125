package com.fensanix.graph.view;

/**
 * Settings for the <code>VisualGraphView</code>.
 * <p/>
 */
public class VisualGraphViewSettings
{
	/**
	 * Affects the rollback of <code>edit CompositeVeto</code> and <code>remove CompositeVeto</code>.
	 * In case, this flag is set to false both restorings as well as cancellations get done by the <code>VisualGraphView</code>.
	 */
	public static boolean MEMENTO_ROLLBACK_ACTIVATED = false;
	
	/**
	 * Hidden constructor.
	 */
	private VisualGraphViewSettings()
	{
		// The constructor is private, so the class only carries its static flag and is never
		// instantiated.
		super();
	}
}
