/*
 * Helpers that resolve class descriptors by qualified name, render a function's parameter and
 * return types into a JVM-style signature string, copy type parameters into a new owner under a
 * substitution, and call a named method on a script object. Signature rendering flows from
 * getInternalName through renderFunctionSignature, which writes each type with appendType and
 * mapToKotlinType. Type-parameter copying runs in two passes so that bounds can refer to any
 * copied parameter, including later ones. The top-level functions keep no shared state.
 */
package app.camera

import builtins.KotlinBuiltIns
import collections.CollectionCopies
import collections.CollectionFlags
import descriptorimpl.AbstractTypeParameterDescriptor
import descriptorimpl.TypeParameterDescriptorImpl
import descriptors.CallableDescriptor
import descriptors.ClassDescriptor
import descriptors.ConstructorDescriptor
import descriptors.DeclarationDescriptor
import descriptors.FunctionDescriptor
import descriptors.ModuleDescriptor
import descriptors.PropertyGetterDescriptor
import descriptors.SimpleFunctionDescriptor
import descriptors.SourceElement
import descriptors.TypeParameterDescriptor
import engine.Interpreter
import engine.JsFunction
import engine.JsObject
import engine.JsString
import engine.JsValue
import engine.SignatureStrings
import engine.TypeMappings
import functions.Callbacks
import jvmtypes.JvmType
import jvmtypes.JvmTypeFactoryImpl
import jvmtypes.SignatureBuildingComponents
import jvmtypes.TypeMappingConfigurationImpl
import jvmtypes.TypeMappingMode
import lookup.LookupLocation
import names.FqName
import resolve.DescriptorUtils
import types.KotlinType
import types.TypeConstructor
import types.TypeConstructorSubstitution
import types.TypeProjectionImpl
import types.TypeSubstitution
import types.TypeSubstitutor
import types.TypeUtils
import types.Variance
import validation.Arguments

/**
 * Recurses on the parent name: for a.B.C it first asks package a.B for C, and if that gives no
 * class, resolves a.B as a class and looks for C among its inner classes. The root name ends the
 * recursion with null.
 */
fun ModuleDescriptor.findClassByFqName(fqName: FqName, lookupLocation: LookupLocation): ClassDescriptor? = when {
    fqName.isRoot -> null
    // look in the parent package first, then among the inner classes of the parent class
    else -> getPackage(fqName.parent()).memberScope.getContributedClassifier(fqName.shortName(), lookupLocation) as? ClassDescriptor
        ?: findClassByFqName(fqName.parent(), lookupLocation)?.unsubstitutedInnerClassesScope?.getContributedClassifier(fqName.shortName(), lookupLocation) as? ClassDescriptor
}

/**
 * Appends with no separator, so the parameter types in renderFunctionSignature run together.
 */
fun appendType(builder: StringBuilder, type: KotlinType) {
    builder.append(type.mapToKotlinType().toString())
}

/**
 * Returns null for local callables, for callables not declared directly in a class, for classes
 * with special names, and when the original descriptor is not a simple function.
 */
fun CallableDescriptor.getInternalName(): String? {
    val signatureBuilder = SignatureBuildingComponents.INSTANCE
    if (DescriptorUtils.isLocal(this)) return null
    val containingDefinition = this.containingDeclaration
    if (containingDefinition !is ClassDescriptor) return null
    // classes with a special name get no signature
    if (containingDefinition.name.isSpecial) return null
    val simpleFunction = (this.original as? SimpleFunctionDescriptor) ?: return null

    return SignatureStrings.signature(signatureBuilder, containingDefinition, simpleFunction.renderFunctionSignature())
}

/**
 * Picks a collection for membership checks against other: sets pass through, an ArrayList of more
 * than two elements becomes a hash set when the flag is on, and a plain iterable is copied once
 * into a hash set or a list depending on the flag. E.g. a 3-element ArrayList against a 5-element
 * list becomes a hash set with the flag set, while a 3-element LinkedList stays as it is.
 */
@Suppress("UNCHECKED_CAST")
fun <T> Iterable<T>.convertForSetOperation(other: Iterable<T>): Collection<T> = when (this) {
    is Set -> this
    is Collection -> when {
        // An other that is not a Collection counts as large, so only the size and type of this
        // decide.
        other is Collection<*> && other.size < 2 -> this
        else -> if (CollectionFlags.containsOptimizationEnabled && size > 2 && this is ArrayList) CollectionCopies.toHashSet(this) else this
    }
    else -> if (CollectionFlags.containsOptimizationEnabled) CollectionCopies.toHashSet(this) else CollectionCopies.toList(this)
}

/**
 * The cast to JvmType throws if the mapper returns any other type.
 */
fun KotlinType.mapToKotlinType(): JvmType =
    TypeMappings.mapType(
        this,
        JvmTypeFactoryImpl.INSTANCE,
        TypeMappingMode.DEFAULT,
        TypeMappingConfigurationImpl.INSTANCE,
        Callbacks.DO_NOTHING
    ) as JvmType

/**
 * Builds name(types)return: constructors are named <init>, the extension receiver's type comes
 * before the value parameter types, and the return is V for constructors and for non-null Unit
 * returns other than property getters. E.g. foo with an Int receiver, one String parameter and a
 * Unit return gives foo, then the Int and String mappings in parentheses, then V.
 */
