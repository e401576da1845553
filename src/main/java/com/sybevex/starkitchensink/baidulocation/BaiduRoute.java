package com.sybevex.starkitchensink.baidulocation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.navisdk.BaiduNaviManager;
import com.baidu.navisdk.comapi.mapcontrol.BNMapController;
import com.baidu.navisdk.comapi.routeplan.BNRoutePlaner;
import com.baidu.navisdk.comapi.routeplan.IRouteResultObserver;
import com.baidu.navisdk.model.NaviDataEngine;
import com.baidu.navisdk.model.RoutePlanModel;
import com.baidu.navisdk.model.datastruct.RoutePlanNode;
import com.baidu.navisdk.ui.widget.RoutePlanObserver;
import com.baidu.navisdk.util.common.PreferenceHelper;
import com.baidu.navisdk.util.common.ScreenUtil;
import com.baidu.nplatform.comapi.map.MapGLSurfaceView;
import com.sybevex.starkitchensink.R;
import com.sybevex.starkitchensink.vo.DianPingInfo;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 
 * @ClassName:   BaiduRoute.java
 * @Description: 导航至店
 */
public class BaiduRoute extends Activity{
	private SharedPreferences						  areaPreferences;     //区域位置信息存储
	private String 									  latitude;            //算路起点纬度
	private String 									  lontitude;           //算路起点经度
	private RoutePlanModel 							  mRoutePlanModel	   = null;
	private MapGLSurfaceView						  mMapView 			   = null;
	private ImageButton         					  backbtn			   = null;		//左上角回退按钮
	private TextView            					  titletv			   = null;		//当前界面文字标题
	private TextView								  rightBtn			   = null;      //导航按钮
	/**
	 * Must arrive as the "dianpingInfo" extra, because startCalcRoute and initMapView read it
	 * without a null check.
	 */
	private DianPingInfo						      dianPingInfo         = null;      //导航点信息 
	
	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.activity_baiduroute);
		
		Intent intent     = this.getIntent();
		if(intent.getExtras() != null && intent.getExtras().get("dianpingInfo") != null)
			dianPingInfo  = (DianPingInfo)intent.getExtras().get("dianpingInfo"); 
		
		areaPreferences   = getSharedPreferences("area", Context.MODE_PRIVATE);
		// Both keys default to an empty string, which Double.parseDouble in startCalcRoute cannot
		// parse, so the "area" preferences must hold numbers before this screen opens.
		latitude  		  = areaPreferences.getString("latitude",  "");
		lontitude 		  = areaPreferences.getString("lontitude", "");
		backbtn           = (ImageButton)findViewById(R.id.leftbtn);
		titletv           = (TextView)findViewById(R.id.titletv);
		backbtn.setBackgroundResource(R.drawable.back_btn);
		backbtn.setVisibility(View.VISIBLE);
		titletv.setText(getString(R.string.locationtitle));
		
		rightBtn          =	(TextView)findViewById(R.id.righttv);
		rightBtn.setText(getString(R.string.locationright));
		rightBtn.setVisibility(View.VISIBLE);
		
		// Planning starts at creation so that onRoutePlanSuccess can fill mRoutePlanModel before
		// the navigate button is pressed.
		startCalcRoute(1);
		
		rightBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				PreferenceHelper.getInstance(BaiduRoute.this.getApplicationContext()).putBoolean("track_locate_guide", false);
				startNavi(true);		
			}
		});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Removing the result observer stops plan results reaching mRouteResultObserver while
		// paused. onResume sets it again.
		BNRoutePlaner.getInstance().setRouteResultObserver(null);
		((ViewGroup)findViewById(R.id.mapview_layout)).removeAllViews();
        BNMapController.getInstance().onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The map view is created again on every resume because onPause removes it from the
		// layout. A plan that ended while paused reached no observer, so it is asked for again.
		BNRoutePlaner.getInstance().setRouteResultObserver(mRouteResultObserver);
		if (mRoutePlanModel == null && mMapView != null)
			startCalcRoute(1);
		initMapView();
		
		((ViewGroup)findViewById(R.id.mapview_layout)).addView(mMapView);
		BNMapController.getInstance().onResume();
	}
	
	/**
	 * 初始话百度地图控件
	 */
	private void initMapView() {
		// Below Ice Cream Sandwich, the previous map view is destroyed before a new one is
		// created.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			BaiduNaviManager.getInstance().destroyNMapView();
        } 
  
		mMapView = BaiduNaviManager.getInstance().createNMapView(this);
		BNMapController.getInstance().setLevel(14);
        BNMapController.getInstance().setLayerMode(0);
        updateCompassPosition();
        // Coordinates are passed as degrees times 100000, truncated to int, longitude first. For
        // example, 121.47370 becomes 12147370.
        BNMapController.getInstance().locateWithAnimation((int)(dianPingInfo.getLongitude() * 100000), (int)(dianPingInfo.getLatitude() * 100000));
	}
	
	private void updateCompassPosition(){
		int ScreenWidth	  = getResources().getDisplayMetrics().widthPixels;
    	// The compass sits 30dp in from the right edge and 126dp down. On a 1080px-wide screen at
    	// density 3, that is left 990 and top 378.
    	int positonleft   = ScreenWidth - ScreenUtil.dip2px(this, 30);
    	int positontop    = ScreenUtil.dip2px(this, 126);
		BNMapController.getInstance().resetCompassPosition(positonleft, positontop, -1);
	}
	
    private IRouteResultObserver mRouteResultObserver =	new IRouteResultObserver(){
		@Override
		public void onRoutePlanSuccess() {
			// Only a successful plan sets mRoutePlanModel. The other callbacks leave it unchanged,
			// so startNavi refuses to run until a plan has succeeded.
			BNMapController.getInstance().setLayerMode(5);
			mRoutePlanModel = (RoutePlanModel)NaviDataEngine.getInstance().getModel("RoutePlanModel");			
		}

		@Override
		public void onRoutePlanStart() {
		}
		
		@Override
		public void onRoutePlanFail() {			
		}
		
		@Override
		public void onRoutePlanCanceled() {
		}

		@Override
		public void onRoutePlanYawingFail() {
		}
		
		@Override
		public void onRoutePlanYawingSuccess() {
		}
	}; 

	private void startCalcRoute(int netmode) {
		// Formatting to five decimals and then dropping the point gives degrees times 100000, the
		// same scale as initMapView. For example, 31.2 formats to "31.20000" and parses as
		// 3120000. A leading minus sign is kept.
		String pattern	  = "#0.00000";
		DecimalFormat df  = new DecimalFormat(pattern, new DecimalFormatSymbols(Locale.US));
		
		String slastr	  = df.format(dianPingInfo.getLatitude());
		slastr			  = slastr.replace(".", "");
		String slostr	  = df.format(dianPingInfo.getLongitude());
		slostr			  = slostr.replace(".", "");
		String elastr	  = df.format(Double.parseDouble(latitude));
		elastr			  = elastr.replace(".", "");
		String elostr	  = df.format(Double.parseDouble(lontitude));
		elostr			  = elostr.replace(".", "");
		
		int	   sX		  = 0;
		int	   sY	      = 0;
		int	   eX		  = 0;
		int	   eY	      = 0;
		
		// If a parse fails, that value and every value after it stay 0, and the route request is
		// still sent.
		try {
			sX			  = Integer.parseInt(slastr);
			sY			  = Integer.parseInt(slostr);
			eX			  = Integer.parseInt(elastr);
			eY			  = Integer.parseInt(elostr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		RoutePlanNode startNode = new RoutePlanNode(eX, eY, 
				4, "", "");
		RoutePlanNode endNode = new RoutePlanNode(sX, sY, 
				4, "", "");
		ArrayList<RoutePlanNode> nodeList = new ArrayList<RoutePlanNode>(2);
		
		nodeList.add(startNode);
		nodeList.add(endNode);
		BNRoutePlaner.getInstance().setObserver(new RoutePlanObserver(this, null));
		BNRoutePlaner.getInstance().setCalcMode(2);
		BNRoutePlaner.getInstance().setRouteResultObserver(mRouteResultObserver);
		
		// On a false return only a toast is shown, and mRoutePlanModel keeps its previous value.
		if (!BNRoutePlaner.getInstance().setPointsToCalcRoute(nodeList, 
	    		1)) {
			Toast.makeText(BaiduRoute.this, "规划失败", Toast.LENGTH_SHORT).show();
		}
	}
	private void startNavi(boolean isReal) {
		if (null == mRoutePlanModel) {
			Toast.makeText(this, "请先算路！", Toast.LENGTH_LONG).show();
			return;
		}
		RoutePlanNode startNode = mRoutePlanModel.getStartNode();
		RoutePlanNode endNode = mRoutePlanModel.getEndNode();
		
		if (startNode == null || endNode == null) {
			return;
		}
		
		int calcMode = BNRoutePlaner.getInstance().getCalcMode();
		Bundle bundle = new Bundle();
		bundle.putInt("routeguide_view_mode", 0);
		bundle.putInt("calroute_done", 0);
		// In the bundle, x carries longitude and y latitude, both taken from the planned nodes.
		bundle.putInt("start_x", startNode.getLongitudeE6());
		bundle.putInt("start_y", startNode.getLatitudeE6());
		bundle.putInt("end_x", endNode.getLongitudeE6());
		bundle.putInt("end_y", endNode.getLatitudeE6());
		bundle.putString("start_name", mRoutePlanModel.getStartName(this, false));
		bundle.putString("end_name", mRoutePlanModel.getEndName(this, false));
		bundle.putInt("calcroute_mode", calcMode);
		// A real navigation uses locate_mode 1, and any other uses 2.
		if(!isReal)
			bundle.putInt("locate_mode", 2);
		else
			bundle.putInt("locate_mode", 1);
		
		Intent it = new Intent(this, BaiduNavigation.class);
		it.putExtras(bundle);
		startActivity(it);
	}
}
