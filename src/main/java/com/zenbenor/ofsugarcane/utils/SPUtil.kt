package com.zenbenor.ofsugarcane.utils

import android.content.Context
import android.content.SharedPreferences
import com.zenbenor.ofsugarcane.App

/**
 * The app's settings in one SharedPreferences file. There is no init call: the file is opened
 * through App.instance on each access, so App.onCreate must have run first.
 */
object SPUtil {

    /**
     * Android caches the SharedPreferences per file name, so fetching it on each access returns
     * the same object.
     */
    private val sp: SharedPreferences
        get() = App.instance.getSharedPreferences("config", Context.MODE_PRIVATE)

    /**
     * getString is typed nullable, so the default is applied again to give a non-null String.
     */
    fun getString(key: String, def: String): String = sp.getString(key, def) ?: def

    /** A null value removes the key, so a later getString returns its default. */
    fun putString(key: String, value: String?) = sp.edit().putString(key, value).apply()

    /**
     * Reading a key stored with another type throws ClassCastException.
     */
    fun getBoolean(key: String, def: Boolean): Boolean = sp.getBoolean(key, def)

    /**
     * apply() writes to disk in the background but updates memory before returning.
     */
    fun putBoolean(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()

    /** 0 when the key was never stored. */
    fun getLong(key: String): Long = sp.getLong(key, 0L)

    fun putLong(key: String, value: Long) = sp.edit().putLong(key, value).apply()
}
