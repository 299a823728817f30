package app.camera

import com.google.android.gms.internal.measurement.JsArray
import dispatch.DispatchedContinuation
import engine.Interpreter
import engine.JsErrorValue
import engine.JsFunction
import engine.JsNumber
import engine.JsValue
import kotlin.coroutines.Continuation
import types.FlexibleType
import types.KotlinType
import validation.Arguments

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
    if (this is DispatchedContinuation<*>) return toString()
    return runCatching {
        "$this@${getHexAddress()}"
    }.getOrElse {
        "${this::class.java.name}@${getHexAddress()}"
    }
}


/**
 * Filter a JS array, returning an array that consists only of the values for which the callback returns true
 *
 * @param interpreter The interpreter running the callback
 * @param callback The function called for each element
 * @param early Stop iterating if the result of calling the callback matches this value.
 * @param exclude Only include elements where the result of the callback matches this value
 * @return The filtered array
 */
internal fun JsArray.filter(interpreter: Interpreter, callback: JsFunction, early: Boolean?, exclude: Boolean?): JsArray {
    val out = JsArray()

    for (index in keys()) {
        if (hasElement(index)) {
            val result = callback.call(interpreter, listOf(getElement(index), JsNumber(index.toDouble()), this))
            // A match with [early] returns only what was collected so far. Kept results stay at
            // their source index, so the output may have holes.
            if (result.booleanValue() == early) {
                return out
            } else if (exclude == null || result.booleanValue() == exclude) {
                out.setElement(index, getElement(index))
            }
        }
    }

    return out
}

/**
 * Reduce an array to a single value
 *
 * @param interpreter The interpreter running the callback
 * @param args The callback and an optional initial value
 * @param inc If true start from the first value and process until the last, otherwise iterate from the last value to the first
 * @return The reduced array value
 */
internal fun JsArray.reduce(interpreter: Interpreter, args: List<JsValue>, inc: Boolean): JsValue {
    Arguments.checkMin("reduce", 1, args)
    Arguments.checkMax("reduce", 2, args)

    val callback = interpreter.resolve(args[0])
    if (callback !is JsFunction) throw IllegalArgumentException("Callback should be a method")

    val initialValue = if (args.size == 2) {
        interpreter.resolve(args[1]).also {
            if (it is JsErrorValue) throw IllegalArgumentException("Failed to parse initial value")
        }
    } else {
        if (size() == 0) throw IllegalStateException("Empty array with no initial value error")
        null
    }

    val length = size()
    var startIndex = if (inc) 0 else length - 1
    var endIndex = if (inc) length - 1 else 0
    val step = if (inc) 1 else -1

    // Without an initial value, the first element in the walk direction is the seed and is
    // skipped. For example, length 3 with inc=false seeds from index 2, then visits 1 and 0.
    var reducedValue = initialValue ?: getElement(startIndex).also { startIndex += step }

    // This stays true while startIndex has not passed endIndex in the walk direction; holes are
    // skipped.
    while ((endIndex - startIndex) * step >= 0) {
        if (hasElement(startIndex)) {
            reducedValue = callback.call(interpreter, listOf(reducedValue, getElement(startIndex), JsNumber(startIndex.toDouble()), this))
            if (reducedValue is JsErrorValue) throw IllegalStateException("Reduce operation failed")
        }
        startIndex += step
    }

    return reducedValue
}
