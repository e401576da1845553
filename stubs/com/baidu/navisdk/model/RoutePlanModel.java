// Plain stand-in for a closed SDK, written from the app's calls (the class comment says more).
package com.baidu.navisdk.model;

import android.content.Context;

import com.baidu.navisdk.model.datastruct.RoutePlanNode;

/**
 * Plain stand-in for the closed navigation SDK's planned route, written from the app's calls:
 * the start and end nodes as they were planned.
 */
public class RoutePlanModel {
	private final RoutePlanNode startNode;
	private final RoutePlanNode endNode;

	public RoutePlanModel(RoutePlanNode startNode, RoutePlanNode endNode) {
		this.startNode = startNode;
		this.endNode = endNode;
	}

	public RoutePlanNode getStartNode() {
		return startNode;
	}

	public RoutePlanNode getEndNode() {
		return endNode;
	}

	public String getStartName(Context context, boolean full) {
		return startNode == null ? null : startNode.getName();
	}

	public String getEndName(Context context, boolean full) {
		return endNode == null ? null : endNode.getName();
	}
}
