package com.cmcm.cmgame.util

import java.io.File

object PathUtils {
    /**
     * The directory with a trailing separator, so a file name can be appended; "" for null.
     */
    fun normalize(path: String?): String {
        if (path == null) {
            return ""
        }
        return if (path.endsWith(File.separator)) path else path + File.separator
    }
}
