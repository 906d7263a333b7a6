/*
 * Map screen for picking a place near the user. onCreate forwards the lifecycle to the MapView,
 * then initMap starts a single high-accuracy location fix. The fix centres the camera, stores the
 * province, city and district, and searches points of interest within 800 m. Each finished camera
 * move runs that search again around the new centre and places a marker there. Tapping a result
 * returns its title and postcode plus the stored region names with RESULT_OK.
 */
package com.telvevex.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.telvevex.R;
import com.telvevex.adapter.PoiSearchAdapter;
import com.umeng.socialize.c.e;

import java.util.List;

public class LocalActivity extends Activity implements AMapLocationListener,
		AMap.OnCameraChangeListener, LocationSource, PoiSearch.OnPoiSearchListener {

	MapView mapView;
	ListView poiList;

	private String searchKeyword = "";

	private AMap aMap;

	/**
	 * Set only from a location fix, never from camera moves, so the returned region names describe
	 * the located position even after the user pans elsewhere.
	 */
	private String provinceName;
	private String cityName;
	private String districtName;
	private String streetNum;
	private LatLng currentLatLng;
	/**
	 * Taken from loc.getProvince() and passed as the city argument of each search query.
	 */
	private String searchCity;


	/**
	 * 定位回调函数
	 */
	@Override
	public void onLocationChanged(AMapLocation loc) {
		// Fixes are ignored until activate has handed over the map's listener.
		if (locationChangeListener != null && loc != null) {
			if (loc.getErrorCode() == 0) {
				locationChangeListener.onLocationChanged(loc);
				// currentLatLng must be set before searchPoi, which builds its search centre from
				// it.
				currentLatLng = new LatLng(loc.getLatitude(), loc.getLongitude());
				aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(loc.getLatitude(), loc.getLongitude()), 19));

				searchCity = loc.getProvince();

				provinceName = loc.getProvince();
				cityName = loc.getCity();
				districtName = loc.getDistrict();
				streetNum = loc.getStreetNum();

				searchPoi();
			} else {
				String errText = "定位失败," + loc.getErrorCode() + ": " + loc.getErrorInfo();
			}
		}
	}


	/**
	 * 初始化AMap对象
	 */
	private void initMap() {
		// The map and location client are set up once, but searchKeyword is assigned on every
		// call.
		if (aMap == null) {
			aMap = mapView.getMap();
			aMap.setOnCameraChangeListener(this);
			initLocation();
		}
		searchKeyword = "地名地址信息";
	}

	private AMapLocationClient locationClient;

	/**
	 * 自定义定位小蓝点的Style
	 */
	private void initLocation() {
		// One client serves the activity's lifetime. onResume and activate start it again, and
		// with setOnceLocation each start yields one fix.
		if (locationClient == null) {
			locationClient = new AMapLocationClient(this.getApplicationContext());
			AMapLocationClientOption locationOption = new AMapLocationClientOption();
			// 设置定位监听
			locationClient.setLocationListener(this);
			// 单次定位，高精度模式
			locationOption.setOnceLocation(true);

			locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

			// 设置定位参数
			locationClient.setLocationOption(locationOption);
			locationClient.startLocation();

		}
		MyLocationStyle style = new MyLocationStyle();
		style.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.gps_point));
		style.strokeColor(Color.BLACK);
		style.radiusFillColor(Color.argb(100, 0, 0, 180));
		style.strokeWidth(1.0f);

		aMap.setMyLocationStyle(style);
		// Makes the map call activate and deactivate on this activity.
		aMap.setLocationSource(this);

		aMap.getUiSettings().setMyLocationButtonEnabled(true);

		aMap.setMyLocationEnabled(true);
	}

	private PoiResult poiResult; // poi返回的结果
	private List<PoiItem> poiItems;
	private PoiSearchAdapter poiAdapter;

	private PoiSearch.Query query;
	private PoiSearch poiSearch;

	protected void searchPoi() {
		aMap.setOnMapClickListener(null);
		// The new query is kept in a field so onPoiSearched can drop results from older searches.
		query = new PoiSearch.Query("", searchKeyword, searchCity);
		query.setPageSize(20);// 设置每页最多返回多少条poiitem
		query.setPageNum(0);// 设置查第一页

		// Needs currentLatLng to be set; both callers set it first.
		LatLonPoint lp = new LatLonPoint(currentLatLng.latitude, currentLatLng.longitude);

		poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.setBound(new PoiSearch.SearchBound(lp, 800, true));
		// 设置搜索区域为以lp点为圆心，其周围800米范围

		poiSearch.searchPOIAsyn();// 异步搜索
	}

	/**
	 * poi搜索返回结果的时候，回调这个函数，所以判断请求码舍弃不相关的请求结果。
	 */
	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// Results are used only when rCode is 1000 and the result's query equals the latest one.
		if (rCode == 1000) {
			if (result != null && result.getQuery() != null) {// 搜索poi的结果
				if (result.getQuery().equals(query)) {// 是否是同一条
					poiResult = result;
					poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
					poiResult.getSearchSuggestionCitys();

					// An empty result leaves the previous list and adapter on screen.
					if (poiItems != null && poiItems.size() > 0) {
						poiAdapter = new PoiSearchAdapter(this, poiItems);
						poiList.setAdapter(poiAdapter);
						poiList.setOnItemClickListener(new PoiItemClickListener());
					}
				}
			}
		} else if (rCode == 27) {
			e.a("error_network");
		} else if (rCode == 32) {
			e.a("error_key");
		} else {
			e.a("error_other：" + rCode);
		}
	}

	@Override
	public void onPoiItemSearched(PoiItem poiItem, int rCode) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_local);

		mapView = (MapView) findViewById(R.id.map_local);
		poiList = (ListView) findViewById(R.id.map_list);

		// The MapView gets onCreate with the saved state before initMap asks it for the map.
		mapView.onCreate(savedInstanceState);
		initMap();
	}

	private class PoiItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent();
			// The title and postcode come from the tapped item, while the region names come from
			// the last location fix.
			intent.putExtra("des", poiItems.get(position).getTitle());
			intent.putExtra("post_code", poiItems.get(position).getPostcode());
			intent.putExtra("province_name", provinceName);
			intent.putExtra("city_name", cityName);
			intent.putExtra("district_name", districtName);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	};

	@Override
	public void onBackPressed() {
		// Finishing without setResult gives the caller RESULT_CANCELED.
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// locationClient exists here because onCreate created it through initMap.
		locationClient.stopLocation();

	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		locationClient.startLocation();
	}



	@Override
	protected void onDestroy() {
		// The client is released before the MapView and before super.onDestroy.
		locationClient.onDestroy();
		mapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onCameraChange(CameraPosition arg0) {

	}

	@Override
	public void onCameraChangeFinish(CameraPosition position) {
		// aMap.clear removes the previous marker, so only the new centre is marked.
		currentLatLng = position.target;
		aMap.clear();
		aMap.addMarker(
				new MarkerOptions()
						.position(currentLatLng));
		searchPoi();
	}

	private OnLocationChangedListener locationChangeListener;

	/**
	 * 定位激活回调函数
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {
		// Starting here gives a fresh fix, which onLocationChanged passes to this listener.
		locationChangeListener = listener;
		locationClient.startLocation();

	}

	/**
	 * 定位取消回调函数
	 */
	@Override
	public void deactivate() {
		// The client only stops here; it serves the screen until onDestroy releases it.
		locationChangeListener = null;
		if (locationClient != null) {
			locationClient.stopLocation();
		}
	}
}
