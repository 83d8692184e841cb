package com.baidu.mapapi.search.core;

/**
 * Stand-in for SearchResult of the Baidu map SDK, which no registry serves: the base of every search answer.
 * The stand-in searches nothing, so each answer is RESULT_NOT_FOUND.
 */
public class SearchResult {
    public enum ERRORNO {
        NO_ERROR, RESULT_NOT_FOUND
    }

    public ERRORNO error = ERRORNO.RESULT_NOT_FOUND;
}
