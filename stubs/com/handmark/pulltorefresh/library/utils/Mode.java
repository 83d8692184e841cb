package com.handmark.pulltorefresh.library.utils;

public class Mode {
}
