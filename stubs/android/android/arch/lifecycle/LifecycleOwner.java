/* Stand-in for the Android Architecture Components' LifecycleOwner, which no registry reached here serves:
 * a marker for what may observe a MutableLiveData. */
package android.arch.lifecycle;

/**
 * No getLifecycle() here, unlike the library's interface.
 */
public interface LifecycleOwner {
}
