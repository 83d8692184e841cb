/*
 * Takes a forward geocode result and measures its distance from the customer's stored coordinates.
 * When the two lie more than 500 and less than 1000 metres apart, the stored point is replaced by
 * its MapUtils.bd09ToGcj02 conversion. The poi data is then written into the fragment's customer
 * model.
 */
package com.pelvara.app.oa.crm.fragment;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.pelvara.app.oa.crm.model.CustomerDetailModel;
import com.pelvara.app.oa.outdoor.util.MapUtils;
import com.pelvara.lib.sdk.log.PelvaraLog;

class CustomerPositionGeoCoderListener implements OnGetGeoCoderResultListener {
    /**
     * Both fields have to be assigned before any result arrives; they are read without null
     * checks.
     */
    CustomerDetailFragment fragment;
    CustomerDetailModel detailModel;

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
        if (geoCodeResult != null && geoCodeResult.getLocation() != null) {
            if (geoCodeResult != null && geoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
                PelvaraLog.debug("两点间的距离==" + detailModel.poiData.addressDetail);
                double distance = DistanceUtil.getDistance(new LatLng(detailModel.poiData.latitude, detailModel.poiData.longitude), geoCodeResult.getLocation());
                PelvaraLog.debug("两点间的距离==" + distance);
                final double[] doubles = MapUtils.bd09ToGcj02(detailModel.poiData.latitude, detailModel.poiData.longitude);
                PelvaraLog.debug("转换后两点间的距离==" + DistanceUtil.getDistance(new LatLng(detailModel.poiData.latitude, detailModel.poiData.longitude), new LatLng(doubles[0], doubles[1])));
                // Example: 700 m apart converts the point, while 300 m or 1200 m keeps it as
                // stored.
                if (500 < distance && distance < 1000) {
                    detailModel.poiData.latitude = doubles[0];
                    detailModel.poiData.longitude = doubles[1];
                }
                PelvaraLog.debug("两点间的距离==" + DistanceUtil.getDistance(new LatLng(detailModel.poiData.latitude, detailModel.poiData.longitude), geoCodeResult.getLocation()));
                // Runs whether or not the point was converted.
                fragment.mCustomerModel.setPoiData(detailModel.poiData);
            }
        }
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {

    }
}
