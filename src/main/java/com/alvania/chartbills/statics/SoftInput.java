/*
 * Shows or hides the on-screen keyboard for a view. The input method manager is taken from the
 * first view's context and cached in a static field that both methods share.
 */
package com.alvania.chartbills.statics;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class SoftInput {

    private static InputMethodManager manager;

    public static void show(final View view){
        // A null view is ignored.
        if (view == null) return;
        if (manager == null)
            manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        view.requestFocus();
        // The show request runs 400 ms later on the view's message queue, after the focus request
        // above.
        view.postDelayed(() -> manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT), 400);
    }

    public static void hide(View view) {
        if (view == null) return;
        view.clearFocus();
        if (manager == null)
            manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_IMPLICIT_ONLY hides only a keyboard that was shown implicitly. The next call, with
        // HIDE_NOT_ALWAYS, also hides one shown explicitly, unless it was forced.
        manager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        manager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

}
