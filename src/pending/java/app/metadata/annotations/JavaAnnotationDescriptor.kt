package app.metadata.annotations

import builtins.BuiltinNames
import constants.ConstantValue
import constants.EnumValue
import delegation.getValue
import names.ClassId
import names.Name
import resolve.ResolverContext
import structure.JavaAnnotation
import structure.JavaEnumArgument

class JavaAnnotationDescriptor(
    annotation: JavaAnnotation?,
    c: ResolverContext
) : AnnotationDescriptor(c, annotation, BuiltinNames.FqNames.retention) {
    override val allValueArguments: Map<Name, ConstantValue<*>> by c.components.storageManager.createLazyValue {
        val argument = this.firstArgument

        val value = if (argument is JavaEnumArgument) {
            // A missing or unrecognised entry name gives a null lookup, which leaves the map empty
            // rather than failing.
            val identifier = AnnotationArgumentMapper.retentionByName[argument.entryName()?.asString()]
            if (identifier != null) {
                val enumClassDone = ClassId.topLevel(BuiltinNames.FqNames.annotationRetention)
                val enumEntryName = Name.identifier(identifier.name)
                EnumValue(enumClassDone, enumEntryName)
            } else {
                null
            }
        } else {
            null
        }


        // The map holds at most one entry, keyed by retentionValue.
        value?.let { mapOf(AnnotationArgumentNames.retentionValue to it) } ?: emptyMap()
    }
}
