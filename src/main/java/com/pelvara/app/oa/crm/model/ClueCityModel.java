package com.pelvara.app.oa.crm.model;

import java.io.Serializable;

public class ClueCityModel implements Serializable {
}
