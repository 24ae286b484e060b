package app.orders;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Статические вспомогательные методы приложения.
 */
public final class AppUtils {

	/** URL сервера по умолчанию */
	public static String serverUrl = "http://driver-api.example:20407";

	/** Формат обмена данными */
	public static String format = "xml";

	public static int retryCount = 0;

	public static String cachedPin = "";

	public static String sessionKey = "";

	/** Идентификатор устройства (KEY2) */
	public static String deviceId = "";

	public Context context = null;

	public static AppUtils instance = null;

	/**
	 * Возвращает <b>true</b>, если в строке s есть хотя бы два разных символа.
	 *
	 * @param s анализируемая строка
	 * @return true, если строка содержит различные символы
	 */
	public static Boolean isNotUniform(String s) {
		// A null or empty string gives false, and so does a single character. Example: "1111" is
		// false and "1121" is true.
		if (TextUtils.isEmpty(s)) return false;
		final char c1 = s.charAt(0);
		for (int i = 1; i < s.length(); i++) {
			if (c1 != s.charAt(i)) return true;
		}
		return false;
	}

	/** Возвращает текущий ключ сессии */
	public static String getSessionKey() {
		return sessionKey;
	}

	/** Форматирует число с 2 знаками после запятой */
	public static String formatMoney(double v) {
		// Uses the default locale, so under a Russian locale 3.5 becomes "3,50".
		return String.format("%.2f", Double.valueOf(v));
	}

	/** Сохраняет строку под ключом KEY3 в SharedPreferences; с ним же идёт вход на сервер */
	public static void saveKey(final Context context2, String str) {
		sessionKey = str;
		SharedPreferences Prf = context2.getSharedPreferences("iTaxi", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor ed = Prf.edit();
		ed.putString("KEY3", str);
		ed.apply();
		ed.commit();
	}

	/** Экранирует спецсимволы в зависимости от формата данных */
	public static String escapeForFormat(String z) {
		if (AppUtils.format.equals("xml")) {
			// The ampersand is replaced first so entities added later are not escaped twice: "<"
			// becomes "&lt;", not "&amp;lt;".
			z = z.replace("&", "&amp;");
			z = z.replace("<", "&lt;");
			z = z.replace(">", "&gt;");
			z = z.replace("\"", "&quot;");
			z = z.replace("'", "&apos;");
		}
		if (AppUtils.format.equals("json")) {
			// The backslash is doubled first so backslashes inserted by the next replacements stay
			// single.
			z = z.replace("\\", "\\\\");
			z = z.replace("\"", "\\\"");
			z = z.replace("\r", "\\r");
			z = z.replace("\n", "\\n");
		}
		return z;
	}
}
