/*
 * Mutable list of type arguments; the constructor size is only initial capacity, so every new list
 * starts empty.
 */
package types.model

import kotlin.reflect.jvm.internal.impl.types.model.TypeArgumentMarker as TypeArgument
import kotlin.reflect.jvm.internal.impl.types.model.TypeArgumentListMarker as TypeArgumentList

class TypeArgumentListImpl(size: Int) : ArrayList<TypeArgument>(size), TypeArgumentList
