package com.lanlelor.tcn;

import org.json.JSONException;
import org.json.JSONObject;

public class App {
	public String id;
	public String app_id;
	public String name;
	public String banner_url;
	public String target_url;
	public int priority;
	public double rnd;

	public App(JSONObject json) throws JSONException {
		this.id = json.getString("id");
		this.app_id = json.getString("app_id");
		this.name = json.getString("name");
		this.banner_url = json.getString("banner_url");
		this.target_url = json.getString("target_url");
		this.priority = Integer.parseInt(json.getString("priority"));
	}
}
