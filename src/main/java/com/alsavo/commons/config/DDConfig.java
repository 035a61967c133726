/*
 * init parses the whole config JSON and publishes it in static fields. The API host, app id and
 * key go into DDConstants, and Gson maps the three sections, turning every JSON string in a
 * DDColor position into a DDColor. init must run before readers such as DDModule.getThemeColor,
 * which reads menu.
 */
package com.alsavo.commons.config;

import java.util.ArrayList;
import java.util.List;

import com.alsavo.commons.constants.DDConstants;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

/**
 * 应用配置, 启动时由 DDUIApplication 从 assets/config.json 读入
 */
public class DDConfig {
	public static AppConfig appConfig;
	public static Menu menu;
	public static List<DDModule> moduleList = new ArrayList<DDModule>();

	public static void init(String json) {
		// The adapter passes the raw string to the DDColor constructor, so "#..." becomes a color
		// and anything else becomes a drawable name.
		Gson gson = new GsonBuilder().registerTypeAdapter(DDColor.class,
				(JsonDeserializer<DDColor>) (e, t, c) -> new DDColor(e.getAsString())).create();
		JsonObject root = JsonParser.parseString(json).getAsJsonObject();
		// A missing key makes get return null, and getAsString then throws, leaving init only
		// partly applied.
		DDConstants.API_HOST = root.get("apiHost").getAsString();
		DDConstants.APP_ID = root.get("appId").getAsString();
		DDConstants.APP_KEY = root.get("appKey").getAsString();
		// An absent section deserializes to null and replaces the earlier value; the same applies
		// to moduleList's initial empty list.
		appConfig = gson.fromJson(root.get("appConfig"), AppConfig.class);
		menu = gson.fromJson(root.get("menu"), Menu.class);
		moduleList = gson.fromJson(root.get("moduleList"), new TypeToken<ArrayList<DDModule>>() {
		}.getType());
	}

	public static class AppConfig {
		public AppInfo appInfo;
		public Extras extras;
		public Api api;
	}

	public static class AppInfo {
		public String id, rcAppKey, siteId, sortId;
	}

	public static class Extras {
		public boolean favoritesInMenu, uCenterInMenu;
	}

	public static class Api {
		public SeekHelp seekHelp;
	}

	/** 求助接口, 每个地址都已带查询串 */
	public static class SeekHelp {
		public String listHelpUrl, myCommentsUrl, helpDetailUrl, createHelpUrl, deleteHelpUrl, createCommentUrl,
				listCommnetsUrl, listJointUrl, createJointUrl, deleteJointUrl;
	}

	public static class NavBar {
		public DDColor bg;
	}

	/** 首页菜单; 边距和格子尺寸为 320 基准 */
	public static class Menu {
		public DDModule more;
		public DDColor homeBg, mainColor;
		public NavBar navBar;
		public DDSlide slide;
		public int paddingLeft, paddingRight, paddingTop, paddingBottom, itemWidth, itemHeight;

		public int getThemeColor() {
			// Throws if the menu section had no mainColor.
			return mainColor.getColor();
		}
	}
}
