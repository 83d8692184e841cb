package com.pelvara.app.oa.crm.model;

import java.io.Serializable;

public class ContractStatisticModel2 implements Serializable {
}
