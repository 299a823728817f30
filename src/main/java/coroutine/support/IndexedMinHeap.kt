/*
 * Keeps nodes in a binary min-heap array where each node's stored index matches its slot, so a
 * node can be removed from the middle by its index. insert and removeAt restore order by sifting
 * and update both indices on every swap. A removed node gets index -1 and no heap.
 */
package coroutine.support

/**
 * Array-backed min-heap of [HeapNode]s that keep track of their own index
 */
@Suppress("UNCHECKED_CAST")
internal open class IndexedMinHeap<T> where T : HeapNode, T : Comparable<T> {
  var items: Array<T?>? = null

  @Volatile
  private var _size = 0

  fun insert(node: T) {
    node.setHeap(this)
    // The array starts at 4 slots and doubles when full, so the fifth insert grows it from 4 to 8.
    val items = (items ?: (arrayOfNulls<HeapNode>(4) as Array<T?>)
      .also { items = it })
      .let { if (_size >= it.size) it.copyOf(_size * 2).also { items = it } else it }!!

    items[_size++] = node.also { it.setIndex(_size - 1) }
    siftUp(_size - 1)
  }

  fun peek(): T? = items?.get(0)
  fun isEmpty(): Boolean = _size == 0

  /**
   * Moves the last node into the gap, then sifts it up if it is smaller than its parent, or
   * otherwise down toward its smaller child.
   */
  fun removeAt(index: Int): T {
    val items = items!!
    var index = index
    _size--
    var res = false

    if (index < _size) {
      swap(index, _size)
      val p = (index - 1) / 2
      if (index > 0 && items[index]!!.compareTo(items[p]!!) < 0) {
        swap(index, p)
        siftUp(p)
        res = true
      }
      if (!res) while (true) {
        var left = 2 * index + 1
        if (left >= _size) break
        if (left + 1 < _size && items[left + 1]!!.compareTo(items[left]!!) < 0) left++
        if (items[index]!!.compareTo(items[left]!!) <= 0) break
        swap(index, left)
        index = left
      }
    }

    return items[_size]!!.also { cur ->
      cur.setHeap(null)
      cur.setIndex(-1)
      items[_size] = null
    }
  }

  fun poll(): T? = synchronized(this@IndexedMinHeap) {
    if (_size > 0)
      removeAt(0)
    else
      null
  }

  fun siftUp(index: Int) {
    var index = index
    while (index > 0) {
      val items = items!!
      // The parent of slot i is (i-1)/2, so slot 4's parent is slot 1.
      val p = (index - 1) / 2
      // Stops once the parent is not larger, so equal keys are not swapped.
      when (items[p]!!.compareTo(items[index]!!)) {
        in Int.MIN_VALUE..0 -> return
        else -> {
          swap(index, p)
          index = p
        }
      }
    }
  }

  inline fun swap(i: Int, j: Int) {
    val items = items!!
    items[j] = items[i].also { tmp ->
      items[i] = items[j]
      items[j] = tmp!!
    }!!.also { it.setIndex(j) }
    items[i]!!.setIndex(i)
  }
}
