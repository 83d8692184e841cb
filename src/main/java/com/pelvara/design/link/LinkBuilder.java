package com.pelvara.design.link;

// SHELL
public class LinkBuilder {
}
