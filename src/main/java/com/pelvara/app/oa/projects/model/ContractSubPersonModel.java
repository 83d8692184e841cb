package com.pelvara.app.oa.projects.model;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.List;

/**
 * The ids of the users whose contracts the current user may see.
 */
@JsonSerializable
public class ContractSubPersonModel implements Serializable {

    public List<Long> subordinate;
}
