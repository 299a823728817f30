/*
 * Records whether a pooled object has been released, so use after release can throw; the private
 * constructor limits subclasses to nested ones.
 */
package util.pool;

public abstract class ReleaseGuard {
  private ReleaseGuard() {}

  public abstract void throwIfReleased();

  public abstract void setReleased( boolean recycled);

  public static class DebugReleaseGuard extends ReleaseGuard {
    /**
     * volatile so a release made on one thread is seen by throwIfReleased on another.
     */
    public volatile boolean released;

    @Override
    public void throwIfReleased() {
      if (released) {
        throw new IllegalStateException("Already released");
      }
    }

    @Override
    public void setReleased(boolean businessLogicIsReady) {
      released = businessLogicIsReady;
    }
  }
}
