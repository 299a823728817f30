/*
 * Declares lookups of Java fields, methods and record components by Name, plus three sets of
 * names. The nested a_2 object answers every lookup as absent: empty sets, null and an empty list.
 */
package cg

import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaField
import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaMethod
import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaRecordComponent
import kotlin.reflect.jvm.internal.impl.name.Name

interface b_2 {

    fun a(): kotlin.collections.Set<Name>

    fun c(): kotlin.collections.Set<Name>

    fun e(): kotlin.collections.Set<Name>?

    fun b(name: Name): JavaField?

    fun f(name: Name): kotlin.collections.Collection<JavaMethod>

    fun d(name: Name): JavaRecordComponent?

    /** Implementation that holds no members. */
    object a_2 : b_2 {
        override fun a(): kotlin.collections.Set<Name> =
            kotlin.collections.emptySet()

        override fun b(name: Name): JavaField? = null

        override fun c(): kotlin.collections.Set<Name> =
            kotlin.collections.emptySet()

        override fun d(name: Name): JavaRecordComponent? = null

        // Answers with an empty set, not null, even though the type allows null.
        override fun e(): kotlin.collections.Set<Name>? =
            kotlin.collections.emptySet()

        // A list, not a set, so one name can map to several methods.
        override fun f(name: Name): kotlin.collections.Collection<JavaMethod> =
            kotlin.collections.emptyList()
    }
}
