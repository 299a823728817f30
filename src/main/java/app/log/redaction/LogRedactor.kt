/*
 * Reads a UTF-8 stream line by line and applies every configured replacement pair to each line,
 * ignoring case. Only lines that actually changed are logged, as warnings carrying the prefix;
 * unchanged lines produce no output. Reading stops at end of stream, after maxLines lines, or once
 * maxRedactedLines lines have been redacted.
 */
package app.log.redaction

import org.slf4j.Logger
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

class LogRedactor(
    val warningPrefix: String,
    val redactions: List<ReplacementPair>,
    val logger: Logger,
    val maxLines: Int,
    val maxRedactedLines: Int,
    val timeoutMillis: Long,
    val skipTrace: Boolean // skip processing for all trace level logs
) {
    @Throws(IOException::class)
    fun redactStream(stream: InputStream) {
        var readerBuffer: BufferedReader? = null

        readerBuffer = BufferedReader(InputStreamReader(stream, Charsets.UTF_8))
        var logLine: String? = readerBuffer?.readLine()

        var numLines: Int = 0
        var redactedLines: Int = 0

        // Skipped trace lines still count toward numLines. For example, with maxRedactedLines = 2,
        // reading stops right after the second changed line, even if later lines would match.
        while (logLine != null && numLines < maxLines && redactedLines < maxRedactedLines) {
            if (skipTrace && logLine.contains("\"level\":\"TRACE\"")) {
                // trace lines are left untouched
            }
            else {
                var changed: Boolean = false
                // Pairs are applied in list order to the already-rewritten line, so a later pair
                // sees the replacements made by earlier ones.
                for (chunk in redactions) {
                    if (logLine!!.contains(chunk.value, true)) {
                        logLine = logLine!!.replace(chunk.value, chunk.replacement, true)
                        changed = true
                    }
                }
                if (changed) {
                    logger.warn("$warningPrefix Log Redaction: $logLine")
                    redactedLines++
                }
            }
            numLines++
            logLine = readerBuffer?.readLine()
        }
    }

    data class ReplacementPair(val value: String, val replacement: String)

    companion object
}
