/* Stand-in for the absent com.fensanix.generic library: the plain Observable: notifies its observers in registration order once changed. */
package com.fensanix.generic.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class DefaultObservable implements Observable {

	private final List<Observer> observers = new ArrayList<>();
	private boolean changed;

	public synchronized void addObserver(Observer o) {
		if (o == null) {
			throw new NullPointerException();
		}
		if (!observers.contains(o)) {
			observers.add(o);
		}
	}

	public synchronized void deleteObserver(Observer o) {
		observers.remove(o);
	}

	public synchronized void deleteObservers() {
		observers.clear();
	}

	/** A read-only snapshot of the observers. */
	public synchronized Collection getObservers() {
		return Collections.unmodifiableList(new ArrayList<>(observers));
	}

	public synchronized void setChanged() {
		changed = true;
	}

	public synchronized void clearChanged() {
		changed = false;
	}

	public void notifyObservers() {
		notifyObservers(null);
	}

	/** Calls update(this, arg) on each observer if changed, then clears the changed flag. */
	public void notifyObservers(Object arg) {
		Observer[] targets;
		synchronized (this) {
			if (!changed) {
				return;
			}
			changed = false;
			targets = observers.toArray(new Observer[0]);
		}
		for (Observer o : targets) {
			o.update(this, arg);
		}
	}
}
