/*
 * Variance as written in source; toString gives the keyword, and invariance prints nothing.
 */
package types.model

enum class TypeVariance(
    val label: String
) {
    IN("in"),
    OUT("out"),
    INV("");

    override fun toString(): String {
        return label
    }
}
