/*
 * Shows one order's details, read from string extras on the launching intent, and fetches a static
 * route map image in the background. onCreate sets the title and fills the text views from extras,
 * then starts RouteMapLoader. The loader waits until the map view has a size and builds a Maps
 * Static API URL matching the view's aspect ratio from the "route" extra. It then downloads and
 * decodes the image and hands it to the view on the UI thread. Any exception in onCreate is logged
 * and leaves the rest of the views unfilled.
 */
package solrato.iTaxi.driver;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.orders.LocaleContext;

import java.io.InputStream;
import java.net.URL;

import solrato.iTaxi.taxi068.R;

public class FormDetailOrderInfo extends AppCompatActivity {
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.form_order_detail_info);

        try {
            String Nameuser = "";
            // The title is "numzakaz" alone when "teo" is empty, otherwise "numzakaz, teo"; for
            // example "1234" and "Main St" give "1234, Main St". A missing "teo" extra makes
            // equals throw, which skips every view below.
            if (getIntent().getExtras().getString("teo").equals("")) {
                Nameuser = getIntent().getExtras().getString("numzakaz");
            } else {
                Nameuser = getIntent().getExtras().getString("numzakaz") + ", " + getIntent().getExtras().getString("teo");
            }

            setTitle(Nameuser);

            TextView money = (TextView) findViewById(R.id.money);
            money.setText(getIntent().getExtras().getString("money"));

            TextView typepay = (TextView) findViewById(R.id.typepay);
            typepay.setText(getIntent().getExtras().getString("typepay"));

            TextView marka = (TextView) findViewById(R.id.marka);
            marka.setText(getIntent().getExtras().getString("tmarka"));

            TextView model = (TextView) findViewById(R.id.model);
            model.setText(getIntent().getExtras().getString("tmodel"));

            TextView pname = (TextView) findViewById(R.id.pname);
            pname.setText(getIntent().getExtras().getString("pname"));

            TextView tp = (TextView) findViewById(R.id.tp);
            tp.setText(getIntent().getExtras().getString("tp"));

            TextView start = (TextView) findViewById(R.id.start);
            start.setText(getIntent().getExtras().getString("start"));

            TextView stop = (TextView) findViewById(R.id.stop);
            stop.setText(getIntent().getExtras().getString("stop"));

            TextView dci = (TextView) findViewById(R.id.dci);
            dci.setText(getIntent().getExtras().getString("dci"));

            ImageView route_map = (ImageView) findViewById(R.id.route_map);
            // Starts the download off the UI thread; the map URL is built from the intent's
            // "route" extra.
            new FormDetailOrderInfo.RouteMapLoader(route_map).execute(new String[]{""});

        } catch (Exception error) {
            Log.e("iTaxi_DetOrderInfo", "FormDetailOrderInfo " + error.getMessage());
        }
    }

    @Override
    public final void attachBaseContext(Context base) {
        // The context returned by LocaleContext.applyLocale becomes the base, so resources loaded
        // later in onCreate resolve through it.
        super.attachBaseContext(LocaleContext.applyLocale(base));
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // getSupportActionBar returns null when the theme has no action bar; the catch logs that
        // instead of crashing, and true is returned either way.
        try {
            ActionBar actionBar = getSupportActionBar();
            actionBar.show();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setHomeButtonEnabled(true);

        } catch (Exception error) {
            Log.e("iTaxi_DetOrderInfo", "FormDetailOrderInfo Restore  " + error.getMessage());
        }
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow closes this screen; other items fall through to the superclass.
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    public final class RouteMapLoader extends AsyncTask {

        public ImageView imageView = null;
        public int height = 0;
        public int width = 0;

        public RouteMapLoader(ImageView imageView) {
            this.imageView = imageView;
            // During onCreate the view is usually not laid out yet, so these can be 0;
            // doInBackground reads them again after layout.
            height = this.imageView.getHeight();
            width = this.imageView.getWidth();
        }

        @Override
        public final Object doInBackground(Object[] params) {
            String path = ((String[]) params)[0];

            // wait until the map view has been laid out
            while (((ImageView) findViewById(R.id.route_map)).getHeight() == 0) {
                // Polls every 500 ms; an interruption is only logged and the loop keeps waiting.
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    Log.d("iTaxi_DetOrderInfo", "Err URLOrd: " + e.getMessage());
                }
            }
            height = ((ImageView) findViewById(R.id.route_map)).getHeight();
            width = ((ImageView) findViewById(R.id.route_map)).getWidth();

            final int mapWidth = 640;
            // The width is fixed at 640 and the height keeps the view's ratio with integer
            // division, so a 1080x720 view gives 640*720/1080 = 426, i.e. size=640x426. The route
            // extra is appended verbatim after the path style.
            String url = "http://maps.googleapis.com/maps/api/staticmap?size=" + mapWidth + "x" + (mapWidth * height / width) + "&path=color:0x0f2DBAE4|weight:5" +
                    getIntent().getExtras().getString("route");
            Log.d("iTaxi_DetOrderInfo", url);

            Bitmap image = null;
            try {
                // Only spaces are escaped; other characters from the route extra pass through
                // unchanged.
                String message = url.replace(" ", "%20");
                Log.d("iTaxi_DetOrderInfo", "StartLoad: " + message);
                InputStream input = new URL(message).openStream();
                try {
                    // decodeStream yields null for data it cannot decode; the finally block closes
                    // the stream even if decoding throws.
                    image = BitmapFactory.decodeStream(input);
                } finally {
                    input.close();
                }
                if (image != null)
                    Log.d("iTaxi_DetOrderInfo", "FinishLoad: " + message);
                else
                    Log.d("iTaxi_DetOrderInfo", "FinishLoad ERROR ");
            } catch (Exception e) {
                Log.e("iTaxi_DetOrderInfo", e.getMessage());
            }
            // This is null after any failure, and onPostExecute then sets a null bitmap, which
            // leaves the view empty.
            return image;
        }

        @Override
        public final void onPostExecute(Object image) {
            try {
                // Runs on the UI thread, where the view may be touched.
                imageView.setImageBitmap((Bitmap) image);
            } catch (Exception e) {
                Log.e("iTaxi_DetOrderInfo", e.getMessage());
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
    }
}
