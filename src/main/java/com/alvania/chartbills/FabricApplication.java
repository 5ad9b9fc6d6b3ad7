/*
 * Application class that only inherits multidex support and adds no startup work of its own.
 */
package com.alvania.chartbills;

import androidx.multidex.MultiDexApplication;

public class FabricApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
