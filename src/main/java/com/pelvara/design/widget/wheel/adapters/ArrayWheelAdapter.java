package com.pelvara.design.widget.wheel.adapters;

// SHELL
public class ArrayWheelAdapter<T> {
}
