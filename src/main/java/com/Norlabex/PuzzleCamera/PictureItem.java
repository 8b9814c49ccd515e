/*
 * Holds the state of one puzzle piece: the index of its bitmap, its current and initial positions
 * in the grid, and its location on screen as a Point.
 */
package com.Norlabex.PuzzleCamera;

import android.graphics.Point;

public class PictureItem {

	int indexToBmp, index, initIndex;
	Point loc;
	
	PictureItem(int indToBmp, int initIndex, int index, Point loc) {
		this.indexToBmp = indToBmp;
		this.initIndex = initIndex;
		this.index = index;
		this.loc = loc;
	}

	/**
	 * The copy shares the same Point object. Moving one item through setPictureItemLocation(int,
	 * int) also moves the other, while the Point setter replaces only this item's reference.
	 */
	PictureItem(PictureItem obj) {
		this.indexToBmp = obj.indexToBmp;
		this.initIndex = obj.initIndex;
		this.index = obj.index;
		this.loc = obj.loc;
	}	

	int getIndexToPictureItemBitmap() {
		return this.indexToBmp;
	}
	
	void setIndexToPictureItemBitmap(int indToBmp) {
		this.indexToBmp = indToBmp;
	}
	
	int getPictureItemIndex() {
		return this.index;
	}

	int getPictureItemInitIndex() {
		return this.initIndex;
	}

	void setPictureItemIndex(int index) {
		this.index = index;
	}

	void setPictureItemInitIndex(int initIndex) {
		this.initIndex = initIndex;
	}

	Point getPictureItemLocation() {
		return this.loc;
	}
	
	void setPictureItemLocation(Point pt) {
		this.loc = pt;
	}

	/**
	 * Changes the shared Point in place instead of replacing it, and throws NullPointerException
	 * if loc is null.
	 */
	void setPictureItemLocation(int x, int y) {
		this.loc.x = x;
		this.loc.y = y;
	}
}
