/*
 * Slots are filled in order by ThreadStateUpdater, pairing each element with its previous value;
 * restoreThreadContext walks them in reverse.
 */
package coroutine.support

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

internal class ThreadState(
  val context: CoroutineContext,
  size: Int
) {
  var index = 0
  val values = arrayOfNulls<Any>(size)
  val elements: Array<ThreadContextElement<*>?> = arrayOfNulls(size)
}
