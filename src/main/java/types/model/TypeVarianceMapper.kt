package types.model

import kotlin.reflect.KVariance

/**
 * The when has no else, so a new KVariance case will not compile until it is mapped here.
 */
fun toTypeVariance(
    kind: KVariance
): TypeVariance {
    return when (kind) {
        KVariance.OUT -> TypeVariance.OUT
        KVariance.IN -> TypeVariance.IN
        KVariance.INVARIANT -> TypeVariance.INV
    }
}
