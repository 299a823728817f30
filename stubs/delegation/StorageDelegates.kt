// Stands for kotlin-reflect's getValue in kotlin.reflect.jvm.internal.impl.storage (StorageKt): the jar
// carries no Kotlin metadata, so Kotlin code can't delegate a property through it as an operator.
package delegation

import kotlin.reflect.KProperty
import kotlin.reflect.jvm.internal.impl.storage.NotNullLazyValue

operator fun <T> NotNullLazyValue<out T>.getValue(thisRef: Any?, property: KProperty<*>): T = invoke()
