// Stand-in for com.orhanobut.logger: the members App.kt calls; output goes through android.util.Log.
package com.orhanobut.logger

import android.util.Log

interface FormatStrategy {
    fun log(priority: Int, tag: String?, message: String)
}

interface LogAdapter {
    fun isLoggable(priority: Int, tag: String?): Boolean

    fun log(priority: Int, tag: String?, message: String)
}

class PrettyFormatStrategy private constructor(private val tag: String, private val showThreadInfo: Boolean) : FormatStrategy {

    override fun log(priority: Int, tag: String?, message: String) {
        val text = if (showThreadInfo) "Thread: ${Thread.currentThread().name}\n$message" else message
        // The library frames the text in borders and writes a given tag as own-given; here the
        // text is printed plain and a given tag replaces the own tag.
        Log.println(priority, tag ?: this.tag, text)
    }

    // Method lines (methodCount, methodOffset) are not printed.
    class Builder internal constructor() {
        private var showThreadInfo = true
        private var tag = "PRETTY_LOGGER"

        fun showThreadInfo(value: Boolean) = apply { showThreadInfo = value }

        fun methodCount(value: Int) = this

        fun methodOffset(value: Int) = this

        fun tag(value: String) = apply { tag = value }

        fun build() = PrettyFormatStrategy(tag, showThreadInfo)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

open class AndroidLogAdapter(private val formatStrategy: FormatStrategy) : LogAdapter {

    override fun isLoggable(priority: Int, tag: String?) = true

    override fun log(priority: Int, tag: String?, message: String) = formatStrategy.log(priority, tag, message)
}

object Logger {
    private val adapters = mutableListOf<LogAdapter>()

    @JvmStatic
    fun addLogAdapter(adapter: LogAdapter) {
        synchronized(adapters) { adapters.add(adapter) }
    }
}
