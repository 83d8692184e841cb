package com.pelvara.design.view;

// SHELL
public abstract class BaseFloatingWindow {
    public interface FloatWindowClickListener {}
}
