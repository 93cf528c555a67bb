/* Stand-in for the Android Architecture Components' ViewModelProviders, which no registry reached here serves:
 * one view model per key and activity, created on first use. */
package android.arch.lifecycle;

import android.support.v4.app.FragmentActivity;

import java.util.Map;

public class ViewModelProviders {
    private final Map<String, ViewModel> mViewModels;

    private ViewModelProviders(Map<String, ViewModel> viewModels) {
        mViewModels = viewModels;
    }

    public static ViewModelProviders of(FragmentActivity activity) {
        return new ViewModelProviders(activity.mViewModels);
    }

    public <T extends ViewModel> T get(String key, Class<T> modelClass) {
        ViewModel viewModel = mViewModels.get(key);
        if (viewModel == null) {
            try {
                viewModel = modelClass.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
            mViewModels.put(key, viewModel);
        }
        // A mismatched class throws here; the library makes a new model.
        return modelClass.cast(viewModel);
    }
}
