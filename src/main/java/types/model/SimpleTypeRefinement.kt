/*
 * Marker interface extending SimpleTypeMarker and adding no members of its own.
 */
package types.model

import kotlin.reflect.jvm.internal.impl.types.model.SimpleTypeMarker as SimpleType

interface SimpleTypeRefinement : SimpleType
