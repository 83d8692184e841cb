package com.pelvara.app.oa.projects.contract.model;

import java.io.Serializable;
import java.util.List;

/**
 * A contract type. types holds 1 (payment) and/or 2 (receipt); typeAdmin lists the ids of the
 * users who administer contracts of this type.
 */
public class ContractTypeModel implements Serializable {

    private String id;
    private String name;
    private List<Integer> types;
    private List<String> typeAdmin;

    public ContractTypeModel() {
    }

    public ContractTypeModel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Integer> getTypes() {
        return types;
    }

    public List<String> getTypeAdmin() {
        return typeAdmin;
    }
}
