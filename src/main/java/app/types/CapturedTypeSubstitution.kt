/*
 * Substitution that maps only captured type constructors to a projection and returns null for
 * every other constructor. A captured constructor yields its stored projection, except a star
 * projection, which becomes an out-projection of the projection's type.
 */
package app.types

import kotlin.reflect.jvm.internal.impl.resolve.calls.inference.CapturedTypeConstructor
import kotlin.reflect.jvm.internal.impl.types.TypeConstructor
import kotlin.reflect.jvm.internal.impl.types.TypeConstructorSubstitution
import kotlin.reflect.jvm.internal.impl.types.TypeProjection
import kotlin.reflect.jvm.internal.impl.types.TypeProjectionImpl
import kotlin.reflect.jvm.internal.impl.types.Variance

class CapturedTypeSubstitution : TypeConstructorSubstitution() {

    override fun get(key: TypeConstructor): TypeProjection? {
        val captured = (key as? CapturedTypeConstructor)
        if (captured === null) {
            return null
        } else if (captured.projection.isStarProjection) {
            // The star is replaced by an explicit OUT_VARIANCE projection of the same type.
            return TypeProjectionImpl(Variance.OUT_VARIANCE, captured.projection.getType())
        } else {
            return captured.projection
        }
    }
}
