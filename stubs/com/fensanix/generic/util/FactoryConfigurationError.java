/* Stand-in for the absent com.fensanix.generic library: an implementation class could not be found or created. */
package com.fensanix.generic.util;

public class FactoryConfigurationError extends Error {

	public FactoryConfigurationError(String message) {
		super(message);
	}

	public FactoryConfigurationError(Throwable cause) {
		super(cause);
	}
}
