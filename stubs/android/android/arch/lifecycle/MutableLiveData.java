/* Stand-in for the Android Architecture Components' MutableLiveData, which no registry reached here serves:
 * it keeps a value and hands every value set to its observers on the main thread. */
package android.arch.lifecycle;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class MutableLiveData<T> {
    private final List<Observer<T>> mObservers = new ArrayList<>();
    private T mValue;
    private boolean mIsSet;

    public T getValue() {
        return mValue;
    }

    public void setValue(T value) {
        mValue = value;
        mIsSet = true;
        for (Observer<T> observer : new ArrayList<>(mObservers)) {
            observer.onChanged(value);
        }
    }

    public void postValue(T value) {
        new Handler(Looper.getMainLooper()).post(() -> setValue(value));
    }

    // A new observer gets the current value at once, once one has been set
    public void observe(LifecycleOwner owner, Observer<T> observer) {
        // The owner is ignored here; the library delivers only to started owners.
        mObservers.add(observer);
        if (mIsSet) {
            observer.onChanged(mValue);
        }
    }
}
