package app.camera

import kotlin.coroutines.Continuation
import kotlin.reflect.jvm.internal.impl.types.FlexibleType
import kotlin.reflect.jvm.internal.impl.types.KotlinType

/**
 * The backing array's runtime type is Object[], so element types are not checked on store.
 */
internal fun <E> createArray(capacity: Int): Array<E?> {
    if (capacity < 0) throw IllegalArgumentException("capacity must be non-negative.")
    @Suppress("UNCHECKED_CAST")
    return arrayOfNulls<Any>(capacity) as Array<E?>
}

fun Any.getClassSimpleName(): String = javaClass.simpleName

/**
 * Uses the identity hash, so an overridden hashCode() does not affect the result.
 */
fun Any.getHexAddress(): String = Integer.toHexString(System.identityHashCode(this))

fun KotlinType.isFlexible(): Boolean = unwrap() is FlexibleType

internal fun <E> Array<E?>.clearElement(index: Int) {
    this[index] = null
}

/**
 * fromIndex is inclusive and toIndex exclusive; equal bounds clear nothing.
 */
internal fun <E> Array<E?>.clearRange(fromIndex: Int, toIndex: Int) {
    for (index in fromIndex until toIndex) {
        clearElement(index)
    }
}

internal fun Continuation<*>.safeToString(): String {
    // toString() of other continuations may throw, so the class name is the fallback.
    if (javaClass.name == "kotlinx.coroutines.internal.DispatchedContinuation") return toString()
    return runCatching {
        "$this@${getHexAddress()}"
    }.getOrElse {
        "${this::class.java.name}@${getHexAddress()}"
    }
}
