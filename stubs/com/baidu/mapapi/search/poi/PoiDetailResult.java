package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for PoiDetailResult of the Baidu map SDK, which no registry serves.
 */
public class PoiDetailResult extends SearchResult {
}
