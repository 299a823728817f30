package types.model

/**
 * Declares no members of its own; every implementation is also a SimpleType.
 */
interface SimpleTypeRefinement : SimpleType
