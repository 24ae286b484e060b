package solrato.iTaxi.driver;

import android.view.View;

/*
 * Focus listener that ignores focus changes.
 */
final public class EmptyFocusListener implements View.OnFocusChangeListener{
	public void onFocusChange(View v, boolean hasFocus){}
}
