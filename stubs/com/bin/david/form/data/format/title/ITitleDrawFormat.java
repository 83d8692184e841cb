package com.bin.david.form.data.format.title;

/**
 * Stand-in for ITitleDrawFormat of the SmartTable library, which no registry serves: how a column title is drawn.
 * The stand-in table draws nothing, so it asks nothing of it.
 */
public interface ITitleDrawFormat {
}
