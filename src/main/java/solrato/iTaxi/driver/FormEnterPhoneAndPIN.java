/*
 * Runs a phone-restore screen. The resend button sends the typed number as "RestoreDriverPhone"
 * through ActivationTask, and messageHandler reads replies as messages with arg1 3, keyed by
 * "ActionName". A "done" reply reveals the PIN field. Four digits enable the next button, which
 * sends "RestoreDriverPhoneEnterPIN"; once the PIN is confirmed, the same button restarts the app.
 * A background thread posts arg1 12 ticks about once a second, which count resendCountdown down
 * and decide when resend is usable. onAttach must run before any click or message, and
 * onDestroyView stops the ticks by clearing running.
 */
package solrato.iTaxi.driver;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.sapereaude.maskedEditText.MaskedEditText;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import app.orders.ActivationTask;

import solrato.iTaxi.taxi068.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The public fields hold the state shared by the view listeners, the timer thread and
 * messageHandler, so each of them reads the live value rather than a copy.
 */
public class FormEnterPhoneAndPIN extends Fragment {

	// Тред таймера
	public Thread timerThread = null;
	// Пока true - тред таймера работает.
	public Boolean running = true;
	// view
	public View rootView = null;
	// activity
	public Activity activity = null;
	// секунды ожидания sms.
	public int resendCountdown = -1;
	// PIN введенный PIN подтвержден.
	public boolean pinConfirmed = false;

	public FormEnterPhoneAndPIN() {
		// список не используется
		new ArrayList<>();
	}

