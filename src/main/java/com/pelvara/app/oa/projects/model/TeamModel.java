package com.pelvara.app.oa.projects.model;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A project team with its leaders, participators and projects.
 */
@JsonSerializable
public class TeamModel implements Serializable {

    public long id;
    public String title;
    public String[] leaders;
    public String[] participators;
    public long ownerId;
    public ArrayList<ProjectModel> projects;
}
