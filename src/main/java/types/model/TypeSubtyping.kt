/*
 * Single-method contract deciding whether one simple type is a subtype of another.
 */
package types.model

import kotlin.reflect.jvm.internal.impl.types.model.SimpleTypeMarker as SimpleType

interface TypeSubtyping {

    fun isSubtypeOf(subType: SimpleType, superType: SimpleType): Boolean
}
