/* Stand-in for the Android Architecture Components' ViewModel, which no registry reached here serves. */
package android.arch.lifecycle;

/**
 * No onCleared() here, unlike the library.
 */
public abstract class ViewModel {
}
