package types.model

import types.TypeProjectionKind

/**
 * The when has no else, so a new TypeProjectionKind case will not compile until it is mapped here.
 */
fun toTypeVariance(
    kind: TypeProjectionKind
): TypeVariance {
    return when (kind) {
        TypeProjectionKind.OUT -> TypeVariance.OUT
        TypeProjectionKind.IN -> TypeVariance.IN
        TypeProjectionKind.INVARIANT -> TypeVariance.INV
    }
}
