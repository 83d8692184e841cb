/*
 * Stamp choice for image editing, holding the stamp image URI and a preview image URI as strings;
 * both start empty.
 */
package com.pelvara.oa.model;

import java.io.Serializable;

public class ImageEffectStampModel extends ImageEffectModel implements Serializable {
    public String stampImageUri = "";
    public String stampPreviewImgUri = "";
}
