// Stands for the Kotlin standard library's internal switch for converting the argument of a set
// operation (removeAll/retainAll) to a HashSet, read from the same system property.
package collections

object CollectionFlags {
    val containsOptimizationEnabled: Boolean =
        System.getProperty("kotlin.collections.convert_arg_to_set_in_removeAll").toBoolean()
}
