/*
 * Holds one page of logbook results. The total, limit and offset come from the JSON fields of
 * those names, and the item list is attached separately through setDataList.
 */
package com.melriro.telematics.logbook.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LogbookData {

	@SerializedName("total")
	private int total;

	@SerializedName("limit")
	private int limit;

	@SerializedName("offset")
	private int offset;

	private List<LogbookItem> dataList;

	public List<LogbookItem> getDataList() {
		return dataList;
	}

	public int getTotal() {
		return total;
	}

	public void setDataList(List<LogbookItem> dataList) {
		this.dataList = dataList;
	}

}
