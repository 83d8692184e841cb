/*
 * Data holder for a new group's id and name, filled from the reply JSON.
 */
package com.pelvara.oa.net;

public class CreateGroupModel {

    final
    PostShareMessageApi api;
    public int id;
    public String fullname;

    public CreateGroupModel(PostShareMessageApi api) {
        this.api = api;
    }
}
