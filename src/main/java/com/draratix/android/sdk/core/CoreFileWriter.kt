/*
 * Locates the SDK folder under the app's private files directory and reads or writes the core
 * javascript there. prepare must run before readCoreJs or writeCoreJs, or coreFile is still unset
 * and Kotlin throws UninitializedPropertyAccessException.
 */
package com.draratix.android.sdk.core

import android.content.Context
import java.io.File
import java.io.IOException

internal class FileHelper(context: Context) {
    val directory = File(context.filesDir, "draratix")

    fun prepareDirectories() {
        directory.mkdirs()
    }
}

/** Stores the core javascript in the SDK's folder. */
internal class CoreFileWriter(private val fileHelper: FileHelper) {
    private lateinit var coreFile: File

    fun prepare() {
        coreFile = File(fileHelper.directory, "core.js")
    }

    fun readCoreJs(): String = coreFile.readText()

    /**
     * A write that fails with an IOException, such as a missing folder before prepareDirectories,
     * gives false instead of throwing.
     */
    fun writeCoreJs(js: String): Boolean = try {
        coreFile.writeText(js)
        true
    } catch (e: IOException) {
        false
    }
}
