package app.resolver

import eh.l_2
import app.resolver.a_2

class ResolverSet(
        ctx: l_2,
        val samWithReceiverResolvers: Iterable<Any>
) : a_2 {
    /**
     * Calls ctx.d() once each time an instance is constructed.
     */
    init {
        ctx.d()
    }
}