	// скрыть клавиатуру
	public static void hideKeyboard(FormEnterPhoneAndPIN form) {
		((InputMethodManager) form.activity
				.getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(form.activity.getWindow()
						.getDecorView().getWindowToken(), 0);
	}

	// отображение формы
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// attachToRoot is false because the returned view is attached to the container by the
		// fragment machinery; attaching it here as well would add it twice.
		rootView = inflater.inflate(R.layout.enter_phone_and_pin, container,
				false);

		// авто линк
		TextView tl = (TextView) rootView.findViewById(R.id.text_licence);
		// Html.fromHtml is used so that markup in the licence string is rendered as styled text
		// rather than shown as raw tags.
		tl.setText(Html.fromHtml(getString(R.string.TextLicenceActivate)));

		// тыкаем - открываем лицензию анкеты.
		tl.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Uses the activity stored in onAttach, so the click only works while the fragment
				// is attached.
				Intent anketLicence = new Intent(activity, AnketLicence.class);
				startActivity(anketLicence);
			}
		});

		// Введи номер
		MaskedEditText ep = (MaskedEditText) rootView
				.findViewById(R.id.edit_enter_phone);
		// The mask holds 11 digit slots and is 16 characters long. Later checks treat a text
		// length equal to the mask length (16) as a fully entered number.
		ep.setMask("+# ### ### ## ##");
		// The hint doubles as the "old phone" value: resend stays disabled while the typed digits
		// equal it. For example, "+7 906 123 45 45" strips to "79061234545", which matches the
		// hint, so the button stays off.
		ep.setHint("79061234545");
		ep.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				// обновить все

				MaskedEditText ep = (MaskedEditText) rootView
						.findViewById(R.id.edit_enter_phone);
				// The clear icon appears only when the field is focused and holds more than one
				// character, so the bare "+" left by the mask gets no icon.
				if (s.length() > 1 && ep.isFocused()) {
					ep.setCompoundDrawablesWithIntrinsicBounds(null, null,
							getResources().getDrawable(R.drawable.ic_clear_edit),
							null);
				} else {
					ep.setCompoundDrawablesWithIntrinsicBounds(null, null,
							null, null);
				}

				Button br = (Button) rootView
						.findViewById(R.id.button_resend_pin);

				String oldPhone = ep.getHint().toString();
				String curPhone = ep.getText().toString().replace(" ", "")
						.replace("+", "");

				// The button is only touched here when no countdown is running; during a
				// countdown, the tick branch of messageHandler keeps it disabled.
				if (resendCountdown <= 0) {
					// если телефон сменился и полная длинна
					if (ep.getMask().length() == ep.getText().length()
							&& !oldPhone.equals(curPhone)) {
						br.setEnabled(true);
					} else {
						br.setEnabled(false);
					}
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

		});

		// при смене фокуса переустанавливаем текст
		ep.setOnFocusChangeListener(new PhoneFocusListener());

		// "+7" is set after the watcher is attached, so afterTextChanged runs once and sets the
		// initial icon and button state.
		ep.setText("+7");

		// *Работа с крестиком, для очистки ввода телефона
		ep.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				EditText et = (EditText) rootView
						.findViewById(R.id.edit_enter_phone);

				// getCompoundDrawables returns left, top, right and bottom in that order, so index
				// 2 is the clear icon placed on the right.
				final int DRAWABLE_RIGHT = 2;

				int action = event.getAction();

				try {

					if (action == MotionEvent.ACTION_DOWN) {
						Drawable clear = et.getCompoundDrawables()[DRAWABLE_RIGHT];
						if (clear != null)
						{
							int x = (int) event.getX();
							int y = (int) event.getY();
							Rect bounds = clear.getBounds();
							// Hit test for the clear icon: the x range runs from the icon's left
							// edge to the inner right padding, and the y range covers the padded
							// height. Each bound is widened by 10 pixels for easier tapping.
							if (x >= (et.getRight() - bounds.width() - 10)
									&& x <= (et.getRight() - et
											.getPaddingRight() + 10)
									&& y >= (et.getPaddingTop() - 10)
									&& y <= (et.getHeight()
											- et.getPaddingBottom() + 10)) {
								// clicked on clear icon
								et.setText("");
								et.setCompoundDrawablesWithIntrinsicBounds(
										null, null, null, null);
								et.requestFocus();
								// Returning false lets the EditText still handle the touch, for
								// cursor placement and focus.
								return false;
							}
						}
					}
					et.invalidate();
				} catch (Exception e) {
				}
				return false;
			}

		});

		// код из СМС
		EditText ec = (EditText) rootView.findViewById(R.id.edit_enter_pin);
		ec.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
				// обновить все

				EditText ec = (EditText) rootView
						.findViewById(R.id.edit_enter_pin);
				// Unlike the phone field, the PIN field shows the clear icon from its first
				// character.
				if (s.length() > 0 && ec.isFocused()) {
					ec.setCompoundDrawablesWithIntrinsicBounds(null, null,
							getResources().getDrawable(R.drawable.ic_clear_edit),
							null);
				} else {
					ec.setCompoundDrawablesWithIntrinsicBounds(null, null,
							null, null);
				}

				Button br = (Button) rootView.findViewById(R.id.button_next);
				// Only a length of exactly 4 enables confirmation, and the keyboard is hidden at
				// that moment so the next button is not covered.
				if (ec.getText().length() == 4) {
					br.setEnabled(true);
					// закрываем клавиатуру.
					hideKeyboard(FormEnterPhoneAndPIN.this);
				} else {
					br.setEnabled(false);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

		});

		// при смене фокуса переустанавливаем текст
		ec.setOnFocusChangeListener(new PinFocusListener());

		// *Работа с крестиком, для очистки ввода PIN
		ec.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				EditText et = (EditText) rootView
						.findViewById(R.id.edit_enter_pin);

				final int DRAWABLE_RIGHT = 2;

				int action = event.getAction();

				try {

					if (action == MotionEvent.ACTION_DOWN) {
						// Same right-drawable hit test as the phone field, applied to the PIN
						// field.
						Drawable clear = et.getCompoundDrawables()[DRAWABLE_RIGHT];
						if (clear != null)
						{
							int x = (int) event.getX();
							int y = (int) event.getY();
							Rect bounds = clear.getBounds();
							if (x >= (et.getRight() - bounds.width() - 10)
									&& x <= (et.getRight() - et
											.getPaddingRight() + 10)
									&& y >= (et.getPaddingTop() - 10)
									&& y <= (et.getHeight()
											- et.getPaddingBottom() + 10)) {
								// clicked on clear icon
								et.setText("");
								et.setCompoundDrawablesWithIntrinsicBounds(
										null, null, null, null);
								et.requestFocus();
								return false;
							}
						}
					}
					et.invalidate();
				} catch (Exception e) {
				}
				return false;
			}

		});

		timerThread = new Thread() {

			public void run() {
				// Тикаем таймер формы.
				try {

					long time = System.currentTimeMillis();
					// Starting the clock 2000 ms in the past makes the elapsed time exceed 1000 on
					// the first pass, so the first tick is sent at once.
					time -= 2000;
					// The loop ends when running is cleared or when timerThread points to a newer
					// thread, which happens if onCreateView builds another one.
					while (running && timerThread == this) {
						try {

							// 1 раз в секунду шлем тик.
							if ((System.currentTimeMillis() - time) > 1 * 1000) {
								Message mes = new Message();
								mes.what = 1;
								// arg1 12 is the value messageHandler treats as a timer tick; arg2
								// is not read for ticks.
								mes.arg1 = 12;
								mes.arg2 = 12;
								messageHandler.sendMessage(mes);

								time = System.currentTimeMillis();
							}

							// With a 200 ms sleep, consecutive ticks land between 1000 and roughly
							// 1200 ms apart.
							Thread.sleep(200);

						} catch (Exception ex) {
							Log.e("iTaxi_PIN",
									"backgroundTimeService=>" + ex.getMessage());
						}

					}

				} catch (Exception ex) {
					Log.e("iTaxi_PIN",
							"backgroundTimeService2=>" + ex.getMessage());
				}
			}

		};

		// кнопка повторного высылка ПИНа. Если время вышло.
		Button resendPIN = (Button) rootView.findViewById(R.id.button_resend_pin);
		resendPIN.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The countdown starts before the request is sent, so the next tick already
				// disables resend and shows the waiting text.
				resendCountdown = 60;

				EditText e1 = (EditText) rootView.findViewById(R.id.edit_enter_phone);
				hideKeyboard(FormEnterPhoneAndPIN.this);

				String phone = e1.getText().toString();

				// chCode is "7", so phone1 is the first digit and phone2 the rest. For example,
				// "+7 906 123 45 45" becomes cell "79061234545" and is sent as "79061234545".
				String chCode = "+7".replace("+", "").replace(" ", "");
				String cell = phone.replace("+", "").replace(" ", "");
				String phone1 = cell.substring(0, chCode.length());
				String phone2 = cell.substring(phone1.length(), cell.length());

				ProgressBar pb = (ProgressBar) rootView
						.findViewById(R.id.progressBar_wait_sms);
				pb.setVisibility(View.VISIBLE);

				// Отошлем СМС
				new ActivationTask(activity, messageHandler)
						.execute("RestoreDriverPhone", phone1 + phone2);

			}
		});

		// кнопка подтверждения ПИНа
		Button next = (Button) rootView.findViewById(R.id.button_next);
		next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// если PIN еще не подтвержден
				if (pinConfirmed == false) {
					// повесить отсчет, отослать ПИН.
					resendCountdown = 60;

					EditText ec = (EditText) rootView
							.findViewById(R.id.edit_enter_pin);
					hideKeyboard(FormEnterPhoneAndPIN.this);

					String pin = ec.getText().toString();

					ProgressBar pb = (ProgressBar) rootView
							.findViewById(R.id.progressBar_wait_sms);
					pb.setVisibility(View.VISIBLE);

					// Отошлем пин
					new ActivationTask(activity, messageHandler)
							.execute("RestoreDriverPhoneEnterPIN", pin);

					// The button stays disabled until messageHandler gets a PIN result and
					// re-enables it.
					v.setEnabled(false); // активируется после ответа сервера
				} else {
					// перезагрузка приложения
					activity.finish();
					// стартуем проиложение(само перегрузиться)
					Intent mainActivity = new Intent(activity, MainActivity.class);
					startActivity(mainActivity);
				}

			}
		});

		// running is set before start so the thread's loop condition holds on its first check.
		running = true;
		timerThread.start();

		// Кнопу пока отключично
		((Button) rootView.findViewById(R.id.button_next)).setEnabled(false);
		((Button) rootView.findViewById(R.id.button_next)).setEnabled(false);

		((TextView) rootView.findViewById(R.id.button_next)).setHeight(0);

		return rootView;

	}

	@Override
	public void onDestroyView() {
		// Clearing running makes the timer thread exit within one 200 ms sleep, which stops ticks
		// from arriving for a destroyed view.
		running = false;
		super.onDestroyView();
	}

	@Override
	public void onAttach(Activity a) {
		super.onAttach(a);

		// Stored before any view exists, because click listeners and messageHandler need it for
		// intents, strings and dialogs.
		activity = a;

		// The cast to FormMainActivate on the next line means this fragment can only be attached
		// to that activity.
		activity.invalidateOptionsMenu();

		// В заголовке
		((FormMainActivate) activity).setTitle(R.string.menu_restore);
	}

	// Это для связи с другими тредами
	public Handler messageHandler = new Handler() {
		// A Handler created without a Looper binds to the thread that constructs the fragment.
		// Ticks from the background thread are therefore applied on that thread, where the views
		// may be changed.
		public void handleMessage(Message msg) {

			// All exceptions are swallowed, including those from a null rootView before
			// onCreateView or an absent "ActionName" key.
			try {
				MaskedEditText ep = (MaskedEditText) rootView
						.findViewById(R.id.edit_enter_phone);

				// For arg1 3 messages, arg2 10 means a reply arrived and "MessageText" holds its
				// JSON. Any other arg2 is treated as a connection error.
				if (msg.arg1 == 3) {

					if (msg.getData().getString("ActionName")
							.equals("RestoreDriverPhone")) {
						// отключим индикатор активности
						ProgressBar pb = (ProgressBar) rootView
								.findViewById(R.id.progressBar_wait_sms);
						pb.setVisibility(View.INVISIBLE);

						// Результат от подключения к серверу.
						if (msg.arg2 == 10) {

							String operationResult = "";
							String messageText = "";
							JSONObject jObject;
							try {
								// формируем JSON и вытаскиваем данные
								jObject = new JSONObject(msg
										.getData().getString("MessageText"));
								// парсим что нам прислали.
								operationResult = (String) jObject
										.get("result");
								// err_txt is required and is shown to the user whether the result
								// is "done" or not. If it is missing, the JSON parse path returns
								// early.
								messageText = (String) jObject.get("err_txt");
							} catch (JSONException e1) {
								// оповестим о ошибке
								Log.d("iTaxi_PIN", "JSON :" + e1.getMessage());
								// On malformed JSON the progress bar is already hidden and no
								// message is shown, so the form simply stays as it was.
								return;

							}

							// проверяем результат от сервера.
							if (operationResult.equals("done")) {
								try {
									jObject.getInt("max_msg_count");
								} catch (JSONException e1) {
									// оповестим о ошибке
									Log.d("iTaxi_PIN",
											"JSON :" + e1.getMessage());
								}

								// оповестим пользователя.
								Snackbar.make(ep, messageText, Snackbar.LENGTH_LONG).show();

								// Скроем кнопку смс
								((Button) rootView
										.findViewById(R.id.button_resend_pin))
												.setVisibility(View.INVISIBLE);
								// покажем поля для ввода СМС
								((EditText) rootView
										.findViewById(R.id.edit_enter_pin))
												.setVisibility(View.VISIBLE);
								((TextView) rootView
										.findViewById(R.id.hint_enter_pin))
												.setVisibility(View.VISIBLE);
								((Button) rootView
										.findViewById(R.id.button_next))
												.setVisibility(View.VISIBLE);
								((TextView) rootView
										.findViewById(R.id.text_licence))
												.setVisibility(View.VISIBLE);

							} else {
								Snackbar.make(ep, messageText, Snackbar.LENGTH_LONG).show();
							}

						}
						// ошибка отсылки смс.
						else {
							// оповестим пользователя что не можем тут ничего
							// сделать.
							// Сбросим отсчет.
							resendCountdown = -1;
							// Resetting the countdown to -1 makes the next tick take the finished
							// branch, so resend can be used again at once.
							Snackbar.make(ep, activity.getString(R.string.ErrorConnectServer), Snackbar.LENGTH_LONG).show();
						}

					}

					// код из смс проверяем
					if (msg.getData().getString("ActionName")
							.equals("RestoreDriverPhoneEnterPIN")) {
						// отключим индикатор активности
						ProgressBar pb = (ProgressBar) rootView
								.findViewById(R.id.progressBar_wait_sms);
						pb.setVisibility(View.INVISIBLE);

						// Результат от подключения к серверу.
						if (msg.arg2 == 10) {
							EditText ec = (EditText) rootView
									.findViewById(R.id.edit_enter_pin);
							// The PIN field is cleared on every server reply, whether accepted or
							// rejected.
							ec.setText("");

							String operationResult = "";
							String messageText = "";

							try {
								// формируем JSON и вытаскиваем данные
								JSONObject jObject = new JSONObject(msg
										.getData().getString("MessageText"));
								// парсим что нам прислали.
								operationResult = (String) jObject
										.get("result");
								messageText = (String) jObject.get("err_txt");
							} catch (JSONException e1) {
								// оповестим о ошибке
								Log.d("iTaxi_PIN", "JSON :" + e1.getMessage());
								return;

							}

							// проверяем результат от сервера.
							if (operationResult.equals("done")) {

								// Once set, pinConfirmed switches the next button to restarting
								// the app, and resend is disabled.
								pinConfirmed = true;
								// Изменим кнопку
								Button b = (Button) rootView
										.findViewById(R.id.button_next);
								b.setText(R.string.RestartApp);
								((Button) rootView
										.findViewById(R.id.button_resend_pin))
												.setEnabled(false);

								// ок отколнное состояние формы, сейчас как бы
								// можно завершить шаг регистрации.
								activity.showDialog(18);

							} else {

								// оповестим пользователя что не можем тут
								// ничего сделать.
								Snackbar.make(ep, messageText, Snackbar.LENGTH_LONG).show();

								// вернем кнопку смс, спрячем поля для ввода СМС
								View bs = ((Button) rootView
										.findViewById(R.id.button_resend_pin));
								// After a rejected PIN, the resend button comes back disabled. It
								// stays off until the countdown set on submit runs out, and the
								// tick branch then re-enables it.
								bs.setVisibility(View.VISIBLE);
								bs.setEnabled(false);

								((EditText) rootView
										.findViewById(R.id.edit_enter_pin))
												.setVisibility(View.INVISIBLE);
								((TextView) rootView
										.findViewById(R.id.hint_enter_pin))
												.setVisibility(View.INVISIBLE);
								((Button) rootView
										.findViewById(R.id.button_next))
												.setVisibility(View.INVISIBLE);
								((TextView) rootView
										.findViewById(R.id.text_licence))
												.setVisibility(View.INVISIBLE);

							}

						}
						// ошибка отсылки смс.
						else {
							// оповестим пользователя что не можем тут ничего
							// сделать.
							Snackbar.make(ep, activity.getString(R.string.ErrorConnectServer), Snackbar.LENGTH_LONG).show();
						}

						((Button) rootView.findViewById(R.id.button_next))
								.setEnabled(true);

					}

					// These last two branches handle "PhoneNewDriver" and "NewDriverEnterPIN"
					// replies, which this form's own buttons do not send.
					if (msg.getData().getString("ActionName")
							.equals("PhoneNewDriver")) {
						// отключим индикатор активности
						ProgressBar pb = (ProgressBar) rootView
								.findViewById(R.id.progressBar_wait_sms);
						pb.setVisibility(View.INVISIBLE);

						// Результат от подключения к серверу.
						if (msg.arg2 == 10) {

							String operationResult = "";
							String messageText = "";
							JSONObject jObject;
							try {
								// формируем JSON и вытаскиваем данные
								jObject = new JSONObject(msg
										.getData().getString("MessageText"));
								// парсим что нам прислали.
								operationResult = (String) jObject
										.get("result");
								messageText = (String) jObject.get("err_txt");
							} catch (JSONException e1) {
								// оповестим о ошибке
								Log.d("iTaxi_PIN", "JSON :" + e1.getMessage());
								return;

							}

							// проверяем результат от сервера.
							if (operationResult.equals("done")) {
								try {
									jObject.getInt("max_msg_count");
								} catch (JSONException e1) {
									// оповестим о ошибке
									Log.d("iTaxi_PIN",
											"JSON :" + e1.getMessage());
								}

								// оповестим пользователя.
								Snackbar.make(ep, messageText, Snackbar.LENGTH_LONG).show();

							} else {
								Snackbar.make(ep, messageText, Snackbar.LENGTH_LONG).show();
							}

						}
						// ошибка отсылки смс.
						else {
							// оповестим пользователя что не можем тут ничего
							// сделать.
							resendCountdown = -1;
							Snackbar.make(ep, activity.getString(R.string.ErrorConnectServer), Snackbar.LENGTH_LONG).show();
						}

					}

					// код из смс проверяем
					if (msg.getData().getString("ActionName")
							.equals("NewDriverEnterPIN")) {
						// отключим индикатор активности
						ProgressBar pb = (ProgressBar) rootView
								.findViewById(R.id.progressBar_wait_sms);
						pb.setVisibility(View.INVISIBLE);

						// Результат от подключения к серверу.
						if (msg.arg2 == 10) {

							String operationResult = "";
							String messageText = "";
							JSONObject jObject;

							try {
								// формируем JSON и вытаскиваем данные
								jObject = new JSONObject(msg
										.getData().getString("MessageText"));
								// парсим что нам прислали.
								operationResult = (String) jObject
										.get("result");
								messageText = (String) jObject.get("err_txt");
							} catch (JSONException e1) {
								// оповестим о ошибке
								Log.d("iTaxi_PIN", "JSON :" + e1.getMessage());
								return;

							}

							// проверяем результат от сервера.
							if (operationResult.equals("done")) {

								String uuidAnket = "";
								// uuid is read only on "done". It is stored under "UUIDAnket" in
								// the default shared preferences before pinConfirmed is set.
								uuidAnket = (String) jObject.get("uuid");
								SharedPreferences settings = PreferenceManager
										.getDefaultSharedPreferences(activity);
								SharedPreferences.Editor editor = settings
										.edit();
								// Сохраняем UUID АНКЕТЫ
								editor.putString("UUIDAnket", uuidAnket);
								editor.apply();
								editor.commit();

								pinConfirmed = true;
							}

							// оповестим пользователя.
							Snackbar.make(ep, messageText, Snackbar.LENGTH_LONG).show();

						}
						// ошибка отсылки смс.
						else {
							// оповестим пользователя что не можем тут ничего
							// сделать.
							Snackbar.make(ep, activity.getString(R.string.ErrorConnectServer), Snackbar.LENGTH_LONG).show();
						}

						((Button) rootView.findViewById(R.id.button_next))
								.setEnabled(true);

					}

				}

				// Tick handling: while resendCountdown is 0 or more, the resend area shows the
				// remaining seconds; after that, resend is re-enabled if the phone is valid.
				if (msg.arg1 == 12) {
					TextView tv = (TextView) rootView
							.findViewById(R.id.text_resend);
					Button br = (Button) rootView
							.findViewById(R.id.button_resend_pin);
					TextView tv1 = (TextView) rootView
							.findViewById(R.id.hint_enter_pin);
					EditText ec = (EditText) rootView
							.findViewById(R.id.edit_enter_pin);
					Button bc = (Button) rootView
							.findViewById(R.id.button_next);

					TextView tl = (TextView) rootView
							.findViewById(R.id.text_licence);

					// Starting from 60, ticks show 60 down to 0 (61 ticks) and leave the value at
					// -1, so resend returns on the 62nd tick.
					if (resendCountdown >= 0) {
						if (br.getVisibility() == View.VISIBLE) {
							bc.setVisibility(View.INVISIBLE);
							tl.setVisibility(View.INVISIBLE);
							br.setEnabled(false);

							tv.setVisibility(View.VISIBLE);
							br.setEnabled(false);
							tv.setVisibility(View.VISIBLE);
							// "@P1" in the ReSendPIN string is replaced with the seconds left.
							tv.setText(activity.getString(R.string.ReSendPIN)
									.replace("@P1", "" + resendCountdown));
						}

						// спрячем ТВ
						else {
							// Once the resend button has been hidden, which happens after a
							// successful send, the countdown still runs but its text stays hidden.
							tv.setVisibility(View.INVISIBLE);
						}

						resendCountdown--;

					}
					// отсчет пора завершить. Покажем кнопку.
					else {
						if (br.getVisibility() == View.VISIBLE) {
							tv.setVisibility(View.INVISIBLE);
							br.setEnabled(true);

							// The enable state is recomputed from the same phone check as the text
							// watcher, which overrides the unconditional enable above.
							String oldPhone = ep.getHint().toString();
							String curPhone = ep.getText().toString()
									.replace(" ", "").replace("+", "");

							// если телефон сменился и полная длинна
							if (ep.getMask().length() == ep.getText().length()
									&& !oldPhone.equals(curPhone)) {
								br.setEnabled(true);
							} else {
								br.setEnabled(false);
							}

						} else {
							tv.setVisibility(View.INVISIBLE);
						}
					}

					br.invalidate();
					tv.invalidate();

				}

			} catch (Exception e) {
				// ошибки интерфейса игнорируем
			}

		}

	};

}
