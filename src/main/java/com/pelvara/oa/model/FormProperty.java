/*
 * Holds a form title and two int arrays as public fields, with no behavior.
 */
package com.pelvara.oa.model;

public class FormProperty {

    public String formTitle;
    public int[] formScope;
    public int[] formExportAdmin;

}
