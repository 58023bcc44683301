/* Stand-in for the AMap SDK's WalkRouteResult (the real SDK can't be had here): the walking-route result type named by OnRouteSearchListener; the stand-in never produces one. */
package com.amap.api.services.route;

public class WalkRouteResult {
}
