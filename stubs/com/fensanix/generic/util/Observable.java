/* Stand-in for the absent com.fensanix.generic library: an object whose observers are told of its changes. */
package com.fensanix.generic.util;

import java.util.Collection;

public interface Observable {

	void addObserver(Observer o);

	void deleteObserver(Observer o);

	void deleteObservers();

	Collection getObservers();

	void setChanged();

	void clearChanged();

	void notifyObservers();

	void notifyObservers(Object arg);
}
