/*
 * Empty serializable type with no fields, so instances carry no data.
 */
package com.pelvara.app.oa.work.model;

import java.io.Serializable;

public class MyApprovalEntity implements Serializable {
}
