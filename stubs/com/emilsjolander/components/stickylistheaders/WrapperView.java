package com.emilsjolander.components.stickylistheaders;

public class WrapperView {
}
