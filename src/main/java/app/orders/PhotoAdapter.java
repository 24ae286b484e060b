/*
 * List adapter over PhotoItem rows, each showing a title, a status line and an image. getView
 * reuses recycled rows through the ViewHolder tag. It then picks the row style by whether the
 * item's description is empty: an empty description gives red AlarmFoto3 text with the edit
 * drawable, otherwise black AlarmFoto4 text with the item's bitmap.
 */
package app.orders;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import solrato.iTaxi.taxi068.R;

public final class PhotoAdapter extends BaseAdapter {
    public LayoutInflater inflater;
    /**
     * Typed as Object, but getView casts each element to PhotoItem; an element of another type is
     * caught and logged.
     */
    public ArrayList<Object> items;
    public Context context = null;

    public static final class ViewHolder {
        public TextView title;
        public TextView subtitle;
        public ImageView photo;
    }

    public PhotoAdapter(Activity activity, ArrayList items) {
        this.context = activity;
        this.items = items;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        try {
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.item_foto_control, null);
                ViewHolder holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.item_foto_control_text1);
                holder.subtitle = (TextView) convertView.findViewById(R.id.item_foto_control_text2);
                holder.photo = (ImageView) convertView.findViewById(R.id.imageView_foto);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            PhotoItem photoItem = (PhotoItem) this.items.get(position);
            // The title is rendered as HTML, so any markup in it shows formatted.
            holder.title.setText(Html.fromHtml(photoItem.title));
            // An empty description selects the placeholder branch; a null description throws and
            // is logged.
            if (photoItem.description.equals("")) {
                String noPhotoText = "<font color='#FF0000'>" + this.context.getString(R.string.AlarmFoto3) + "</font>";
                holder.subtitle.setText(Html.fromHtml(noPhotoText));
                holder.photo.setImageDrawable(this.context.getResources().getDrawable(R.drawable.edit));
            } else {
                String photoText = "<font color='#000000'>" + this.context.getString(R.string.AlarmFoto4) + "</font>";
                holder.subtitle.setText(Html.fromHtml(photoText));
                holder.photo.setImageBitmap(photoItem.image);
            }
        } catch (Exception e) {
            // Errors are logged, and the view is returned filled as far as it got.
            Log.e("iTaxi_Foto", "Ошибка :" + e.getMessage());
        }
        return convertView;
    }
}
