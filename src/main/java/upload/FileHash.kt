package upload

/**
 * A hex encoded digest together with the algorithm that produced it.
 */
data class FileHash(
    val algorithm: HashType,
    val value: String
)
