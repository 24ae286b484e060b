package app.orders;

import android.widget.ImageView;
import android.widget.TextView;

/** Rows of the organization list in the main menu dialog. */
public final class MainMenuList {
    public static final class ViewHolder {
        public ImageView iconPref;
        public TextView from;
    }
}
