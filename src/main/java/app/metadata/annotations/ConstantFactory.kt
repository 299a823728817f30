package app.metadata.annotations

import kotlin.reflect.jvm.internal.impl.resolve.constants.ConstantValue
import kotlin.reflect.jvm.internal.impl.descriptors.PropertyDescriptor
import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaField

/**
 * Strategy which is used to resolve a constant value for a Java field
 */
interface ConstantFactory {
    /**
     * A null result means the field gets no constant value; implementations decide per field and
     * descriptor.
     */
    fun resolveConstant(field: JavaField, descriptor: PropertyDescriptor): ConstantValue<*>?
    /** Resolves no constant for any field. */
    object NullConstantFactory: ConstantFactory {
        override fun resolveConstant(field: JavaField, descriptor: PropertyDescriptor): ConstantValue<*>? = null
    }
}
