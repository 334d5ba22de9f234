/*
 * Carries three integer item limits as plain serializable properties. Each limit stays 0 until its
 * setter is called, and nothing here checks or enforces the values.
 */
package com.zalsafen.nitro.nitrobom.common;

import java.io.Serializable;

public class FreeBomOptions implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private int maxImpItems;
	private int maxExpItems;
	private int maxExpParamMap;
	
	public int getMaxImpItems() {
		return maxImpItems;
	}
	
	public void setMaxImpItems(int maxImpItems) {
		this.maxImpItems = maxImpItems;
	}
	
	public int getMaxExpItems() {
		return maxExpItems;
	}
	
	public void setMaxExpItems(int maxExpItems) {
		this.maxExpItems = maxExpItems;
	}
	
	public int getMaxExpParamMap() {
		return maxExpParamMap;
	}
	
	public void setMaxExpParamMap(int maxExpParamMap) {
		this.maxExpParamMap = maxExpParamMap;
	}
}
