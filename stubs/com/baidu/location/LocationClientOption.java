// Plain stand-in for a closed SDK, written from the app's calls (the class comment says more).
package com.baidu.location;

/**
 * Plain stand-in for the closed location SDK's request options, written from the app's calls.
 * The setters store their values.
 */
public class LocationClientOption {
	/** Location modes (only the one the app uses, spelt as it calls it). */
	public enum LocationMode {
		Hight_Accuracy
	}

	private LocationMode locationMode = LocationMode.Hight_Accuracy;
	private String coorType = "gcj02";
	private boolean isNeedAddress;

	public void setLocationMode(LocationMode mode) {
		this.locationMode = mode;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}
}
