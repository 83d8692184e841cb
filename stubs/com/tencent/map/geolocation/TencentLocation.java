package com.tencent.map.geolocation;

import android.os.Bundle;

import java.util.List;

/**
 * Stand-in for TencentLocation of the Tencent location SDK, which no registry serves: one
 * location result.
 */
public interface TencentLocation {
    int ERROR_OK = 0;
    int ERROR_NETWORK = 1;
    int ERROR_UNKNOWN = 404;

    Integer getAreaStat();

    Bundle getExtra();

    List<TencentPoi> getPoiList();

    float getAccuracy();

    String getAddress();

    double getAltitude();

    float getBearing();

    String getCity();

    String getCityCode();

    String getCityPhoneCode();

    int getCoordinateType();

    double getDirection();

    String getDistrict();

    long getElapsedRealtime();

    int getGPSRssi();

    String getIndoorBuildingFloor();

    String getIndoorBuildingId();

    int getIndoorLocationType();

    double getLatitude();

    double getLongitude();

    String getName();

    String getNation();

    int getNationCode();

    String getProvider();

    String getProvince();

    float getSpeed();

    String getStreet();

    String getStreetNo();

    long getTime();

    String getTown();

    String getVillage();

    int isMockGps();

    String getadCode();
}
