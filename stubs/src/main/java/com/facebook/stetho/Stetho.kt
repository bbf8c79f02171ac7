// Stand-in for com.facebook.stetho: the calls App.kt makes; there is no inspector server here.
package com.facebook.stetho

import android.content.Context
import android.util.Log

interface DumperPluginsProvider

interface InspectorModulesProvider

object Stetho {
    class Initializer internal constructor(val dumpapp: Boolean, val webKitInspector: Boolean)

    class InitializerBuilder internal constructor() {
        private var dumpapp = false
        private var webKitInspector = false

        /**
         * Providers given here are ignored, unlike Stetho, which keeps them to serve dumpapp
         * plugins and inspector modules.
         */
        fun enableDumpapp(provider: DumperPluginsProvider) = apply { dumpapp = true }

        fun enableWebKitInspector(provider: InspectorModulesProvider) = apply { webKitInspector = true }

        fun build() = Initializer(dumpapp, webKitInspector)
    }

    @JvmStatic
    fun newInitializerBuilder(context: Context) = InitializerBuilder()

    @JvmStatic
    fun defaultDumperPluginsProvider(context: Context) = object : DumperPluginsProvider {}

    @JvmStatic
    fun defaultInspectorModulesProvider(context: Context) = object : InspectorModulesProvider {}

    @JvmStatic
    fun initialize(initializer: Initializer) {
        Log.i("Stetho", "not started (dumpapp=${initializer.dumpapp}, inspector=${initializer.webKitInspector}): no debug server in this build")
    }
}
