package com.sybevex.starkitchensink.vo;

import java.io.Serializable;

/**
 * One ingredient of a menu: the food ("info" in the JSON) and its dosage ("total").
 */
public class FoodInfo implements Serializable {

	private String food;
	private String dosage;

	public String getFood() {
		return food;
	}

	public void setFood(String food) {
		this.food = food;
	}

	public String getDosage() {
		return dosage;
	}

	public void setDosage(String dosage) {
		this.dosage = dosage;
	}
}
