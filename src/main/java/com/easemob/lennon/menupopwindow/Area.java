/*
 * Immutable region record holding a name, its own code and its parent's code. CityMenuView passes
 * an area's code to CityDBhelper.getArea to fetch the next level down.
 */
package com.easemob.lennon.menupopwindow;

/**
 * 地区(省、市或区)
 */
public class Area {
	private String name;// 名称
	private String code;// 地区编码
	private String pcode;// 上级地区编码

	/**
	 * The parameter order is code, name, pcode, which differs from the field order.
	 */
	public Area(String code, String name, String pcode) {
		this.code = code;
		this.name = name;
		this.pcode = pcode;
	}

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}

	public String getPcode() {
		return pcode;
	}
}
