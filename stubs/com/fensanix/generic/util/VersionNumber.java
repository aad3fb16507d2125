/* Stand-in for the absent com.fensanix.generic library: a four-part version number (major.minor.release.build). */
package com.fensanix.generic.util;

public class VersionNumber {

	private final int[] parts;

	public VersionNumber(int major, int minor, int release, int build) {
		parts = new int[] {major, minor, release, build};
	}

	/** Parses "a[.b[.c[.d]]]" of non-negative integers; missing parts are 0. */
	public VersionNumber(String version) throws VersionNumberParseException {
		parts = new int[4];
		String[] tokens = version == null ? new String[0] : version.trim().split("\\.", -1);
		if (tokens.length < 1 || tokens.length > 4) {
			throw new VersionNumberParseException("not a version number: " + version);
		}
		for (int i = 0; i < tokens.length; i++) {
			try {
				parts[i] = Integer.parseInt(tokens[i].trim());
			} catch (NumberFormatException e) {
				throw new VersionNumberParseException("not a version number: " + version);
			}
			if (parts[i] < 0) {
				throw new VersionNumberParseException("negative part in version number: " + version);
			}
		}
	}
}
