/* Stand-in for the AMap SDK's BusRouteResult (the real SDK can't be had here): the bus-route result type named by OnRouteSearchListener; the stand-in never produces one. */
package com.amap.api.services.route;

public class BusRouteResult {
}
