/*
 * Shows receipt lines in a RecyclerView, with each ProfileData item's fullName choosing the row
 * kind and its city and about fields holding the text. getItemViewType turns fullName into a
 * layout number, and onCreateViewHolder inflates the layout for that number. onBindViewHolder
 * compares fullName again to decide which views to fill. For "qr_code" rows the bitmap is built
 * from city on the first bind and cached in the item's avatar field, so later binds reuse it
 * instead of encoding again.
 */
package app.orders;

import android.util.Log;
import android.content.Context;
import android.graphics.Point;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import solrato.iTaxi.taxi068.R;
import qrcode.QrImageGenerator;

public final class CheckItemAdapter extends RecyclerView.Adapter<CheckItemAdapter.CheckViewHolder>
{
    /**
     * Held by reference, not copied: the adapter writes generated QR bitmaps back into these
     * items.
     */
    public ArrayList<ProfileData> items;
    /**
     * Used only to reach the window service when sizing QR images.
     */
    public Context context;


    /**
     * The type number comes from getItemViewType. Types 3 and 4 share the QR layout, and -1 (any
     * unrecognised fullName) falls back to the plain text layout. A number outside these cases
     * returns a null holder.
     */
    @Override
    public final CheckViewHolder onCreateViewHolder(ViewGroup parent, int type){

        CheckViewHolder holder = null;


        if(type ==1) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.check_item_txt, parent, false);

            holder = new CheckViewHolder(v);
        }

        if(type ==2) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.check_item_txt2, parent, false);

            holder = new CheckViewHolder(v);
        }

        if(type ==3) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.check_item_qr, parent, false);

            holder = new CheckViewHolder(v);
        }

        if(type ==4) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.check_item_qr, parent, false);

            holder = new CheckViewHolder(v);
        }

        if(type ==5) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.check_item_txt_center, parent, false);

            holder = new CheckViewHolder(v);
        }

        if(type ==-1) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.check_item_txt, parent, false);

            holder = new CheckViewHolder(v);
        }

        return holder;

    }

    @Override
    public final void onBindViewHolder(CheckViewHolder holder, final int position) {

    // Any exception while filling the views is only logged, so the row keeps whatever its recycled
    // views showed before.
    try {
        String typeview = items.get(position).about;
        // The text is wrapped in a black font tag and parsed as HTML, so markup inside city is
        // rendered rather than shown as text.
        if (items.get(position).fullName.equals("text")) {
            holder.primaryText.setText(Html.fromHtml("<font color='black'>" + items.get(position).city + "</font>"), TextView.BufferType.SPANNABLE);
        }

        if (items.get(position).fullName.equals("text_center")) {
            holder.primaryText.setText(Html.fromHtml("<font color='black'>" + items.get(position).city + "</font>"), TextView.BufferType.SPANNABLE);
        }

        // Two-value rows put city in text_val1 and about in text_val2.
        if (items.get(position).fullName.equals("text2")) {
            holder.secondaryText.setText(Html.fromHtml("<font color='black'>" + items.get(position).city + "</font>"), TextView.BufferType.SPANNABLE);
            holder.tertiaryText.setText(Html.fromHtml("<font color='black'>" + items.get(position).about + "</font>"), TextView.BufferType.SPANNABLE);
        }

        if (items.get(position).fullName.equals("qr_code")) {
            ProfileData gridLines = items.get(position);

            // Generate the QR image once, sized to 3/4 of the smaller screen side
            if (items.get(position).avatar == null) {
                // Example: a 1080x1920 display has a smaller side of 1080, giving 1080 * 3 / 4 =
                // 810 pixels. The multiply runs before the integer divide so precision is not
                // lost.
                Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                Point size = new Point();

                display.getSize(size);
                int width = size.x;
                int height = size.y;
                int smallerDimension = width < height ? width : height;
                smallerDimension = smallerDimension * 3 / 4;

                QrImageGenerator qrCodeEncoder =
                        new QrImageGenerator((items.get(position).city),
                                smallerDimension);
                items.get(position).avatar = qrCodeEncoder.generate();
            }

            // If avatar is still null after generation, the image is cleared with resource 0 so a
            // recycled row does not show an old code.
            if(items.get(position).avatar == null)
            {
                holder.qrImage.setImageResource(0);
            }
            else {
                holder.qrImage.setImageBitmap(items.get(position).avatar);
            }

        }
    } catch (Exception e) {
        Log.e("iTaxi_Check", "Check err:" + e.getMessage());
    }
    }

    /**
     * Maps fullName to the layout number: text 1, text2 2, image 3, qr_code 4, text_center 5,
     * anything else -1. A null fullName makes the string switch throw.
     */
    @Override
    public final int getItemViewType(int position){

        int type = -1;

        String typeview = items.get(position).fullName;

        switch (typeview) {
            case  "text"    :   type = 1; break;
            case  "text2"   :   type = 2; break;
            case  "image"   :   type = 3; break;
            case  "qr_code" :   type = 4; break;
            case  "text_center" :   type = 5; break;
        }

        return type;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    public CheckItemAdapter(Context context, ArrayList<ProfileData> data){
        this.items = data;
        this.context = context;
        LayoutInflater mInflater = LayoutInflater.from(context);
    }

    /**
     * Looks up every view id that any row layout may hold. Ids missing from the inflated layout
     * leave that field null, and binding only touches the fields its row kind uses.
     */
    public static final class CheckViewHolder extends RecyclerView.ViewHolder{

        public TextView primaryText = null;
        public TextView secondaryText = null;
        public TextView tertiaryText = null;
        public ImageView qrImage = null;


        public CheckViewHolder(View v) {
            super(v);

            primaryText = (TextView)v.findViewById(R.id.text_val);
            secondaryText = (TextView)v.findViewById(R.id.text_val1);
            tertiaryText = (TextView)v.findViewById(R.id.text_val2);
            qrImage = (ImageView)v.findViewById(R.id.check_qr);
            ImageView checkImage = (ImageView)v.findViewById(R.id.check_image);
        }


    }

}
