/*
 * Gathers independent top-level helpers that share no state: a byte-range comparison, an offset
 * and count bounds check, and a merge of collections into an insertion-ordered set. The rest work
 * on Kotlin reflection types and descriptors. They compute a class erasure for classifiers and
 * types, rebuild value parameter descriptors with new types, climb superclasses to a Java static
 * scope, and filter member scopes.
 */
package opengl

import kotlin.reflect.KClass
import kotlin.reflect.KClassifier
import kotlin.reflect.KType
import kotlin.reflect.KTypeParameter
import kotlin.reflect.jvm.internal.KotlinReflectionInternalError
import kotlin.reflect.jvm.internal.impl.builtins.KotlinBuiltIns
import kotlin.reflect.jvm.internal.impl.descriptors.CallableDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.ValueParameterDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.impl.ValueParameterDescriptorImpl
import kotlin.reflect.jvm.internal.impl.load.java.lazy.descriptors.LazyJavaStaticClassScope
import kotlin.reflect.jvm.internal.impl.resolve.DescriptorUtils
import kotlin.reflect.jvm.internal.impl.resolve.descriptorUtil.DescriptorUtilsKt
import kotlin.reflect.jvm.internal.impl.resolve.scopes.MemberScope
import kotlin.reflect.jvm.internal.impl.utils.SmartList

fun rangeEquals(
        a: ByteArray,
        segmentPos: Int,
        bytes: ByteArray,
        bytesOffset: Int,
        bytesLimit: Int
): Boolean {
    // Compares bytesLimit bytes of a, starting at segmentPos, against bytes starting at
    // bytesOffset, with no bounds checks, so out-of-range indices throw
    // ArrayIndexOutOfBoundsException. For a = [1,2,3], segmentPos 1, bytes = [2,3], offset 0 and
    // limit 2 it returns true; a limit of 0 always returns true.
    for (i in 0 until bytesLimit) {
        if (a[i + segmentPos] != bytes[i + bytesOffset]) return false
    }
    return true
}

fun checkOffsetAndCount(size: Long, offset: Long, byteCount: Long) {
    // The or of offset and byteCount is negative when either is, and size - offset < byteCount
    // avoids adding offset to byteCount; size 10, offset 4, byteCount 7 throws because 6 < 7.
    if (offset or byteCount < 0 || offset > size || size - offset < byteCount) {
        throw ArrayIndexOutOfBoundsException(
                "size=$size offset=$offset byteCount=$byteCount"
        )
    }
}

fun <T> Collection<T>?.plusCollections(collection: Collection<T>): Collection<T>? {
    // An empty argument returns the receiver unchanged, even when it is null; a null receiver
    // returns the argument instance itself.
    if (collection.isEmpty()) {
        return this
    }
    if (this == null) {
        return collection
    }
    // A LinkedHashSet receiver is filled in place and returned, so callers see their own set grow;
    // other receivers are copied, so [1,2] plus [2,3] gives a new set {1,2,3}.
    if (this is LinkedHashSet<*>) {
        @Suppress("UNCHECKED_CAST")
        val result = this as LinkedHashSet<T>
        result.addAll(collection)
        return result
    }
    val result = LinkedHashSet(this)
    result.addAll(collection)
    return result
}

internal fun createNewParameters(
        newValueParametersTypes: Collection<ValueParameterData>,
        oldValueParameters: Collection<ValueParameterDescriptor>,
        owner: CallableDescriptor
): List<ValueParameterDescriptor> {
    // Parameters are paired by position; this check only runs when JVM assertions are enabled.
    assert(newValueParametersTypes.size == oldValueParameters.size)
    // Each new descriptor keeps the old index, annotations, name and flags but takes its type and
    // default flag from the new data. A vararg parameter gets its element type recomputed from the
    // new type.
    return newValueParametersTypes.zip(oldValueParameters).map {
        (newType, oldParameter) ->
        ValueParameterDescriptorImpl(
                owner,
                null,
                oldParameter.index,
                oldParameter.annotations,
                oldParameter.name,
                newType.type,
                newType.hasDefaultValue,
                oldParameter.isCrossinline,
                oldParameter.isNoinline,
                oldParameter.varargElementType?.let { DescriptorUtilsKt.getModule(owner).builtIns.getArrayElementType(newType.type) },
                oldParameter.source
        )
    }
}

/**
 * For a KTypeParameter, the first bound that is a class other than an interface or annotation class wins,
 * else the first bound, else Any when there are no bounds.
 */
fun erasure(classifier: KClassifier?): KClass<*> {
    return when (classifier) {
        is KClass<*> -> classifier
        is KTypeParameter -> {
            val upperBounds = classifier.upperBounds
            val upperBound =
                    upperBounds.firstOrNull { bound ->
                        val declarationDescriptor = (bound.classifier as? KClass<*>)?.java
                        declarationDescriptor != null &&
                                !declarationDescriptor.isInterface &&
                                !declarationDescriptor.isAnnotation
                    } ?: upperBounds.firstOrNull() ?: return Any::class
            // A bound whose classifier is another type parameter recurses through jvmErasure; for
            // T : Comparable<T>, Number the interface is skipped and Number is returned.
            upperBound.jvmErasure
        }
        else -> throw KotlinReflectionInternalError("Cannot calculate JVM erasure for type: $classifier")
    }
}

val KType.jvmErasure: KClass<*>
    get() = classifier?.let { erasure(it) }
            ?: throw KotlinReflectionInternalError("Cannot calculate JVM erasure for type: $this")

/** Walks up the superclasses to the nearest one whose static scope is a [LazyJavaStaticClassScope]. */
fun ClassDescriptor.getSuperClassDescriptor(): LazyJavaStaticClassScope? {
    var superClass: ClassDescriptor? = null
    // Skips supertypes matched by KotlinBuiltIns.isAnyOrNullableAny and takes the first that DescriptorUtils.isClassOrEnumClass accepts. Recursion
    // climbs until staticScope is a LazyJavaStaticClassScope, or returns null when no such supertype exists.
    for (supertype in defaultType.constructor.supertypes) {
        if (KotlinBuiltIns.isAnyOrNullableAny(supertype)) continue
        val descriptor = supertype.constructor.declarationDescriptor
        if (DescriptorUtils.isClassOrEnumClass(descriptor)) {
            superClass = descriptor as ClassDescriptor
            break
        }
    }
    if (superClass == null) return null
    // Returns the static scope that was found, not the superclass descriptor itself.
    return superClass.staticScope as? LazyJavaStaticClassScope ?: superClass.getSuperClassDescriptor()
}

/** Keeps the non-null scopes other than [MemberScope.Empty]. */
fun Iterable<MemberScope?>.filterValid(): SmartList<MemberScope> {
    val result = SmartList<MemberScope>()
    for (scope in this) {
        if (scope != null && scope !== MemberScope.Empty.INSTANCE) {
            result.add(scope)
        }
    }
    return result
}
