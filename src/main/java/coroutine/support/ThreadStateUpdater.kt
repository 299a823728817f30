/*
 * Fold step for updateThreadContext's slow path: each ThreadContextElement updates the thread, and
 * its returned old value is stored with the element in the ThreadState's next slot, while other
 * elements pass through unchanged.
 */
package coroutine.support

import kotlin.coroutines.CoroutineContext.Element
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.ThreadContextElement

internal object ThreadStateUpdater : Function2<ThreadState, Element, ThreadState>, Lambda<ThreadState>(2) {
  override fun invoke(state: ThreadState, element: Element): ThreadState {
    if (element is ThreadContextElement<*>) {
      val oldValue = element.updateThreadContext(state.context)
      state.apply {
        values[index] = oldValue
        index++
        elements[index - 1] = element
      }
    }
    return state
  }
}
