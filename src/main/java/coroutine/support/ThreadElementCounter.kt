package coroutine.support

import kotlin.coroutines.CoroutineContext.Element
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.ThreadContextElement

internal object ThreadElementCounter : Function2<Any?, Element, Any?>, Lambda<Any?>(2) {
  override fun invoke(acc: Any?, element: Element): Any? {
    // Folding from 0, one element gives the element itself, two give 2 and three give 3. Other
    // elements leave the value unchanged.
    if (element is ThreadContextElement<*>) {
      val counter = acc as? Int
      @Suppress("NAME_SHADOWING")
      val acc =
        when (counter ?: 1) {
          // at a count of 0 the element stands for itself; any further one is counted
          0 -> element
          else -> (counter ?: 1) + 1
        }

      return acc
    }
    return acc
  }
}
