/*
 * Serializable set of float and int values for a stamp's current degree, x and y delta, scale
 * value and last point x and y, with no logic.
 */
package com.pelvara.oa.model;

import java.io.Serializable;

public class ImageEffectStampReferences implements Serializable {
        public float curDegree;
        public int curDeltaX;
        public int curDeltaY;
        public float curScaleValue;
        public int curLastPointX;
        public int curLastPointY;
}
