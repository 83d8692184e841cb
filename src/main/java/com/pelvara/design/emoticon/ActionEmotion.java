package com.pelvara.design.emoticon;

// SHELL
public class ActionEmotion {
}
