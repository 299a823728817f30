package app.metadata.annotations

import builtins.BuiltinNames
import constants.ConstantValue
import delegation.getValue
import names.Name
import resolve.ResolverContext
import structure.JavaAnnotation
import structure.JavaArrayArgument
import structure.JavaEnumArgument

class EnumAnnotationDescriptor(
    annotation: JavaAnnotation,
    c: ResolverContext
) : AnnotationDescriptor(c, annotation, BuiltinNames.FqNames.target) {
    override val allValueArguments: Map<Name, ConstantValue<Any>>
             by c.components.storageManager.createLazyValue {
                 val argument = this.firstArgument
                 val value = when {
                     argument is JavaArrayArgument -> AnnotationArgumentMapper.mapTargetArguments(argument.elements())
                     // A single enum argument is wrapped in a list so both argument forms go
                     // through the same mapping.
                     argument is JavaEnumArgument -> AnnotationArgumentMapper.mapTargetArguments(listOf(argument))
                     else -> null
                 }

                 // No argument, or any other argument kind, yields an empty map rather than an
                 // error.
                 value?.let { mapOf(AnnotationArgumentNames.targetAllowedTargets to it) } ?: emptyMap()
             }
}
