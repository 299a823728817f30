/*
 * Serializable line and column pair, with a (-1, -1) constant for unknown positions.
 */
package app.position

import java.io.Serializable

public data class Position(val line: Int, val column: Int) : Serializable {
    public companion object {
        public val UNKNOWN: Position = Position(-1, -1)
    }
}
