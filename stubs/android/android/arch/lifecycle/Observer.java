/* Stand-in for the Android Architecture Components' Observer, which no registry reached here serves. */
package android.arch.lifecycle;

public interface Observer<T> {
    void onChanged(T t);
}
