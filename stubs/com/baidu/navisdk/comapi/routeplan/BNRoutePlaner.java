// Plain stand-in for a closed SDK, written from the app's calls (the class comment says more).
package com.baidu.navisdk.comapi.routeplan;

import android.os.Handler;
import android.os.Looper;

import com.baidu.navisdk.model.NaviDataEngine;
import com.baidu.navisdk.model.RoutePlanModel;
import com.baidu.navisdk.model.datastruct.RoutePlanNode;
import com.baidu.navisdk.ui.widget.RoutePlanObserver;

import java.util.ArrayList;

/**
 * Plain stand-in for the closed navigation SDK's route planner, written from the app's calls.
 * setPointsToCalcRoute accepts any start/end pair: it stores them as the "RoutePlanModel" of
 * NaviDataEngine and reports success, on the main looper, to the result observer set at that time
 * (none if it was removed in between). No route is computed.
 */
public class BNRoutePlaner {
	private static BNRoutePlaner instance;

	private RoutePlanObserver observer;
	private IRouteResultObserver resultObserver;
	private int calcMode;

	public static synchronized BNRoutePlaner getInstance() {
		if (instance == null)
			instance = new BNRoutePlaner();
		return instance;
	}

	public void setObserver(RoutePlanObserver observer) {
		this.observer = observer;
	}

	public void setCalcMode(int calcMode) {
		this.calcMode = calcMode;
	}

	public int getCalcMode() {
		return calcMode;
	}

	public void setRouteResultObserver(IRouteResultObserver resultObserver) {
		this.resultObserver = resultObserver;
	}

	public boolean setPointsToCalcRoute(ArrayList<RoutePlanNode> nodes, int netMode) {
		if (nodes == null || nodes.size() < 2)
			return false;
		final RoutePlanNode start = nodes.get(0);
		final RoutePlanNode end = nodes.get(nodes.size() - 1);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				NaviDataEngine.getInstance().putModel("RoutePlanModel", new RoutePlanModel(start, end));
				if (resultObserver != null)
					resultObserver.onRoutePlanSuccess();
			}
		});
		return true;
	}
}
