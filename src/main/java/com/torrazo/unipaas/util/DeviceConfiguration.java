/*
 * Joins the device's screen size, aspect and density names into one qualifier string.
 */
package com.torrazo.unipaas.util;

/**
 * Screen size, aspect and density buckets of the device, named as Android resource qualifiers
 */
public class DeviceConfiguration {
	/**
	 * Public fields set by the caller; toString joins them as they are.
	 */
	public String ScreenSize;
	public String ScreenAspect;
	public String ScreenDPI;

	/**
	 * @return the resource folder qualifiers, e.g. "normal-notlong-hdpi"
	 */
	@Override
	public String toString() {
		return ScreenSize + "-" + ScreenAspect + "-" + ScreenDPI;
	}
}
