/*
 * Map screen that locates the device with the AMap location service, centres on the first fix,
 * gathers nearby points of interest and lets the user pick one. The fragment is the map's
 * LocationSource: activate starts location updates, and deactivate, also called from onPause,
 * stops and releases them. Each fix starts a POI search within 1000 m of the first fix; the first
 * successful result builds poiList with selectedPoi first, and every successful result redraws the
 * marker. Tapping the marker's info window opens LocationPoiListActivity with poiList, and the
 * chosen entry comes back in onActivityResult to move the marker and the camera.
 */
package com.pelvara.oa.fragment;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.pelvara.oa.LocationPoiListActivity;
import com.pelvara.oa.R;
import com.pelvara.oa.model.PoiData;
import com.pelvara.oa.util.ToastUtil;

import java.util.ArrayList;

public class GaoDeLocationFragment extends Fragment implements
		AMapLocationListener, AMap.InfoWindowAdapter,
		AMap.OnInfoWindowClickListener, AMap.OnMapLoadedListener, AMap.OnMarkerClickListener,
		LocationSource, PoiSearch.OnPoiSearchListener {

	private MapView mapView;
	private AMap map;
	private UiSettings uiSettings;
	private LocationManagerProxy locationProxy;
	private ArrayList<PoiData> poiList;
	private PoiData selectedPoi;
	/**
	 * Index of selectedPoi within poiList; 0 is the current-location entry that onPoiSearched puts
	 * first.
	 */
	private int selectedIndex;

	/**
	 * Keeps only the first fix. Later fixes do not replace it, so every search stays centred on
	 * the first position.
	 */
	private AMapLocation lastLocation;
	private PoiSearch poiSearch;
	private TextView addressText;
	private ProgressBar progressBar;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.activity_location, container,
				false);
		
		mapView = view.findViewById(R.id.gaode_map);
		addressText = view.findViewById(R.id.address_text);
		progressBar = view.findViewById(R.id.search_progress);
		// The MapView gets the fragment's lifecycle calls forwarded to it, starting with onCreate
		// here.
		mapView.onCreate(savedInstanceState);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Map setup runs only on the first resume. setLocationSource(this) together with
		// setMyLocationEnabled(true) makes the map call activate, which starts the location
		// updates.
		if(map == null){
		map = mapView.getMap();
		uiSettings = map.getUiSettings();
		map.setLocationSource(this);
		map.setMyLocationEnabled(true);
		uiSettings.setMyLocationButtonEnabled(false);
		uiSettings.setScaleControlsEnabled(true);
		uiSettings.setZoomControlsEnabled(false);
		map.setOnMapLoadedListener(this);
		map.setOnMarkerClickListener(this);
		map.setOnInfoWindowClickListener(this);
		map.setInfoWindowAdapter(this);
		}
		mapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
		// Releases the location proxy on every pause; activate creates a new one when the map asks
		// for updates again.
		deactivate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mapView != null) {
			mapView.onDestroy();
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}


	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// Each non-null fix starts a new search with an empty keyword, type and city, for up to 10
		// results on page 1, within 1000 m of lastLocation.
		if (null != aLocation) {
			if (lastLocation == null) {
				lastLocation = aLocation;
			}
			PoiSearch.Query query = new PoiSearch.Query("", "", "");
			query.setPageSize(10);
			query.setPageNum(1);
			poiSearch = new PoiSearch(getActivity(), query);
			poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(lastLocation.getLatitude(), lastLocation.getLongitude()), 1000));
			poiSearch.setOnPoiSearchListener(this);
			poiSearch.searchPOIAsyn();
			// Only the first fix fills selectedPoi with the device position, labels it with the
			// accuracy text and moves the camera. An accuracy of 35.7 m is cast to 35 for that
			// text.
			if (firstFix) {
				firstFix = false;
				accuracy = (int) lastLocation.getAccuracy();
				accuracyText = String.format(getResources().getString(R.string.accuracy_adjust),
						"" + accuracy);
				if (selectedPoi == null) {
					selectedPoi = new PoiData();
				}
				selectedPoi.longitude = lastLocation.getLongitude();
				selectedPoi.latitude = lastLocation.getLatitude();
				selectedPoi.addressTitle = accuracyText;
				selectedPoi.addressDetail = lastLocation.getAddress();
				moveCameraTo(selectedPoi);
			}
		} else {
			// A null fix only shows a toast, and only while the fragment is still attached.
			if(getActivity()!=null)
				ToastUtil.makeText(getActivity(),  R.string.location_no_result).show();
		}
	}

	/**
	 * The zoom level is fixed at 16; a null point leaves the camera where it is.
	 */
	private void moveCameraTo(PoiData data) {
		if(data != null) {
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(data.latitude, data.longitude),
					16));
		}
	}

	/**
	 * Clears every overlay first, so only one marker is shown. selectedPoi must be non-null here.
	 */
	private void showMarker() {
		map.clear();
		MarkerOptions options = new MarkerOptions();
		options.icon(BitmapDescriptorFactory.fromResource(R.drawable.location_postion));
		options.position(new LatLng(selectedPoi.latitude,  selectedPoi.longitude));
		options.title(selectedPoi.addressTitle).snippet(selectedPoi.addressDetail);
		options.draggable(true); 
		Marker marker = map.addMarker(options);
		marker.showInfoWindow();
		addressText.setText(selectedPoi.addressDetail);
	}

	@Override
	public View getInfoContents(Marker marker) {
		// Because getInfoWindow returns a view, the map uses that whole custom window, so this
		// method is not needed.
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// Fills the window layout with the marker's title and snippet, which showMarker set from
		// selectedPoi.
		View view  = getActivity().getLayoutInflater().inflate(R.layout.activity_location_info_window, null);
	  view.setLayoutParams(new ViewGroup.LayoutParams(
		          ViewGroup.LayoutParams.FILL_PARENT,
		          ViewGroup.LayoutParams.FILL_PARENT));
	  TextView detail = view.findViewById(R.id.location_detail);
	  TextView title = view.findViewById(R.id.location_title);
	  title.setText(marker.getTitle());
	  detail.setText(marker.getSnippet());
	  return view;
	}

	/**
	 * Only the AMapLocation overload of onLocationChanged does any work; this one and the provider
	 * callbacks below are empty.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
		// Only one proxy exists at a time, so repeated activate calls while it is alive do
		// nothing.
		if (locationProxy == null) {
			locationProxy = LocationManagerProxy.getInstance(getActivity());
			locationProxy.requestLocationData(
					"lbs", -1, 10, this);
			locationProxy.setGpsEnable(true);
		}
	}

	@Override
	public void deactivate() {
		if (locationProxy != null) {
			locationProxy.removeUpdates(this);
			locationProxy.destroy();
		}
		// Clearing the field lets the next activate create a new proxy.
		locationProxy = null;
	}
	
	@Override
	public void onInfoWindowClick(Marker marker) {
		Intent intent = new Intent(getActivity(),
				LocationPoiListActivity.class);
		Bundle bundle = new Bundle();
		// onActivityResult reads the choice back from the "poi_data" and "poi_position" extras for
		// the same request code, 10003.
		bundle.putSerializable("poi_list", poiList);
		bundle.putInt("poi_position", selectedIndex);
		intent.putExtras(bundle);
		startActivityForResult(intent, 10003);
	}

	
	private boolean firstFix = true;
	private int accuracy = 50;
	private String accuracyText = "";
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for this request is handled; a null "poi_data" leaves the marker
		// unchanged.
		if (requestCode == 10003 && resultCode == Activity.RESULT_OK) {

			selectedPoi = (PoiData) data.getSerializableExtra("poi_data");
			selectedIndex = data.getIntExtra("poi_position", 0);
			if (selectedPoi != null) {
				showMarker();
				moveCameraTo(selectedPoi);
			}
		}

	}

	@Override
	public void onMapLoaded() {
		// Moves the camera if a position is already known when the map finishes loading.
		if (selectedPoi != null) {
			moveCameraTo(selectedPoi);
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false lets the map apply its default marker-click behaviour.
		return false;
	}
	
	@Override
	public void onPoiItemDetailSearched(PoiItemDetail detail, int resultCode) {
		
	}

	@Override
	public void onPoiSearched(PoiResult poiResult, int resultCode) {
		// An empty or failed search shows a toast and leaves the progress bar and any earlier
		// marker as they were.
		if (poiResult == null || poiResult.getPois()==null || poiResult.getPois().size()==0) {
			if(getActivity() != null)
				ToastUtil.makeText(getActivity(),  2131231325).show();
			return;
		}
		if(progressBar != null) progressBar.setVisibility(View.GONE);
		showMarker();
		
		if (poiResult != null) {
			ArrayList<PoiItem> poiItems = poiResult.getPois();
			if(poiItems != null && poiItems.size() > 0) {
				// poiList is built from the first successful search only: selectedPoi first, then
				// each result in order, so 10 results give 11 entries.
				if(poiList == null) {
					poiList =  new ArrayList<PoiData>();
					poiList.add(selectedPoi);
					for(PoiItem item : poiItems) {
						PoiData data = new PoiData();
						data.latitude = item.getLatLonPoint().getLatitude();
						data.longitude = item.getLatLonPoint().getLongitude();
						data.addressTitle = item.getTitle();
						data.addressDetail = item.getSnippet();
						poiList.add(data);
					}
				}
			}
		} 
	}

}
