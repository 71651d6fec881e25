/*
 * Stand-in for the module's network extension. The simulated modem has no
 * network of its own, so it has no network error to report: 0, none.
 */
package com.galsatia.misc;

public class NetExtension {
	public static int LastNetError() {
		return 0;
	}
}
