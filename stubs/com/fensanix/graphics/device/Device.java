/* Stand-in for the absent com.fensanix.graphics library: an output surface that renderers draw on. */
package com.fensanix.graphics.device;

public interface Device {
}
