package coroutine.support

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.CoroutineContext.Element
import kotlinx.coroutines.ThreadContextElement

/**
 * Returned by updateThreadContext when the context holds no thread context elements, so
 * restoreThreadContext does nothing.
 */
internal val noThreadElements = Symbol("NO_THREAD_ELEMENTS")

// counts the thread context elements; a lone element is passed on as itself
internal val elementCounter: (Any?, Element) -> Any? = ThreadElementCounter

// looks for the first thread context element in the context
internal val threadElementFinder: (ThreadContextElement<*>?, Element) -> ThreadContextElement<*>? =
    ThreadElementFinder

// updates each thread context element and records it with its previous value
internal val threadStateUpdater: (ThreadState, Element) -> ThreadState =
    ThreadStateUpdater

@Suppress("UNCHECKED_CAST")
fun restoreThreadContext(context: CoroutineContext, oldState: Any?) {
  when {
    oldState === noThreadElements -> return // fast path -- don't do anything
    oldState is ThreadState -> {
      // Restore in reverse update order, so the element updated last is undone first.
      for (i in oldState.elements.indices.reversed()) {
        val element = oldState.elements[i] as ThreadContextElement<Any?>
        element.restoreThreadContext(context, oldState.values[i])
      }
    }
    else -> {
      // A lone element's state is its own old value, so that element is found again as the first
      // one in the context.
      val element = context.fold(null as ThreadContextElement<*>?, threadElementFinder) as ThreadContextElement<Any?>
      element.restoreThreadContext(context, oldState)
    }
  }
}

/**
 * Counts the [ThreadContextElements][ThreadContextElement] of the context;
 * a single element is returned as itself
 */
internal fun countThreadElements(context: CoroutineContext): Any =
  context.fold(0, elementCounter)!!

fun updateThreadContext(context: CoroutineContext, oldState: Any?): Any? {
  // A non-null oldState is a count or lone element already computed for this context, sparing a
  // second fold.
  val state = oldState ?: countThreadElements(context)
  return when {
    state === 0 -> noThreadElements // fast path -- don't do anything
    state is Int -> {
      // slow path -- use new ThreadState
      context.fold(ThreadState(context, state), threadStateUpdater)
    }
    else -> {
      // fast path -- update this single element
      (state as ThreadContextElement<*>).updateThreadContext(context)
    }
  }
}
