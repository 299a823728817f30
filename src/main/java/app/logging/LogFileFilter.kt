package app.logging

import java.io.File
import java.io.FileFilter

/**
 * Accepts the app's log files (log.yyyy-MM-dd.txt). With all false the file that is still being
 * written, activeFileName, is left out, so only finished logs are picked.
 */
class LogFileFilter(private val activeFileName: String, private val all: Boolean) : FileFilter {
    override fun accept(file: File): Boolean {
        val name = file.name
        if (!file.isFile || !name.startsWith("log.") || !name.endsWith(".txt")) {
            return false
        }
        return all || name != activeFileName
    }
}
