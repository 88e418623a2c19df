/*
 * A plain bean of string and boolean fields, plus a boolean array whose entries are switched on
 * from a list of selected indices.
 */
package com.brirador.web.cameron;

import java.util.Arrays;

public class TestBean {
	
	private String fieldOne;
	private String fieldTwo;
	private boolean fieldThree;
	private String fieldFour;
	private String fieldFive;
	private boolean fieldSix;
	private boolean[] fieldSeven;
	
	public String getFieldFive() {
		return fieldFive;
	}
	
	public void setFieldFive(String fieldFive) {
		this.fieldFive = fieldFive;
	}
	
	public String getFieldFour() {
		return fieldFour;
	}
	
	public void setFieldFour(String fieldFour) {
		this.fieldFour = fieldFour;
	}
	
	public String getFieldOne() {
		return fieldOne;
	}
	
	public void setFieldOne(String fieldOne) {
		this.fieldOne = fieldOne;
	}
	
	public boolean isFieldSix() {
		return fieldSix;
	}
	
	public void setFieldSix(boolean fieldSix) {
		this.fieldSix = fieldSix;
	}
	
	public boolean isFieldThree() {
		return fieldThree;
	}
	
	public void setFieldThree(boolean fieldThree) {
		this.fieldThree = fieldThree;
	}
	
	public String getFieldTwo() {
		return fieldTwo;
	}
	
	public void setFieldTwo(String fieldTwo) {
		this.fieldTwo = fieldTwo;
	}

	public boolean[] getFieldSeven() {
		return fieldSeven;
	}
	
	/**
	 * Must be called before setFieldSeven, which only fills the array that already exists. The
	 * size bounds which indices can be selected.
	 */
	public void setFieldSevenSize(int size) {
		fieldSeven = new boolean[size];
	}

	/**
	 * Clears every flag, then sets true at each given index. With size 4 and {0, 2}, the result is
	 * [true, false, true, false]. Each index must be below the size set earlier, and a repeated
	 * index just sets the same flag again.
	 */
	public void setFieldSeven(int[] fieldSeven) {
		Arrays.fill(this.fieldSeven, false);
		for (int i = fieldSeven.length - 1; i >= 0; i--)
			this.fieldSeven[fieldSeven[i]] = true;
	}

}
