/*
 * Favorite record made of nine text fields with paired getters and setters. Nothing is validated,
 * so any field may be null, and count and saveTime must be parsed by callers that need numbers.
 */
package com.alsavo.commons.dbbean;

/** 收藏: 以 contentType + dataId 区分, saveTime 为毫秒文本 */
public class DDFavouriteBean {
	private String contentType, dataId, title, brief, pic1, pic2, pic3, count, saveTime;

	public String getContentType() { return contentType; }
	public void setContentType(String contentType) { this.contentType = contentType; }
	public String getDataId() { return dataId; }
	public void setDataId(String dataId) { this.dataId = dataId; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getBrief() { return brief; }
	public void setBrief(String brief) { this.brief = brief; }
	public String getPic1() { return pic1; }
	public void setPic1(String pic1) { this.pic1 = pic1; }
	public String getPic2() { return pic2; }
	public void setPic2(String pic2) { this.pic2 = pic2; }
	public String getPic3() { return pic3; }
	public void setPic3(String pic3) { this.pic3 = pic3; }
	public String getCount() { return count; }
	public void setCount(String count) { this.count = count; }
	public String getSaveTime() { return saveTime; }
	public void setSaveTime(String saveTime) { this.saveTime = saveTime; }
}
