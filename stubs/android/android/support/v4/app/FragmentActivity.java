/* Stand-in for the support library's FragmentActivity, which no registry reached here serves:
 * an activity that owns its view models and may be observed from. */
package android.support.v4.app;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.ViewModel;

import java.util.HashMap;
import java.util.Map;

public class FragmentActivity extends Activity implements LifecycleOwner {
    public final Map<String, ViewModel> mViewModels = new HashMap<>();
}
