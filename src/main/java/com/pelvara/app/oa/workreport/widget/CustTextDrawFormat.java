/*
 * Text draw format holding a cache map of soft-referenced string arrays, which the garbage
 * collector may clear under memory pressure.
 */
package com.pelvara.app.oa.workreport.widget;

import com.bin.david.form.data.format.draw.IDrawFormat;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class CustTextDrawFormat implements IDrawFormat {
    private Map<String, SoftReference<String[]>> cache = new HashMap<>();
}