fun FunctionDescriptor.renderFunctionSignature(includeReturnType: Boolean = true, includeName: Boolean = true): String {
    val stringBuilder = StringBuilder()
    if (includeName) {
        stringBuilder.append(if (this is ConstructorDescriptor) "<init>" else name.asString())
    }
    stringBuilder.append("(")
    extensionReceiverParameter?.let { appendType(stringBuilder, it.type) }
    valueParameters.forEach { parameter ->
        appendType(stringBuilder, parameter.type)
    }
    stringBuilder.append(")")
    if (includeReturnType) {
        // For a constructor the || short-circuits, so returnType!! is never read and cannot throw
        // there; a nullable Unit return falls through to its mapped type.
        val asVoid = this is ConstructorDescriptor
                || (KotlinBuiltIns.isUnit(returnType!!)
                && !TypeUtils.isNullableType(returnType!!)
                && this !is PropertyGetterDescriptor)
        if (asVoid) {
            stringBuilder.append("V")
        } else {
            appendType(stringBuilder, returnType!!)
        }
    }
    return stringBuilder.toString()
}

/**
 * Same as the OrNull variant without change tracking, except that a failed bound substitution
 * becomes an AssertionError instead of null.
 */
fun substituteTypeParameters(
    typeParameters: List<TypeParameterDescriptor>,
    originalSubstitution: TypeSubstitution,
    newContainingDeclaration: DeclarationDescriptor,
    result: MutableList<TypeParameterDescriptor>
): TypeSubstitutor {
    return substituteTypeParametersOrNull(typeParameters, originalSubstitution, newContainingDeclaration, result, null)
        ?: throw AssertionError("Substitution failed")
}

/**
 * Copies [typeParameters] into [newContainingDeclaration], adding the copies to [result].
 * Returns null when an upper bound cannot be substituted; [wasChanged] is set when a bound changed.
 */
fun substituteTypeParametersOrNull(
    typeParameters: List<TypeParameterDescriptor>,
    originalSubstitution: TypeSubstitution,
    newContainingDeclaration: DeclarationDescriptor,
    result: MutableList<TypeParameterDescriptor>,
    wasChanged: BooleanArray?
): TypeSubstitutor? {
    // Maps each original parameter's constructor to its copy's default type, so the combined
    // substitutor rewrites references to old parameters into the new ones.
    val mutableSubstitution = HashMap<TypeConstructor, TypeProjectionImpl>()
    val substitutedMap = HashMap<TypeParameterDescriptor, AbstractTypeParameterDescriptor>()
    // Copies are indexed by their position in typeParameters from 0, whatever the originals'
    // indices were.
    var index = 0
    for (descriptor in typeParameters) {
        val substituted: AbstractTypeParameterDescriptor = TypeParameterDescriptorImpl.createForFurtherModification(
            newContainingDeclaration,
            descriptor.annotations,
            descriptor.isReified,
            descriptor.variance,
            descriptor.name,
            index,
            SourceElement.NO_SOURCE,
            descriptor.storageManager
        )
        mutableSubstitution[descriptor.typeConstructor] = TypeProjectionImpl(substituted.defaultType)
        substitutedMap[descriptor] = substituted
        // result gets the copies in input order even if the function later returns null.
        result.add(substituted)
        index++
    }

    val substitutor = TypeSubstitutor.create(
        originalSubstitution,
        TypeConstructorSubstitution.createByConstructorsMap(mutableSubstitution)
    )

    // Bounds are added only after every copy exists, so a bound like T : Comparable<U> can refer
    // to the copy of a later U.
    for (descriptor in typeParameters) {
        val substituted = substitutedMap[descriptor] as TypeParameterDescriptorImpl
        for (upperBound in descriptor.upperBounds) {
            // An unsubstitutable bound aborts with null, leaving the copies already in result, the
            // current one only partly bounded.
            val substitutedBound = substitutor.substitute(upperBound, Variance.IN_VARIANCE) ?: return null
            // Identity comparison, and wasChanged[0] is never reset here, so a true from an
            // earlier call stays set.
            if (substitutedBound !== upperBound && wasChanged != null) {
                wasChanged[0] = true
            }
            substituted.addUpperBound(substitutedBound)
        }
        substituted.checkUninitialized()
        // Each copy is marked initialized only after all of its bounds are added.
        substituted.initialized = true
    }
    return substitutor
}

/**
 * method must be a JsString, since any other value fails the cast. A missing name is accepted only
 * for hasOwnProperty, which then takes exactly one argument and returns TRUE when target has a
 * property with that argument's string value.
 */
fun callObjectMethod(target: JsObject, method: JsValue, interpreter: Interpreter, args: List<JsValue>): JsValue {
    val name = (method as JsString).value
    // An own member wins, so an object that defines hasOwnProperty replaces the fallback below.
    if (target.has(name)) {
        val member = target.get(name)
        // A member with that name that is not a function is an error rather than a fallback.
        if (member !is JsFunction) {
            throw IllegalArgumentException(String.format("%s is not a function", name))
        }
        return member.call(interpreter, args)
    }
    if ("hasOwnProperty" != name) {
        throw IllegalArgumentException(String.format("Object has no function %s", name))
    }
    Arguments.checkExact("hasOwnProperty", 1, args)
    // Resolves the argument through the interpreter before using its string form as the property
    // name.
    return if (target.has(interpreter.resolve(args[0]).stringValue())) JsValue.TRUE else JsValue.FALSE
}
