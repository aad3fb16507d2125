/* Stand-in for the absent com.fensanix.generic library: an action a view runs, e.g. when a bound key is pressed. */
package com.fensanix.generic.command;

public interface Command {
}
