/*
 * Exception subclass that keeps an IllegalAccessException as its cause.
 */
package reflection

class ReflectiveAccessException(e: IllegalAccessException) : Exception(e) {
}
