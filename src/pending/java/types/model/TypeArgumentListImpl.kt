package types.model

/**
 * size is only the initial capacity; the list starts empty until arguments are added.
 */
class TypeArgumentListImpl(size: Int) : ArrayList<TypeArgument>(size), TypeArgumentList
