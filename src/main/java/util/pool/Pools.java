/*
 * Builds object pools that fall back to a factory when empty and flag pooled objects as in use or
 * released through their ReleaseGuard. create wraps a SynchronizedPool of the given capacity in a
 * ManagedPool whose releaser does nothing.
 */
package util.pool;

import android.util.Log;

import androidx.core.util.Pools.Pool;
import androidx.core.util.Pools.SynchronizedPool;

public final class Pools {
  private Pools() {
  }

  public static <T extends Poolable> Pool<T> create(int maxPoolSize, Factory2<T> factory) {
    Pool<T> pool = new SynchronizedPool(maxPoolSize);
    return new ManagedPool<T>(pool, factory, (Releaser) EMPTY_RELEASER);
  }

  public static final Releaser<Object> EMPTY_RELEASER =
      new Releaser<Object>() {
        @Override
        public void release(Object element) {
          // Do nothing.
        }
      };

  public static final class ManagedPool<T> implements Pool<T> {
    public final Factory2<T> factory;
    public final Releaser<T> releaser;
    public final Pool<T> pool;

    public ManagedPool(Pool<T> pool, Factory2<T> factory, Releaser<T> releaser) {
      this.pool = pool;
      this.factory = factory;
      this.releaser = releaser;
    }

    @Override
    public T acquire() {
      // An empty pool returns null, and a new object is then built by the factory.
      T result = pool.acquire();
      if (result == null) {
        result = factory.create();
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
          new StringBuilder("Created new ").append(result.getClass());
        }
      }
      // The released flag is cleared on every acquire, whether the object came from the pool or
      // from the factory.
      if (result instanceof Poolable) {
        ((Poolable) result).getStateVerifier().setReleased(false);
      }
      return result;
    }

    @Override
    public boolean release(T instance) {
      if (instance instanceof Poolable) {
        ((Poolable) instance).getStateVerifier().setReleased(true);
      }
      // The releaser runs and the object is flagged released even when a full pool rejects it; the
      // return value says whether it was kept.
      releaser.release(instance);
      return pool.release(instance);
    }
  }

  private static final String TAG = "FactoryPools";

  public interface Poolable {
    public ReleaseGuard getStateVerifier();
  }

  public interface Releaser<T> {
    public void release(T instance);
  }

  public interface Factory2<T> {
    public T create();
  }
}
