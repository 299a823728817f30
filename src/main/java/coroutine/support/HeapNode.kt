/*
 * Lets a heap element record its own array slot and owning heap.
 */
package coroutine.support

internal interface HeapNode {
  fun setIndex(index: Int)
  fun setHeap(heap: IndexedMinHeap<*>?)

  fun getIndex(): Int
  fun getHeap(): IndexedMinHeap<*>?
}
