/*
 * Closes a possibly null Closeable and swallows any exception that close throws.
 */
package com.cmcm.cmgame.util

import java.io.Closeable

object CloseUtils {
    fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (ignore: Exception) {
        }
    }
}
