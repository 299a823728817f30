package opengl

/**
 * Compares bytesLimit bytes of a from segmentPos with bytes from bytesOffset. Both ranges must be
 * in bounds or ArrayIndexOutOfBoundsException is thrown. A limit of 0 returns true.
 */
fun rangeEquals(
        a: ByteArray,
        segmentPos: Int,
        bytes: ByteArray,
        bytesOffset: Int,
        bytesLimit: Int
): Boolean {
    for (i in 0 until bytesLimit) {
        if (a[i + segmentPos] != bytes[i + bytesOffset]) return false
    }
    return true
}

fun checkOffsetAndCount(size: Long, offset: Long, byteCount: Long) {
    // The infix or binds tighter than <, and the result is negative when either value is.
    // Subtracting avoids overflow from offset + byteCount. Example: size 10, offset 4, byteCount 7
    // fails since 10 - 4 < 7.
    if (offset or byteCount < 0 || offset > size || size - offset < byteCount) {
        throw ArrayIndexOutOfBoundsException(
                "size=$size offset=$offset byteCount=$byteCount"
        )
    }
}

/**
 * An empty argument returns this unchanged; a null receiver returns the argument itself. A
 * LinkedHashSet receiver is changed in place; any other is copied into a new LinkedHashSet,
 * dropping duplicates and keeping first-seen order.
 */
fun <T> Collection<T>?.plusCollections(collection: Collection<T>): Collection<T>? {
    if (collection.isEmpty()) {
        return this
    }
    if (this == null) {
        return collection
    }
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
        newValueParametersTypes: Collection<ag.k_2>,
        oldValueParameters: Collection<qf.x0_2>,
        owner: qf.a_2
): List<qf.x0_2> {
    // Types pair with old parameters by position; zip drops unmatched extras. The check runs only
    // when assertions are enabled.
    assert(newValueParametersTypes.size == oldValueParameters.size)
    return newValueParametersTypes.zip(oldValueParameters).map {
        (newType, oldParameter) ->
        tf.o0_2(
                owner,
                null,
                oldParameter.i(),
                oldParameter.l(),
                oldParameter.name,
                newType.a,
                newType.b,
                oldParameter.E(),
                oldParameter.J0(),
                oldParameter.Q()?.let { vg.a_2.k(owner).w().g(newType.a) },
                oldParameter.y()
        )
    }
}

/**
 * For hf.n_2, the first bound that is a qf.e_2 other than an interface or annotation class wins,
 * else the first bound, else Any when there are no bounds.
 */
fun erasure(classifier: hf.e_2?): hf.d_2<*> {
    return when (classifier) {
        is hf.d_2<*> -> classifier
        is hf.n_2 -> {
            val upperBounds = classifier.upperBounds
            val upperBound =
                    upperBounds.firstOrNull { bound ->
                        val declarationDescriptor = (bound as kf.l0_2).r.V0().A()
                        declarationDescriptor is qf.e_2 &&
                                declarationDescriptor.j() != qf.f_2.INTERFACE &&
                                declarationDescriptor.j() != qf.f_2.ANNOTATION_CLASS
                    } ?: upperBounds.firstOrNull() ?: return Any::class
            upperBound.jvmErasure
        }
        else -> throw kf.o0_2("Cannot calculate JVM erasure for type: $classifier")
    }
}

val hf.m_2.jvmErasure: hf.d_2<*>
    get() = d()?.let { erasure(it) }
            ?: throw kf.o0_2("Cannot calculate JVM erasure for type: $this")

/** Walks up the superclasses to the nearest one whose static scope is a [cg.o_2]. */
fun qf.e_2.getSuperClassDescriptor(): cg.o_2? {
    var superClass: qf.e_2? = null
    // Skips supertypes matched by nf.g_2.y and takes the first that rg.g_2.o accepts. Recursion
    // climbs until A0() is a cg.o_2, or returns null when no such supertype exists.
    for (supertype in s().V0().s()) {
        if (nf.g_2.y(supertype)) continue
        val descriptor = supertype.V0().A()
        if (rg.g_2.o(descriptor)) {
            superClass = descriptor as qf.e_2
            break
        }
    }
    if (superClass == null) return null
    return superClass.A0() as? cg.o_2 ?: superClass.getSuperClassDescriptor()
}

/** Keeps the non-null scopes other than [yg.i_2.b_2.b]. */
fun Iterable<yg.i_2?>.filterValid(): mh.g_2<yg.i_2> {
    val result = mh.g_2<yg.i_2>()
    for (scope in this) {
        if (scope != null && scope !== yg.i_2.b_2.b) {
            result.add(scope)
        }
    }
    return result
}
