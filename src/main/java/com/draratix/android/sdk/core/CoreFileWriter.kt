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

/**
 * Stores the core javascript. A write goes to a temporary file that is then renamed, so the
 * stored core is never half written.
 */
internal class CoreFileWriter(private val fileHelper: FileHelper) {
    private val coreFile get() = File(fileHelper.directory, "core.js")
    private val tempFile get() = File(fileHelper.directory, "core.js.tmp")

    /** Drops what an interrupted write left behind. */
    fun prepare() {
        tempFile.delete()
    }

    fun readCoreJs(): String = coreFile.readText()

    fun writeCoreJs(js: String): Boolean = try {
        tempFile.writeText(js)
        tempFile.renameTo(coreFile)
    } catch (e: IOException) {
        false
    }
}
