package app.resolver

import kotlin.reflect.jvm.internal.impl.resolve.sam.SamConversionResolver
import kotlin.reflect.jvm.internal.impl.storage.StorageManager

class ResolverSet(
        ctx: StorageManager,
        val samWithReceiverResolvers: Iterable<Any>
) : SamConversionResolver {
    /**
     * Calls ctx.createCacheWithNullableValues() once each time an instance is constructed.
     */
    init {
        ctx.createCacheWithNullableValues<Any, Any>()
    }
}
