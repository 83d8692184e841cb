/*
 * Holds one trader's record as plain strings and converts it to and from a JSONObject. merge
 * copies only the keys present in the input and leaves every other field as it was, so repeated
 * calls layer data onto the same object. getJSONObject writes all fields back under the same keys.
 * The end capital is written under "endCaptial", which merge accepts as a fallback, so its output
 * can be merged again.
 */
package com.pelvara.oa.model;

import org.json.JSONException;
import org.json.JSONObject;

public class YXFutureTrader{
	
	/**
	 * A null argument leaves every field null, the same as the no-argument constructor.
	 */
	public YXFutureTrader(JSONObject jo){
		if(jo!=null){
			merge(jo);
		}
	}
	
	/**
	 * If getString throws, fields set earlier in this call keep their new values and the keys
	 * after it are skipped, because one catch wraps every step.
	 */
	public void merge(JSONObject jo){
		try{
			if(jo.has("userType"))
				this.setType(jo.getString("userType"));
			
			if(jo.has("top"))
				this.setTop(jo.getString("top"));
			
			if(jo.has("userid"))
				this.setUserid(jo.getString("userid"));
			
			if(jo.has("name"))
				this.setName(jo.getString("name"));
			
			if(jo.has("days"))
				this.setDays(jo.getString("days"));
			
			if(jo.has("startCapital"))
				this.setStartCapital(jo.getString("startCapital"));
			
			// "endCapital" wins when both keys are present. "endCaptial" is the key getJSONObject
			// writes, so an object rebuilt from that output still gets its end capital.
			if(jo.has("endCapital"))
				this.setEndCapital(jo.getString("endCapital"));
			else if(jo.has("endCaptial"))
				this.setEndCapital(jo.getString("endCaptial"));
			
			if(jo.has("profit"))
				this.setProfit(jo.getString("profit"));
			
			if(jo.has("token"))
				this.setToken(jo.getString("token"));
			
			if(jo.has("secret"))
				this.secret = jo.getString("secret");
			
			if(jo.has("overview"))
				this.setOverview(jo.getString("overview"));
			
			if(jo.has("share"))
				this.setShare(jo.getString("share"));
			
			if(jo.has("late"))
				this.setLate(jo.getString("late"));
			
			if(jo.has("viewCount"))
				this.setViewCount(jo.getString("viewCount"));
		}catch(JSONException je){
			je.printStackTrace();
		}
	}
	public YXFutureTrader(){
	}

	private String type;//用户类型
	private String top;
	private String userid;//用户id
	private String name;//用户名
	private String days;
	private String startCapital;
	private String endCapital;
	private String profit;
	private String token;
	private String secret;
	private String overview;//简介
	private String share;
	private String late;
	private String viewCount;
	
	/**
	 * Builds a new object on each call. The org.json put removes the key for a null value, so
	 * fields that were never set are left out of the result rather than stored as null.
	 */
	public JSONObject getJSONObject() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("userType", getType());
			jo.put("top", getTop());
			jo.put("userid", getUserid());
			jo.put("name", getName());
			jo.put("days", getDays());
			jo.put("startCapital", getStartCapital());
			// Written under "endCaptial", not "endCapital". merge reads either key, but other
			// readers must look for this spelling.
			jo.put("endCaptial", getEndCapital());
			jo.put("profit", getProfit());
			jo.put("token", getToken());
			jo.put("secret", getSecret());
			jo.put("overview", getOverview());
			jo.put("share", getShare());
			jo.put("late", getLate());
			jo.put("viewCount", getViewCount());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}
	public String getSecret() {
		return secret;
	}
	public void setSecret(String secret) {
		this.secret = secret;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getProfit() {
		return profit;
	}
	public void setProfit(String profit) {
		this.profit = profit;
	}
	public String getEndCapital() {
		return endCapital;
	}
	public void setEndCapital(String endCapital) {
		this.endCapital = endCapital;
	}
	public String getDays() {
		return days;
	}
	public void setDays(String days) {
		this.days = days;
	}
	public String getLate() {
		return late;
	}
	public void setLate(String late) {
		this.late = late;
	}
	public String getTop() {
		return top;
	}
	public void setTop(String top) {
		this.top = top;
	}
	public String getStartCapital() {
		return startCapital;
	}
	public void setStartCapital(String startCapital) {
		this.startCapital = startCapital;
	}
	public String getOverview() {
		return overview;
	}
	public void setOverview(String overview) {
		this.overview = overview;
	}
	public String getShare() {
		return share;
	}
	public void setShare(String share) {
		this.share = share;
	}
	public String getViewCount() {
		return viewCount;
	}
	public void setViewCount(String viewCount) {
		this.viewCount = viewCount;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	
	
}
