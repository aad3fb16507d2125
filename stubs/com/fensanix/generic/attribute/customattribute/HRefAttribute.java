/* Stand-in for the absent com.fensanix.generic library: an attribute holding a link target (value) and the frame to open it in. */
package com.fensanix.generic.attribute.customattribute;

import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.IllegalNameException;
import com.fensanix.generic.attribute.IllegalValueException;

public class HRefAttribute extends Attribute {

	private final String targetFrame;

	public HRefAttribute(String name, String href, String targetFrame) throws IllegalNameException, IllegalValueException {
		super(name, href);
		this.targetFrame = targetFrame;
	}

	public String getTargetFrame() {
		return targetFrame;
	}
}
