package com.pelvara.app.oa.crm.model;

import java.io.Serializable;

public class StatisticRankItem implements Serializable {
}
