package app.types

import kotlin.reflect.jvm.internal.impl.resolve.calls.inference.isCaptured
import kotlin.reflect.jvm.internal.impl.types.UnwrappedType

/**
 * Usable as a plain predicate; true only for captured types.
 */
object ProjectionMapper : (UnwrappedType) -> Boolean {

    override fun invoke(type: UnwrappedType): Boolean {
        return type.isCaptured()
    }
}
