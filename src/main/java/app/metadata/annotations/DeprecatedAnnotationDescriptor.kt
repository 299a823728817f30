/*
 * Represents a Java deprecation annotation as Kotlin's Deprecated. The argument map is computed
 * lazily once through the resolver's storage manager.
 */
package app.metadata.annotations

import kotlin.reflect.jvm.internal.impl.builtins.StandardNames
import kotlin.reflect.jvm.internal.impl.resolve.constants.ConstantValue
import kotlin.reflect.jvm.internal.impl.resolve.constants.StringValue
import delegation.getValue
import kotlin.reflect.jvm.internal.impl.name.Name
import kotlin.reflect.jvm.internal.impl.load.java.lazy.LazyJavaResolverContext
import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaAnnotation

class DeprecatedAnnotationDescriptor(
    annotation: JavaAnnotation,
    c: LazyJavaResolverContext
) : AnnotationDescriptor(c, annotation, StandardNames.FqNames.deprecated) {
    /**
     * Whatever the Java annotation carries, the map always holds exactly one entry: the message
     * "Deprecated in Java".
     */
    override val allValueArguments: Map<Name, ConstantValue<*>> by c.components.storageManager.createLazyValue { mapOf(AnnotationArgumentNames.deprecatedMessage to StringValue("Deprecated in Java")) }
}
