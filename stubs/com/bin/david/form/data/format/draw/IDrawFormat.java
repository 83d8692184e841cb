package com.bin.david.form.data.format.draw;

/**
 * Stand-in for IDrawFormat of the SmartTable library, which no registry serves: how a cell is drawn. The stand-in
 * table draws nothing, so it asks nothing of it.
 */
public interface IDrawFormat {
}
