// Stands for the internal/private parts of kotlin-reflect's
// kotlin.reflect.jvm.internal.impl.load.java.components.JavaAnnotationTargetMapper that the descriptors
// here call: mapTargetArguments and the retention names. It maps through the mapper's public
// mapJavaTargetArgumentByName.
package app.metadata.annotations

import kotlin.reflect.jvm.internal.impl.builtins.StandardNames
import kotlin.reflect.jvm.internal.impl.descriptors.annotations.KotlinRetention
import kotlin.reflect.jvm.internal.impl.load.java.components.JavaAnnotationTargetMapper
import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaAnnotationArgument
import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaEnumValueAnnotationArgument
import kotlin.reflect.jvm.internal.impl.name.ClassId
import kotlin.reflect.jvm.internal.impl.name.Name
import kotlin.reflect.jvm.internal.impl.resolve.constants.ArrayValue
import kotlin.reflect.jvm.internal.impl.resolve.constants.ConstantValue
import kotlin.reflect.jvm.internal.impl.resolve.constants.EnumValue
import kotlin.reflect.jvm.internal.impl.types.Variance

object AnnotationArgumentMapper {
    /** java.lang.annotation.RetentionPolicy names to Kotlin retentions. */
    val retentionByName: Map<String, KotlinRetention> = mapOf(
        "RUNTIME" to KotlinRetention.RUNTIME,
        "CLASS" to KotlinRetention.BINARY,
        "SOURCE" to KotlinRetention.SOURCE
    )

    /** java.lang.annotation.ElementType arguments to an array of kotlin.annotation.AnnotationTarget entries. */
    @Suppress("UNCHECKED_CAST")
    fun mapTargetArguments(arguments: List<JavaAnnotationArgument>): ConstantValue<Any> {
        val targetClass = ClassId.topLevel(StandardNames.FqNames.annotationTarget)
        val values = arguments.filterIsInstance<JavaEnumValueAnnotationArgument>()
            .flatMap { JavaAnnotationTargetMapper.INSTANCE.mapJavaTargetArgumentByName(it.entryName?.asString()) }
            .map { EnumValue(targetClass, Name.identifier(it.name)) }
        // Builds the array type directly as Array<AnnotationTarget> with invariant elements, where
        // kotlin-reflect instead takes the type of the allowedTargets parameter of
        // kotlin.annotation.Target.
        return ArrayValue(values) { module ->
            module.builtIns.getArrayType(
                Variance.INVARIANT,
                module.builtIns.getBuiltInClassByFqName(StandardNames.FqNames.annotationTarget).defaultType
            )
        } as ConstantValue<Any>
    }
}
