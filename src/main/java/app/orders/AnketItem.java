package app.orders;

import android.graphics.Bitmap;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * One field of the driver questionnaire (an entry of "items" in the LoadQuestionnaire reply, plus
 * the header and footer rows FormAnket adds). Strings start empty; optional is is_optional (1:
 * may stay empty). localPath is a photo file still to be uploaded; bitmap its preview; holder the
 * row the item was last bound to.
 */
public final class AnketItem {
    public String caption = "";
    public String caption2 = "";
    public String fieldName = "";
    public String resName = "";
    public String caption2Key = "";
    public String type = "";
    public String value = "";
    public int optional = 0;
    public String photoMode = "";
    public String hint = "";
    public String mask = "";
    public ArrayList<OrderAddress> options = new ArrayList<OrderAddress>();
    public ArrayList<OrderAddress> options2 = new ArrayList<OrderAddress>();
    public ArrayList<OrderAddress> selectedOptions = new ArrayList<OrderAddress>();
    public String localPath = "";
    public int uploadState = 0;
    public int loadState = 0;
    public Bitmap bitmap = null;
    public RecyclerView.ViewHolder holder = null;
}
