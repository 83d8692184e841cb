/*
 * Lists target user ids for a session; the list starts empty.
 */
package com.pelvara.app.oa.agora.model;

import java.util.ArrayList;

public class MuteUserModel {

    public String sessionId;

    public ArrayList<String> targetIds = new ArrayList<>();
}
