/* Stand-in for the absent com.fensanix.generic library: receives the notifications of an Observable. */
package com.fensanix.generic.util;

public interface Observer {

	void update(Observable source, Object arg);
}
