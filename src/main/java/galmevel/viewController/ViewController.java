/*
 * Base class for screen controllers that each own one root View returned by getView(). show, hide
 * and isShown act only on that view's visibility, so getView() must return a non-null view before
 * any of them is called. setVisible, refreshView and switchToHelpMode do nothing unless a subclass
 * overrides them.
 */
package galmevel.viewController;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public abstract class ViewController {
    protected OnHelpModeListener mHelpModeListener;
    public OnBackListener mBackListener;

    public abstract View getView();

    public abstract void init();

    public void setVisible(boolean isVisible) {
    };

    public void refreshView() {
    };

    public boolean show() {
        getView().setVisibility(View.VISIBLE);
        return true;
    }

    public void hide() {
        getView().setVisibility(View.GONE);
    }

    public boolean isShown() {
        return getView().getVisibility() == View.VISIBLE;
    }

    public void setOnBackListener(OnBackListener l){
        mBackListener = l;
    }

    public boolean onKeyEvent(KeyEvent event) {
        // Back is consumed and passed to mBackListener only while the root view is VISIBLE and a
        // listener is set; every other case returns false.
        if(getView().getVisibility() == View.VISIBLE){
            if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (mBackListener != null)) {
                mBackListener.onBack(this);
                return true;
            }
        }
        return false;
    }

    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    public void switchToHelpMode() {
    };

    public void setOnHelpModeListener(OnHelpModeListener l) {
        mHelpModeListener = l;
    }

    public interface OnHelpModeListener {
    }

    public interface OnBackListener{
        public void onBack(ViewController vChildCtrl);
    }
}
