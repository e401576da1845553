// Plain stand-in for a closed SDK, written from the app's calls (the class comment says more).
package com.baidu.navisdk.comapi.routeplan;

/**
 * Plain stand-in for the closed navigation SDK's route-plan result callback, written from the
 * app's calls.
 */
public interface IRouteResultObserver {

	void onRoutePlanSuccess();

	void onRoutePlanStart();

	void onRoutePlanFail();

	void onRoutePlanCanceled();

	void onRoutePlanYawingFail();

	void onRoutePlanYawingSuccess();
}
