package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

/**
 * Stand-in for PoiItemDetail of the old AMap (Gaode) search SDK, which no registry serves: a place
 * with its details.
 */
public class PoiItemDetail extends PoiItem {
}
