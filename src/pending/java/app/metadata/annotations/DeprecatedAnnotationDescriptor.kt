package app.metadata.annotations

import builtins.BuiltinNames
import constants.ConstantValue
import constants.StringValue
import delegation.getValue
import names.Name
import resolve.ResolverContext
import structure.JavaAnnotation

class DeprecatedAnnotationDescriptor(
    annotation: JavaAnnotation,
    c: ResolverContext
) : AnnotationDescriptor(c, annotation, BuiltinNames.FqNames.deprecated) {
    /**
     * Ignores the Java annotation's arguments; the message is always this fixed text, computed
     * once on first access.
     */
    override val allValueArguments: Map<Name, ConstantValue<*>> by c.components.storageManager.createLazyValue { mapOf(AnnotationArgumentNames.deprecatedMessage to StringValue("Deprecated in Java")) }
}
