// Plain stand-in for a closed SDK, written from the app's calls (the class comment says more).
package com.baidu.navisdk.model.datastruct;

/**
 * Plain stand-in for the closed navigation SDK's route point, written from the app's calls. The
 * coordinates are kept and returned exactly as given (the app passes degrees x 100000).
 */
public class RoutePlanNode {
	private final int latitude;
	private final int longitude;
	private final int from;
	private final String name;
	private final String description;

	public RoutePlanNode(int latitude, int longitude, int from, String name, String description) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.from = from;
		this.name = name;
		this.description = description;
	}

	public int getLatitudeE6() {
		return latitude;
	}

	public int getLongitudeE6() {
		return longitude;
	}

	public String getName() {
		return name;
	}
}
