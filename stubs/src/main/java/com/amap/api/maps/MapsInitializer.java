/* Stand-in for the AMap SDK's MapsInitializer (the real SDK can't be had here): holds the offline map folder the app sets. */
package com.amap.api.maps;

public class MapsInitializer {
	public static String sdcardDir;
}
