package kotlinx.android.synthetic;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Lookups behind the view accessors under kotlinx/android/synthetic/main, one file per layout,
 * which stand where the retired Kotlin Android Extensions plugin generated them. Written in Java
 * so the accessors keep the plugin's nullability: callers may treat a view as present or test it
 * for null.
 */
public final class ViewLookup {

    private ViewLookup() {
    }

    /** The view with this id in the fragment's view; null while the fragment has no view. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(Fragment fragment, int id) {
        View root = fragment.getView();
        return root == null ? null : (T) root.findViewById(id);
    }

    /** The view with this id below root, or root itself. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View root, int id) {
        return (T) root.findViewById(id);
    }
}
