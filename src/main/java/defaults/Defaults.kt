/*
 * Declares an empty class whose only member is an empty companion object.
 */
package defaults

class Defaults {

    companion object
}
