/*
 * Represents a Java retention annotation as Kotlin's Retention. The first enum argument is
 * translated into an AnnotationRetention EnumValue, and the result map is computed lazily once
 * through the storage manager.
 */
package app.metadata.annotations

import kotlin.reflect.jvm.internal.impl.builtins.StandardNames
import kotlin.reflect.jvm.internal.impl.resolve.constants.ConstantValue
import kotlin.reflect.jvm.internal.impl.resolve.constants.EnumValue
import delegation.getValue
import kotlin.reflect.jvm.internal.impl.name.ClassId
import kotlin.reflect.jvm.internal.impl.name.Name
import kotlin.reflect.jvm.internal.impl.load.java.lazy.LazyJavaResolverContext
import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaAnnotation
import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaEnumValueAnnotationArgument

class JavaAnnotationDescriptor(
    annotation: JavaAnnotation?,
    c: LazyJavaResolverContext
) : AnnotationDescriptor(c, annotation, StandardNames.FqNames.retention) {
    override val allValueArguments: Map<Name, ConstantValue<*>> by c.components.storageManager.createLazyValue {
        val argument = this.firstArgument

        val value = if (argument is JavaEnumValueAnnotationArgument) {
            // The Java entry name is looked up in retentionByName. A null entry name or one
            // missing from that map leaves identifier null.
            val identifier = AnnotationArgumentMapper.retentionByName[argument.entryName?.asString()]
            if (identifier != null) {
                // The EnumValue names the entry of the top-level AnnotationRetention class whose
                // name equals the mapped identifier's name.
                val enumClassDone = ClassId.topLevel(StandardNames.FqNames.annotationRetention)
                val enumEntryName = Name.identifier(identifier.name)
                EnumValue(enumClassDone, enumEntryName)
            } else {
                null
            }
        } else {
            null
        }


        // Non-enum or unmapped arguments leave the map empty, so no retentionValue entry is
        // reported.
        value?.let { mapOf(AnnotationArgumentNames.retentionValue to it) } ?: emptyMap()
    }
}
