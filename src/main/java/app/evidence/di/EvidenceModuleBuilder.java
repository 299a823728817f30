package app.evidence.di;

/**
 * Nothing here assigns module, so it starts out null.
 */
public final class EvidenceModuleBuilder {
  public EvidenceModule module;

  private EvidenceModuleBuilder() {
  }

  // Entry point taking an access marker; delegates to the private constructor.
  public EvidenceModuleBuilder(BuilderAccessor accessor) {
    this();
  }
}
