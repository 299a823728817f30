package types.model

interface TypeSubtyping {

    /**
     * Accepts only SimpleType, so callers must first reduce captured or other types, e.g. via
     * lowerBoundSimpleType.
     */
    fun isSubtypeOf(subType: SimpleType, superType: SimpleType): Boolean
}
