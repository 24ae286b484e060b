/*
 * Lets the user enter a four-digit PIN to activate the app and shows the result. onCreateView
 * inflates the form and wires its views. Typing enables the button only at exactly four
 * characters, and a tap on the right-hand clear icon empties the field. The button starts an
 * ActivationTask with the PIN and activationHandler and shows a progress bar. activationHandler
 * later hides the progress bar and, for function code 24, either locks the form and asks the host
 * for dialog 18 or clears the field and shows the message text. All these callbacks share rootView
 * and hostActivity, which are set in onCreateView and onAttach.
 */
package app.orders;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import solrato.iTaxi.driver.FormMainActivate;
import solrato.iTaxi.taxi068.R;

/********************************************
 * Активация 
 */

public final class ActivationFragment extends Fragment {

	/**
	 * Set by onCreateView; the handler and every listener look their views up through it on each
	 * call instead of keeping view references.
	 */
	public View rootView = null;
	public Activity hostActivity = null;

	public ActivationFragment() { }
	
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		hostActivity = activity;
		// Asks the host to rebuild its options menu for this screen; the next line requires the
		// host to be a FormMainActivate, otherwise the cast throws.
		hostActivity.invalidateOptionsMenu();
		((FormMainActivate)hostActivity).setTitle(R.string.menu_activate_pin);
	}

	////////////// Handler /////////////
	@SuppressLint("HandlerLeak") public Handler activationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg){
			try {
				
				// Any message ends the wait, so the progress bar shown by the click listener is
				// hidden before the function code is even checked.
				ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar_wait_sms);
				progressBar.setVisibility(View.INVISIBLE);	
				
				// arg1 selects the operation; only code 24 is handled, so any other code just
				// hides the progress bar.
				int AddFunctionCode = msg.arg1;
				switch (AddFunctionCode){
					//Установка PIN-кода
				    case 24 :
				    	
				    	int isActivate = msg.arg2;
				    	// When arg2 equals 1 the field and button are disabled so the PIN cannot
				    	// be sent again, and the host is asked for dialog 18; any other arg2
				    	// clears the field and shows the MessageText string from the message's
				    	// Bundle.
				    	if(isActivate==1){
				    		EditText pin = (EditText) rootView.findViewById(R.id.pin_code_activate);
							Button btn = (Button) rootView.findViewById(R.id.button);
							pin.setEnabled(false);
							btn.setEnabled(false);
							hostActivity.showDialog(18);			
				    		
				    	}else{
				    		EditText pin = (EditText) rootView.findViewById(R.id.pin_code_activate);
				    		pin.setText("");
				    		Bundle b = msg.getData();
					    	String messageTxt = b.getString("MessageText");					    	
					    	Snackbar.make(pin, messageTxt, Snackbar.LENGTH_LONG).show();
				    	}
				     	
				    break;
				}
			}
			catch(Exception e){
				
			}
			
		}
	};
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	
		onCreate(savedInstanceState);	
		rootView = inflater.inflate(R.layout.activate_app_form, container, false);
		
		TextView viewMessage = (TextView) rootView.findViewById(R.id.dialog_message_textView1);
		viewMessage.setText(Html.fromHtml(getString(R.string.activate_appl_main2)));
		viewMessage.setMovementMethod(LinkMovementMethod.getInstance());
		Button btn = (Button) rootView.findViewById(R.id.button);
		// Stays disabled until the text watcher sees exactly four characters.
		btn.setEnabled(false);
		
		btn.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View view) {
				EditText pin = (EditText) rootView.findViewById(R.id.pin_code_activate);
				// Length is checked again on click; a shorter or longer entry gets the
				// EnterPINActivate hint instead of a request.
				if(pin.getText().length()==4){
					String pinCodes = pin.getText().toString();
					// The request name and the PIN are the task arguments, and activationHandler
					// is where its messages arrive.
					new ActivationTask(hostActivity, activationHandler).execute("ActivateApplication",pinCodes);
					
					// Hides the soft keyboard, found through the window token of the host's decor
					// view.
					InputMethodManager imm = (InputMethodManager) hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				    imm.hideSoftInputFromWindow(hostActivity.getWindow().getDecorView().getWindowToken(), 0);
					
					
					ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar_wait_sms);
					progressBar.setVisibility(View.VISIBLE);	
				}else{
					Snackbar.make(pin, hostActivity.getString(R.string.EnterPINActivate), Snackbar.LENGTH_LONG).show();
				}
				
			}
		});		
		
		EditText pin = (EditText) rootView.findViewById((R.id.pin_code_activate));
		pin.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			
			public void afterTextChanged(Editable s) {
				EditText pinCodeEdit = (EditText) rootView.findViewById(R.id.pin_code_activate);

				// The clear icon shows only while the field has text and focus; typing "12" while
				// focused shows it, and deleting back to nothing removes it.
				if((s.length()>0)&&(pinCodeEdit.isFocused()))
					pinCodeEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_clear_edit), null);
				else 
					pinCodeEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				Button btn = (Button) rootView.findViewById(R.id.button);
				EditText pin = (EditText) rootView.findViewById(R.id.pin_code_activate);
				// Button state follows the length exactly: 3 or 5 characters disable it, 4 enables
				// it.
				if(pin.getText().length()==4){					
					btn.setEnabled(true);
				}else{
					btn.setEnabled(false);
				}
				
			}
		});
		
		
		pin.setOnFocusChangeListener(new PinFocusListener());	
		
		pin.setOnTouchListener(new View.OnTouchListener() {
			private EditText editText;

			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				editText = (EditText) rootView.findViewById(R.id.pin_code_activate);
				// Index 2 of getCompoundDrawables is the right-hand drawable; cancelRight widens
				// the hit area by 10 px around it.
				final int DRAWABLE_RIGHT = 2;
				int cancelRight = 10;
				int action = event.getAction();
				try{
					if (action == MotionEvent.ACTION_DOWN){
						Drawable drawable = editText.getCompoundDrawables()[DRAWABLE_RIGHT];
						if(drawable !=null){
							int x = (int) event.getX();
							int y = (int) event.getY();
							Rect bounds = drawable.getBounds();
							// Hit test example: with getRight() 500, a 40 px wide icon and right
							// padding 8, x must lie from 450 to 502, and y from top padding minus
							// 10 to height minus bottom padding plus 10.
							if (x >= (editText.getRight() - (bounds.width() + cancelRight))
									&& (x <= (editText.getRight()
											- editText.getPaddingRight()+cancelRight))
									&& (y >= (editText.getPaddingTop()-cancelRight))
									&& (y <= (editText.getHeight()
										- editText.getPaddingBottom()+cancelRight))) {
								// Clears text and icon and keeps focus; returning false still lets
								// the EditText handle the touch itself.
								editText.setText("");
								editText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
								editText.requestFocus();
								return false;
							} 
						}
					}
					editText.invalidate();
				}catch(Exception e){
					
				}			
				return false;
			}
		});		
		
		return rootView;
	} 

}
