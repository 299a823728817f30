package app.types

import kotlin.reflect.jvm.internal.impl.resolve.calls.inference.CapturedTypeConstructorKt
import kotlin.reflect.jvm.internal.impl.types.UnwrappedType

/**
 * A predicate object that can stand in for a (UnwrappedType) -> Boolean lambda and is true exactly
 * for captured types.
 */
object ProjectionMapper : (UnwrappedType) -> Boolean {

    override fun invoke(type: UnwrappedType): Boolean {
        return CapturedTypeConstructorKt.isCaptured(type)
    }
}
