package com.baidu.location;

/** Stand-in for Baidu's location listener (a location service that can't be had here). */
public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}
