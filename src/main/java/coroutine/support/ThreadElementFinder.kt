/*
 * Fold step that returns the first ThreadContextElement met in a coroutine context and ignores all
 * later elements once one is found; restoreThreadContext uses it for the single-element case.
 */
package coroutine.support

import kotlin.coroutines.CoroutineContext.Element
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.ThreadContextElement

internal object ThreadElementFinder : Function2<ThreadContextElement<*>?, Element, ThreadContextElement<*>?>, Lambda<ThreadContextElement<*>?>(2) {
  override fun invoke(contextElement: ThreadContextElement<*>?, element: Element): ThreadContextElement<*>? {
    val acc = contextElement ?: (element as? ThreadContextElement<*>)
    return acc
  }
}
