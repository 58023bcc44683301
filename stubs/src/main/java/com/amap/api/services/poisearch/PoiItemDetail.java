/* Stand-in for the AMap SDK's PoiItemDetail (the real SDK can't be had here): the detail-search result type named by OnPoiSearchListener; the stand-in search never produces one. */
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
