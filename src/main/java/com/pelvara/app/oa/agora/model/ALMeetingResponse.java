/*
 * Generic result envelope whose responseCode is compared with SUCCESS (200) or ERROR (400), with
 * the typed payload in data.
 */
package com.pelvara.app.oa.agora.model;

import java.io.Serializable;

public class ALMeetingResponse<T> implements Serializable {

    public static final int SUCCESS = 200;
    public static final int ERROR = 400;

    private static final long serialVersionUID = 635471687123838085L;

    public int responseCode;

    public T data;

}
