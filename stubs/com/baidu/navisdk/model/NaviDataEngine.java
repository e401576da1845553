// Plain stand-in for a closed SDK, written from the app's calls (the class comment says more).
package com.baidu.navisdk.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Plain stand-in for the closed navigation SDK's model registry, written from the app's calls:
 * models by name ("RoutePlanModel" is filled by the stand-in route planner).
 */
public class NaviDataEngine {
	private static NaviDataEngine instance;

	private final Map<String, Object> models = new HashMap<String, Object>();

	public static synchronized NaviDataEngine getInstance() {
		if (instance == null)
			instance = new NaviDataEngine();
		return instance;
	}

	public synchronized Object getModel(String name) {
		return models.get(name);
	}

	public synchronized void putModel(String name, Object model) {
		models.put(name, model);
	}
}
