/*
 * Shows the order cost breakdown passed in the intent extra "DetailOrderCostInfo" as plain text,
 * on a screen without a title bar.
 */
package solrato.iTaxi.driver;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import app.orders.LocaleContext;
import solrato.iTaxi.taxi068.R;

public class TOrderDetailInfo extends Activity {
	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(LocaleContext.applyLocale(base));
	}

	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    //Убираем заголовок
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    //Выставляем собственную размету
	    setContentView(R.layout.order_detail_info);
		//Заполняем компонент подробной информацией о стоимости заказа
		TextView LabelDetailInfo=(TextView)findViewById(R.id.LabelDetailInfo);
		
		String FVal=getIntent().getExtras().getString("DetailOrderCostInfo");
		// Each carriage return becomes a line break for the TextView, so a "\r\n" pair shows as an
		// empty line.
		FVal=FVal.replace('\r', '\n');
		LabelDetailInfo.setText(FVal);
	}
}
