// Stands for kotlin-reflect's ValueParameterData(type, hasDefaultValue) of
// kotlin.reflect.jvm.internal.impl.load.java.descriptors, which the pinned kotlin-reflect 2.2.10 no longer
// ships. Only the two fields opengl/TypeUtilsKt.kt reads.
package opengl

import kotlin.reflect.jvm.internal.impl.types.KotlinType

class ValueParameterData(val type: KotlinType, val hasDefaultValue: Boolean)
