/*
 * Represents a Java target annotation as Kotlin's Target. Its first argument is converted into the
 * allowed-targets entry, and that map is built lazily once through the storage manager.
 */
package app.metadata.annotations

import kotlin.reflect.jvm.internal.impl.builtins.StandardNames
import kotlin.reflect.jvm.internal.impl.resolve.constants.ConstantValue
import delegation.getValue
import kotlin.reflect.jvm.internal.impl.name.Name
import kotlin.reflect.jvm.internal.impl.load.java.lazy.LazyJavaResolverContext
import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaAnnotation
import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaArrayAnnotationArgument
import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaEnumValueAnnotationArgument

class EnumAnnotationDescriptor(
    annotation: JavaAnnotation,
    c: LazyJavaResolverContext
) : AnnotationDescriptor(c, annotation, StandardNames.FqNames.target) {
    override val allValueArguments: Map<Name, ConstantValue<Any>>
             by c.components.storageManager.createLazyValue {
                 val argument = this.firstArgument
                 val value = when {
                     // An array argument such as {TYPE, FIELD} maps every element. A single enum
                     // argument is wrapped in a one-element list so that both shapes go through
                     // the same mapper.
                     argument is JavaArrayAnnotationArgument -> AnnotationArgumentMapper.mapTargetArguments(argument.elements)
                     argument is JavaEnumValueAnnotationArgument -> AnnotationArgumentMapper.mapTargetArguments(listOf(argument))
                     else -> null
                 }

                 // Any other argument kind, or a null mapping, yields an empty map rather than an
                 // entry holding null.
                 value?.let { mapOf(AnnotationArgumentNames.targetAllowedTargets to it) } ?: emptyMap()
             }
}
