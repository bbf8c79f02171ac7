/*
 * Native binary diff and patch over file paths; the native library loads when the object is first
 * used.
 */
package com.zenbenor.bsdiffpatch

object Bsdiffpatch {

    init {
        System.loadLibrary("bsdiff_patch-lib")
    }

    external fun patch(oldPath: String, newPath: String, patchPath: String): Int
    external fun diff(oldPath: String, newPath: String, patchPath: String): Int
}
