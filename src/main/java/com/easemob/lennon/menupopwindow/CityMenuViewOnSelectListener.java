/*
 * Callback that receives an area and its three place names once chosen.
 */
package com.easemob.lennon.menupopwindow;

public interface CityMenuViewOnSelectListener {
	void getValue(Area area, String provincial, String city, String district);
}
