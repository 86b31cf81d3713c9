package scoped.provider;

import javax.inject.Provider;

/**
 * Provider that calls its delegate at most once and caches the result, using double-checked
 * locking so later reads skip the lock.
 */
public final class DoubleCheck<T> implements Provider<T> {
  public static final Object UNINITIALIZED = new Object();

  public volatile Provider<T> delegate;
  /**
   * Sentinel rather than null marks "not yet computed", so a delegate that returns null is still
   * cached.
   */
  public volatile Object instance = UNINITIALIZED;

  public DoubleCheck(Provider<T> delegate) {
    this.delegate = delegate;
  }

  /**
   * Throws if a recursive call already stored an instance that differs from the new one.
   */
  public static Object checkNotReentrant(Object previousInstance, Object newInstance) {
    // A recursive get() from inside delegate.get() may already have stored a value; returning the
    // same object again is tolerated, a different one is not.
    if (previousInstance != UNINITIALIZED && previousInstance != newInstance) {
      throw new IllegalStateException(
          "Scoped provider was invoked recursively returning "
              + "different results: "
              + previousInstance
              + " & "
              + newInstance
              + ". This is likely due to a circular dependency.");
    }
    return newInstance;
  }

  @Override
  public T get() {
    Object result = instance;
    // First unlocked read; after initialization this is the only path taken, which is why both
    // fields are volatile.
    if (result == UNINITIALIZED) {
      synchronized (this) {
        // Re-read under the lock: another thread may have finished initialization while this one
        // waited.
        result = instance;
        if (result == UNINITIALIZED) {
          result = delegate.get();
          // Read again after the delegate returns, since a reentrant call on this thread can set
          // instance during delegate.get().
          Object currentInstance = instance;
          checkNotReentrant(currentInstance, result);
          instance = result;
          // Null out the reference to the provider. We are never going to need it again, so we
          // can make it eligible for GC.
          delegate = null;
        }
      }
    }
    return (T) result;
  }

  /** Returns a {@link Provider} that caches the value from the given delegate provider. */
  public static <P extends Provider<T>, T> Provider<T> of(P delegate) {
    if (delegate == null) {
      throw new NullPointerException();
    }
    // Wrapping an existing DoubleCheck would add a second lock and cache for no benefit, so it is
    // returned as is.
    return (delegate instanceof DoubleCheck) ? delegate : new DoubleCheck<>(delegate);
  }

}
