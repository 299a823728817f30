// Stands for the internal argument names of kotlin-reflect's
// kotlin.reflect.jvm.internal.impl.load.java.components.JavaAnnotationMapper: the parameter names of
// kotlin.Deprecated, kotlin.annotation.Target and kotlin.annotation.Retention.
package app.metadata.annotations

import kotlin.reflect.jvm.internal.impl.name.Name

object AnnotationArgumentNames {
    val deprecatedMessage: Name = Name.identifier("message")
    val targetAllowedTargets: Name = Name.identifier("allowedTargets")
    val retentionValue: Name = Name.identifier("value")
}
