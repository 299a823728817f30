package app.metadata.annotations

import constants.ConstantValue
import descriptors.PropertyDescriptor
import structure.JavaField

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
