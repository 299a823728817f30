package cg

import fg.n_2
import fg.q_2
import fg.v_2

interface b_2 {

    fun a(): kotlin.collections.Set<og.e_2>

    fun c(): kotlin.collections.Set<og.e_2>

    /**
     * Nullable in the contract, though the empty implementation returns an empty set rather than
     * null.
     */
    fun e(): kotlin.collections.Set<og.e_2>?

    fun b(name: og.e_2): n_2?

    fun f(name: og.e_2): kotlin.collections.Collection<q_2>

    fun d(name: og.e_2): v_2?

    /** Implementation that holds no members. */
    object a_2 : b_2 {
        // Every name set is empty, and every lookup gives null or an empty list whatever name is
        // passed.
        override fun a(): kotlin.collections.Set<og.e_2> =
            kotlin.collections.emptySet()

        override fun b(name: og.e_2): n_2? = null

        override fun c(): kotlin.collections.Set<og.e_2> =
            kotlin.collections.emptySet()

        override fun d(name: og.e_2): v_2? = null

        override fun e(): kotlin.collections.Set<og.e_2>? =
            kotlin.collections.emptySet()

        override fun f(name: og.e_2): kotlin.collections.Collection<q_2> =
            kotlin.collections.emptyList()
    }
}
