package com.fensanix.graph.view;

/**
 * Describes the direction restrictions of a visual port.
 */
public interface VisualPortDenotation
	{
	/**
	 * Tests whether the given direction is accepted.
	 * 
	 * @param	degrees		the degrees of the candidate.
	 * 
	 * @return	true if accepted.
	 */
	boolean isDirectionAccepted(double degrees);
	
	/**
	 * Returns the bounded interval.
	 * 
	 * @return	the interval bounds.
	 */
	double[] getBoundedInterval();

	/**
	 * The result is typed as the interface, so callers can rely only on its declared queries.
	 */
	VisualPortDenotation deepCopy();
	}
