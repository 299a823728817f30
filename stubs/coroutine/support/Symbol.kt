// Stands for kotlinx-coroutines' kotlinx.coroutines.internal.Symbol (internal to the library): a named
// marker object, used by coroutine/support/ThreadContext.kt for NO_THREAD_ELEMENTS.
package coroutine.support

class Symbol(val symbol: String) {
    override fun toString(): String = "<$symbol>"
}
