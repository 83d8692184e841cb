/*
 * A plain serializable record for one WiFi entry: its id, name, MAC, company and ctime.
 */
package com.pelvara.app.oa.attendance.model;

import com.facebook.common.internal.DoNotStrip;

import java.io.Serializable;

@DoNotStrip
public class KaoQinWIFIModel implements Serializable{
   public String ctime;
   public String id;
   public String mac_address;
   public String name;
   public String company_id;
}
