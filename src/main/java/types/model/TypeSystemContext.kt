/*
 * Abstracts over Kotlin's internal type-model markers. Implementers supply primitive queries such
 * as arguments, bounds, nullability, constructors and variance, and the default methods combine
 * them. A type-argument list comes in one of two shapes: a simple type, whose arguments are read
 * through the primitive queries, or a TypeArgumentListImpl, read as a plain list. Any other shape
 * throws. The bound helpers take a captured type's bound and otherwise fall back to the receiver
 * viewed as a simple type.
 */
package types.model

import kotlin.reflect.jvm.internal.impl.types.model.CapturedTypeMarker as CapturedType
import kotlin.reflect.jvm.internal.impl.types.model.KotlinTypeMarker
import kotlin.reflect.jvm.internal.impl.types.model.RigidTypeMarker as RigidType
import kotlin.reflect.jvm.internal.impl.types.model.SimpleTypeMarker as SimpleType
import kotlin.reflect.jvm.internal.impl.types.model.TypeArgumentMarker as TypeArgument
import kotlin.reflect.jvm.internal.impl.types.model.TypeArgumentListMarker as TypeArgumentList
import kotlin.reflect.jvm.internal.impl.types.model.TypeConstructorMarker as TypeConstructor

interface TypeSystemContext : TypeSubtyping {

    fun isStarProjection(typeArgument: TypeArgument): Boolean

    fun getArgument(type: KotlinTypeMarker, index: Int): TypeArgument

    fun isMarkedNullable(type: SimpleType): Boolean

    fun asSimpleType(type: KotlinTypeMarker): SimpleType?

    fun asCapturedType(type: KotlinTypeMarker): CapturedType?

    fun getTypeConstructor(type: SimpleType): TypeConstructor

    fun argumentsCount(type: KotlinTypeMarker): Int

    fun getArgumentType(typeArgument: TypeArgument): KotlinTypeMarker

    fun lowerBoundIfFlexible(type: KotlinTypeMarker): TypeConstructor

    fun lowerBound(type: CapturedType): SimpleType

    fun upperBound(type: CapturedType): SimpleType

    fun getVariance(typeArgument: TypeArgument): TypeVariance

    fun getUpperBound(type: KotlinTypeMarker): SimpleType

    fun withNullability(type: SimpleType, nullable: Boolean): SimpleType

    fun asRigidType(type: SimpleType): RigidType

    fun areEqualTypes(a: TypeConstructor, b: TypeConstructor): Boolean

    fun isNothing(type: SimpleType): Boolean

    fun isDynamic(type: KotlinTypeMarker) : Boolean

    fun isDenotable(type: KotlinTypeMarker): Boolean

    /**
     * A simple type counts as the list of its own arguments. The index is not checked here, so an
     * out-of-range value is handled by getArgument or by the list's own bounds check.
     */
    fun getArgumentAt(receiver: TypeArgumentList, index: Int): TypeArgument {
        when (receiver) {
            is SimpleType -> {
                return getArgument(receiver, index)
            }
            is TypeArgumentListImpl -> {
                return receiver[index]
            }
            else -> {
                // Any other TypeArgumentList implementation is rejected, and the message includes
                // its runtime class so it can be identified.
                throw IllegalStateException("unknown type argument list type: $receiver, ${receiver::class}")
            }
        }
    }

    /**
     * A receiver that is not a SimpleType returns false without calling isMarkedNullable.
     */
    fun isMarkedNullableSimple(receiver: KotlinTypeMarker): Boolean {
        val type = receiver as? SimpleType
        return type != null && isMarkedNullable(type)
    }

    /**
     * A captured type yields its lower bound. Any other receiver must convert to a simple type,
     * because a null from asSimpleType throws NullPointerException through the !! operator.
     */
    fun lowerBoundSimpleType(receiver: KotlinTypeMarker): SimpleType {
        return asCapturedType(receiver)?.let { lowerBound(it) }
            ?: asSimpleType(receiver)!!
    }

    /**
     * Only a captured type has its bound taken here. Any other receiver must convert to a simple
     * type, or the !! operator throws.
     */
    fun getUpperBoundIfFlexible(receiver: KotlinTypeMarker): SimpleType {
        return asCapturedType(receiver)?.let { upperBound(it) }
            ?: asSimpleType(receiver)!!
    }

    /**
     * Uses the same two shapes as getArgumentAt. For example, a TypeArgumentListImpl(4) with
     * nothing added reports 0, because 4 was only its capacity.
     */
    fun argumentCount(receiver: TypeArgumentList): Int {
        when (receiver) {
            is SimpleType -> {
                return argumentsCount(receiver)
            }
            is TypeArgumentListImpl -> {
                return receiver.size
            }
            else -> {
                throw IllegalStateException("unknown type argument list type: $receiver, ${receiver::class}")
            }
        }
    }

    /**
     * Uses the receiver as a simple type when that conversion succeeds, otherwise the result of
     * getUpperBound, and returns that type's constructor.
     */
    fun getRigidUpperBound(receiver: KotlinTypeMarker): TypeConstructor {
        return getTypeConstructor(asSimpleType(receiver) ?: getUpperBound(receiver))
    }
}
