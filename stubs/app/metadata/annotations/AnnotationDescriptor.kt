// Stands for kotlin-reflect's kotlin.reflect.jvm.internal.impl.load.java.components.JavaAnnotationDescriptor:
// the jar carries no Kotlin metadata, so a Kotlin subclass can't override its allValueArguments property.
// Only the members the descriptors here use: firstArgument and allValueArguments.
package app.metadata.annotations

import kotlin.reflect.jvm.internal.impl.load.java.lazy.LazyJavaResolverContext
import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaAnnotation
import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaAnnotationArgument
import kotlin.reflect.jvm.internal.impl.name.FqName
import kotlin.reflect.jvm.internal.impl.name.Name
import kotlin.reflect.jvm.internal.impl.resolve.constants.ConstantValue

abstract class AnnotationDescriptor(
    c: LazyJavaResolverContext,
    annotation: JavaAnnotation?,
    fqName: FqName
) {
    protected val firstArgument: JavaAnnotationArgument? = annotation?.arguments?.firstOrNull()

    abstract val allValueArguments: Map<Name, ConstantValue<*>>
}
