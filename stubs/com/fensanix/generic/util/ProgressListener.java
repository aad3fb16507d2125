/* Stand-in for the absent com.fensanix.generic library: receives the progress of a long operation. */
package com.fensanix.generic.util;

public interface ProgressListener {

	/** The progress so far, in percent. */
	void setPercentage(double percentage);
}
