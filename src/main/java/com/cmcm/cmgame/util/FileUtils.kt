/*
 * Provides three file helpers: picking a storage directory, overwriting a file with a string, and
 * reading a text file back. writeText passes I/O errors on to its caller, while readText swallows
 * them and returns null.
 */
package com.cmcm.cmgame.util

import android.content.Context
import android.os.Environment
import java.io.BufferedReader
import java.io.FileNotFoundException
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException
import java.io.File

object FileUtils {

    /**
     * Uses the app-specific external files directory only while external storage is mounted, and
     * falls back to internal filesDir otherwise; returns null only for a null context.
     */
    fun getStorageDir(context: Context?): File? {
        if (context == null) {
            return null
        }
        val dir = context.getExternalFilesDir(null)
        return if (dir != null && Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            dir
        } else context.filesDir
    }

    fun writeText(filePath: String, content: String) {
        var writer: FileWriter? = null
        try {
            writer = FileWriter(filePath)
            writer.write(content)
            writer.close()
        } catch (e: IOException) {
            try {
                writer?.close()
            } catch (ignore: Exception) {

            }
            // The error is rethrown after the close attempt, so callers such as the remote tasks
            // handle it in their own catch blocks.
            throw e
        }
    }

    fun readText(filePath: String) : String? {
        var content: String? = null
        try {
            val reader = FileReader(filePath)
            var br: BufferedReader? = null
            try {
                br = BufferedReader(reader)
                var text = ""
                var line = br.readLine()
                while (line != null) {
                    // Lines are joined without separators, so line breaks are dropped: a file with
                    // lines "a" and "b" reads back as "ab".
                    text += line
                    line = br.readLine()
                }
                content = text
            } catch (ex: Exception) {
                ex.printStackTrace()
            } finally {
                CloseUtils.closeQuietly(reader)
                CloseUtils.closeQuietly(br)
            }
        } catch (ex: FileNotFoundException) {
        } catch (ex: IOException) {
            ex.printStackTrace()
        }

        // This is still null if the file is missing or if reading fails part way.
        return content
    }

}
