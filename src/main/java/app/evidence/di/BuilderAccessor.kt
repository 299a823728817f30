package app.evidence.di

/**
 * Tag type selecting the public constructor of [EvidenceModuleBuilder].
 */
class BuilderAccessor
