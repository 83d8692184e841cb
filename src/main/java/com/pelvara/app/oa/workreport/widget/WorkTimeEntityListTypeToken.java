package com.pelvara.app.oa.workreport.widget;

import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.workreport.Model.report.WorkTimeEntity;

import java.util.ArrayList;

/**
 * Gson type token that carries the full generic type ArrayList<WorkTimeEntity>. Type erasure means
 * a plain Class object cannot express this type.
 */
class WorkTimeEntityListTypeToken extends TypeToken<ArrayList<WorkTimeEntity>> {
}
