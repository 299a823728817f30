// Stands for kotlin-reflect's ValueParameterData(type, hasDefaultValue) of
// kotlin.reflect.jvm.internal.impl.load.java.descriptors, which the pinned kotlin-reflect 2.2.10 no longer
// ships. Only the two fields opengl/TypeUtilsKt.kt reads: a (the type) and b (has a default value).
package ag

import kotlin.reflect.jvm.internal.impl.types.KotlinType

class k_2(val a: KotlinType, val b: Boolean)
