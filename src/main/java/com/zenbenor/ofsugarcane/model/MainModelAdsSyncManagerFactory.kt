package com.zenbenor.ofsugarcane.model

import android.content.Context
import com.zenbenor.ofsugarcane.App
import com.zenbenor.ofsugarcane.utils.AdsSyncManager

// Initialize manager with the Application context
private val mAdsSyncManager: AdsSyncManager by lazy {
    // Created on first access so App.instance is read only once the application exists; the
    // application context outlives any activity.
    AdsSyncManager(App.instance)
}
