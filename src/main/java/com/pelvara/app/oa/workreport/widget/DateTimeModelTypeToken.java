/*
 * Gson type token that carries the DateTimeModel type.
 */
package com.pelvara.app.oa.workreport.widget;

import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.workreport.Model.report.DateTimeModel;

class DateTimeModelTypeToken extends TypeToken<DateTimeModel>{
}
