package upload

/**
 * The hash algorithms a file or block signature can be computed with.
 */
enum class HashType {
    SHA256,
    SHA512
}
