/*
 * Shows a questionnaire as a RecyclerView list with one row per AnketItem, choosing a row layout
 * from each item's type string and writing the user's input back into the same items.
 * onBindViewHolder fills each row from its item and stores the holder on the item. Each holder
 * gets its own listener objects when it is created. Those listeners learn the row's adapter
 * position at bind time and use it to index items when the user types, picks a date or list entry,
 * or taps a photo control. Photo controls start activities from FormAnket with request codes 3
 * (gallery) and 4 (camera) and record the row in form.selectedPos. Remote images are fetched by
 * ImageLoadTask and cached on the item, and the footer button calls form.submitAnket.
 */
package solrato.iTaxi.driver;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import br.com.sapereaude.maskedEditText.MaskedEditText;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import app.orders.AnketItem;
import app.orders.OrderAddress;

import solrato.iTaxi.taxi068.R;

/**
 * Keeps the caller's item list and form by reference, so every value the listeners write lands
 * directly in the caller's AnketItem objects.
 */
public final class AnketAdapter extends RecyclerView.Adapter<AnketAdapter.AnketViewHolder> {
    public ArrayList<AnketItem> items;
    public FormAnket form;

    public AnketAdapter(ArrayList<AnketItem> items, FormAnket anket) {
        this.items = items;
        this.form = anket;
        LayoutInflater.from(anket.activity);
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    /**
     * Maps each item's type string to the code onCreateViewHolder branches on: header -1, footer
     * -2, text 1, date 2, image 3, list 4, list2 5, group 6; any other string yields -3.
     */
    @Override
    public final int getItemViewType(int position) {
        byte viewType = -3;
        switch (this.items.get(position).type) {
            case "header":
                viewType = -1;
                break;
            case "footer":
                viewType = -2;
                break;
            case "list":
                viewType = 4;
                break;
            case "list2":
                viewType = 5;
                break;
            case "text":
                viewType = 1;
                break;
            case "date":
                viewType = 2;
                break;
            case "image":
                viewType = 3;
                break;
            case "group":
                viewType = 6;
                break;

        }
        return viewType;
    }

    /**
     * Inflates the layout for the view type and picks the holder constructor that attaches fresh
     * listener objects of the matching kinds; header and group rows get no listener. Listener
     * positions start at the int default 0 and receive the real row in onBindViewHolder.
     */
    @Override
    public final AnketViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AnketViewHolder obj = null;
        View v;
        if (viewType == -1) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.anket_header, parent, false);
            obj = new AnketViewHolder(v);
        }
        if (viewType == -2) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.anket_footer, parent, false);
            obj = new AnketViewHolder(v, new AnketAdapter.FooterClickListener());
        }
        if (viewType == 1) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.anket_text, parent, false);
            obj = new AnketViewHolder(v, new AnketAdapter.AnketTextWatcher());
        }
        if (viewType == 2) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.anket_data, parent, false);
            obj = new AnketViewHolder(v, new AnketAdapter.DateChangeListener());
        }
        if (viewType == 3) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.anket_image, parent, false);
            obj = new AnketViewHolder(v, new AnketAdapter.PickImageClickListener(), new AnketAdapter.CameraClickListener());
        }
        if (viewType == 4) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.anket_list, parent, false);
            obj = new AnketViewHolder(v, new AnketAdapter.SpinnerSelectListener());
        }
        if (viewType == 5) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.anket_list2, parent, false);
            obj = new AnketViewHolder(v, new AnketAdapter.SpinnerSelectListener(), new AnketAdapter.DependentSpinnerListener());
        }
        if (viewType == 6) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.anket_group, parent, false);
            obj = new AnketViewHolder(v);
        }

        return obj;
    }

    /**
     * Fills a new or recycled holder from the item at position: first the caption, then the block
     * for the item's type. One try/catch covers the whole method, so an exception only logs its
     * message and leaves the rest of that row unfilled.
     */
    @Override
    public final void onBindViewHolder(AnketViewHolder holder, int position) {
        try {
            // A zero identifier means no string resource is named resName. The holder is saved on
            // the item so listeners that work from a position can reach the views currently
            // showing that item.
            int cur_identifier = this.form.getResources().getIdentifier(this.items.get(position).resName, "string", this.form.activity.getPackageName());
            this.items.get(position).holder = holder;
            // An empty caption with an existing resource uses the resource text; otherwise the
            // caption string is shown. Items with optional == 0 are required and get a trailing "
            // *", so a caption "Phone" becomes "Phone *".
            if (this.items.get(position).caption.equals("") && cur_identifier != 0) {
                cur_identifier = this.form.getResources().getIdentifier(this.items.get(position).resName, "string", this.form.activity.getPackageName());
                if (this.items.get(position).optional != 0) {
                    ((AnketViewHolder) holder).caption.setText(cur_identifier);
                } else {
                    ((AnketViewHolder) holder).caption.setText(cur_identifier);
                    ((AnketViewHolder) holder).caption.setText(((AnketViewHolder) holder).caption.getText().toString() + " *");
                }
            } else {
                ((AnketViewHolder) holder).caption.setText((this.items.get(position).optional != 0) ? this.items.get(position).caption : (this.items.get(position).caption + " *"));
            }
            ((AnketViewHolder) holder).caption.setText(((AnketViewHolder) holder).caption.getText().toString());
            // Stored dates have the form dd.MM.yyyy'T'HH:mm:ss; a space in place of the T is also
            // accepted because it is replaced before parsing.
            if (this.items.get(position).type.equals("date")) {
                final DateFormat format = new SimpleDateFormat("dd.MM.yyyy'T'HH:mm:ss", Locale.ENGLISH);
                Date date = null;
                try {
                    date = format.parse(this.items.get(position).value.replace(" ", "T"));
                } catch (ParseException parException) {
                    parException.printStackTrace();
                }
                ((AnketViewHolder) holder).dateListener.setPosition(holder.getAdapterPosition());
                // When parsing failed, date is null and the calendar keeps the current time, so
                // the picker opens on today.
                final Calendar calendar = new GregorianCalendar();
                if (date != null) {
                    calendar.setTime(date);
                }
                // MONTH is 0-based, which is what DatePicker.init expects.
                final int year = calendar.get(Calendar.YEAR);
                final int month = calendar.get(Calendar.MONTH);
                final int day = calendar.get(Calendar.DAY_OF_MONTH);
                ((AnketViewHolder) holder).datePicker.init(year, month, day, ((AnketViewHolder) holder).dateListener);
            }
            // Image rows: photoMode decides which buttons show, "full" both, "foto" the camera
            // button only, "pic" the gallery button only; any other value leaves whatever
            // visibility the holder already had.
            if (this.items.get(position).type.equals("image")) {
                final AnketItem image = this.items.get(position);
                final String value = this.items.get(position).localPath;
                this.items.get(position).holder = holder;
                ((AnketViewHolder) holder).photoListener.setPosition(holder.getAdapterPosition());
                ((AnketViewHolder) holder).cameraListener.setPosition(holder.getAdapterPosition());
                if (image.photoMode.equals("full")) {
                    ((AnketViewHolder) holder).photoButton.setVisibility(View.VISIBLE);
                    ((AnketViewHolder) holder).addFileButton.setVisibility(View.VISIBLE);
                }
                if (image.photoMode.equals("foto")) {
                    ((AnketViewHolder) holder).photoButton.setVisibility(View.VISIBLE);
                    ((AnketViewHolder) holder).addFileButton.setVisibility(4);
                }
                if (image.photoMode.equals("pic")) {
                    ((AnketViewHolder) holder).photoButton.setVisibility(View.INVISIBLE);
                    ((AnketViewHolder) holder).addFileButton.setVisibility(View.VISIBLE);
                }
                // loadState tracks the remote image: 0 not requested, 1 download running, 2
                // finished. A non-empty value with state 0 starts ImageLoadTask on the value
                // appended to a fixed server prefix, and state 1 keeps later binds from starting a
                // second download. Once the task sets state 2 the cached bitmap is shown;
                // otherwise the item's own bitmap is shown, or nothing when it is null.
                if (!this.items.get(position).value.equals("") && this.items.get(position).loadState == 0) {
                    new ImageLoadTask(position).execute(new String[]{"http://crm.dispatch.example:20514//" + this.items.get(position).value});
                    this.items.get(position).loadState = 1;
                } else if (!this.items.get(position).value.equals("") && this.items.get(position).loadState == 2) {
                    ((AnketViewHolder) holder).photoView.setImageBitmap(this.items.get(position).bitmap);
                } else if (this.items.get(position).bitmap == null) {
                    ((AnketViewHolder) holder).photoView.setImageBitmap(null);
                } else {
                    ((AnketViewHolder) holder).photoView.setImageBitmap(this.items.get(position).bitmap);
                }
                ((AnketViewHolder) holder).photoView.setClipToOutline(true);
                // The second caption is chosen from caption2Key or caption2 in the same way as the
                // first caption, but this branch adds no required marker.
                cur_identifier = this.form.getResources().getIdentifier(this.items.get(position).caption2Key, "string", this.form.activity.getPackageName());
                this.items.get(position).holder = holder;
                if (this.items.get(position).caption2.equals("") && cur_identifier != 0) {
                    cur_identifier = this.form.getResources().getIdentifier(this.items.get(position).caption2Key, "string", this.form.activity.getPackageName());
                    if (this.items.get(position).optional != 0) {
                        ((AnketViewHolder) holder).caption2.setText(cur_identifier);
                    } else {
                        ((AnketViewHolder) holder).caption2.setText(cur_identifier);
                        ((AnketViewHolder) holder).caption2.setText(((AnketViewHolder) holder).caption2.getText().toString());
                    }
                } else {
                    ((AnketViewHolder) holder).caption2.setText((this.items.get(position).optional == 1) ? this.items.get(position).caption2 : this.items.get(position).caption2);
                }
                ((AnketViewHolder) holder).caption2.setText(((AnketViewHolder) holder).caption2.getText().toString());
            }
            Log.d("iTaxi_Anket", this.items.get(position).type);
            if (this.items.get(position).type.equals("footer")) {
                // the footer listener keeps no position
                holder.getAdapterPosition();
            }
            // Text rows: the setText calls here do not change the item's value, because
            // AnketTextWatcher stores text only while the field has focus. An empty mask string is
            // passed to the field as is.
            if (this.items.get(position).type.equals("text")) {
                ((AnketViewHolder) holder).textListener.setPosition(holder.getAdapterPosition());
                if (!this.items.get(position).mask.equals("")) {
                    ((AnketViewHolder) holder).input.setMask(this.items.get(position).mask);
                    ((AnketViewHolder) holder).input.setHint(this.items.get(position).hint);
                    final String setText = this.items.get(position).value;
                    Log.e("iTaxi_Anket", "SetText:" + setText + " pos:" + String.valueOf(position));
                    ((AnketViewHolder) holder).input.setText(setText);
                } else {
                    ((AnketViewHolder) holder).input.setMask(this.items.get(position).mask);
                    ((AnketViewHolder) holder).input.setHint(this.items.get(position).hint);
                    ((AnketViewHolder) holder).input.setText(this.items.get(position).value);
                }
            }
            // List rows: the spinner shows every option name in order and starts on the option
            // whose id equals value. If several match, the last one wins; if none match, it starts
            // on index 0.
            if (this.items.get(position).type.equals("list")) {
                ((AnketViewHolder) holder).listListener.setPosition(holder.getAdapterPosition());
                final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.form.activity, R.layout.spinner_item);
                int j = 0;
                int k = 0;
                while (j < this.items.get(position).options.size()) {
                    adapter.add(this.items.get(position).options.get(j).name);
                    if (this.items.get(position).value.equals(this.items.get(position).options.get(j).id)) {
                        k = j;
                    }
                    ++j;
                }
                adapter.setDropDownViewResource(R.layout.spinner_item);
                ((AnketViewHolder) holder).listSpinner.setAdapter(adapter);
                ((AnketViewHolder) holder).listSpinner.setSelection(k);
            }
            // Two linked spinners: listSpinner2 holds the parent entries from options2, and
            // listSpinner holds the options whose parentId is the chosen parent. filter becomes
            // the parentId of the option whose id equals value, or stays empty when none matches,
            // which leaves only options with an empty parentId.
            if (this.items.get(position).type.equals("list2")) {
                ((AnketViewHolder) holder).listListener.setPosition(holder.getAdapterPosition());
                ((AnketViewHolder) holder).list2Listener.setPosition(holder.getAdapterPosition());
                final ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this.form.activity, R.layout.spinner_item);
                final ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(this.form.activity, R.layout.spinner_item);
                String filter = "";
                for (int n = 0; n < this.items.get(position).options.size(); ++n) {
                    if (this.items.get(position).options.get(n).id.equals(this.items.get(position).value)) {
                        filter = this.items.get(position).options.get(n).parentId;
                    }
                }
                ((AnketViewHolder) holder).listSpinner.setOnItemSelectedListener((AdapterView.OnItemSelectedListener) null);
                ((AnketViewHolder) holder).listSpinner2.setOnItemSelectedListener((AdapterView.OnItemSelectedListener) null);
                // The listeners were detached just above so that swapping adapters and selections
                // cannot trigger DependentSpinnerListener or SpinnerSelectListener on half-built
                // state; both are reattached after the second caption is set. n2 is the index of
                // the parent whose id equals filter, default 0.
                int n2 = 0;
                for (int j2 = 0; j2 < this.items.get(position).options2.size(); ++j2) {
                    adapter3.add(this.items.get(position).options2.get(j2).name);
                    if (filter.equals(this.items.get(position).options2.get(j2).id)) {
                        n2 = j2;
                    }
                }
                adapter3.setDropDownViewResource(R.layout.spinner_item);
                ((AnketViewHolder) holder).listSpinner2.setAdapter(adapter3);
                ((AnketViewHolder) holder).listSpinner2.setSelection(n2);
                int n4 = 0;
                // selectedOptions is rebuilt to mirror listSpinner's entries one for one, so
                // SpinnerSelectListener can turn a spinner index into an option id. n4 counts
                // within the filtered list: with children A and C under p1, B under p2, and value
                // equal to C's id, the spinner shows A, C and n4 is 1.
                this.items.get(position).selectedOptions.clear();
                for (int n5 = 0; n5 < this.items.get(position).options.size(); ++n5) {
                    if (filter.equals(this.items.get(position).options.get(n5).parentId)) {
                        adapter2.add(this.items.get(position).options.get(n5).name);
                        OrderAddress addr = new OrderAddress();
                        addr.name = this.items.get(position).options.get(n5).name;
                        addr.id = this.items.get(position).options.get(n5).id;
                        addr.parentId = this.items.get(position).options.get(n5).parentId;
                        this.items.get(position).selectedOptions.add(addr);
                        if (this.items.get(position).value.equals(this.items.get(position).options.get(n5).id)) {
                            n4 = adapter2.getCount() - 1;
                        }
                    }
                }
                adapter2.setDropDownViewResource(R.layout.spinner_item);
                ((AnketViewHolder) holder).listSpinner.setAdapter(adapter2);
                ((AnketViewHolder) holder).listSpinner.setSelection(n4);
                // The second caption is chosen as for the image row, but here required rows
                // (optional == 0) get the " *" marker.
                cur_identifier = this.form.getResources().getIdentifier(this.items.get(position).caption2Key, "string", this.form.activity.getPackageName());
                this.items.get(position).holder = holder;
                if (this.items.get(position).caption2.equals("") && cur_identifier != 0) {
                    cur_identifier = this.form.getResources().getIdentifier(this.items.get(position).caption2Key, "string", this.form.activity.getPackageName());
                    if (this.items.get(position).optional == 0) {
                        ((AnketViewHolder) holder).caption2.setText(cur_identifier);
                        ((AnketViewHolder) holder).caption2.setText(((AnketViewHolder) holder).caption2.getText().toString() + " *");
                    } else {
                        ((AnketViewHolder) holder).caption2.setText(cur_identifier);
                    }
                } else {
                    ((AnketViewHolder) holder).caption2.setText((this.items.get(position).optional == 0) ? (this.items.get(position).caption2 + " *") : this.items.get(position).caption2);
                }
                ((AnketViewHolder) holder).caption2.setText(((AnketViewHolder) holder).caption2.getText().toString());
                ((AnketViewHolder) holder).listSpinner.setOnItemSelectedListener(((AnketViewHolder) holder).listListener);
                ((AnketViewHolder) holder).listSpinner2.setOnItemSelectedListener(((AnketViewHolder) holder).list2Listener);
            }
        } catch (Exception ex ) {
            Log.e("iTaxi_Anket", "Ошибка :" + ex.getMessage());
        }

    }

    /**
     * One holder type serves every row layout. bindViews looks up all possible child views, so
     * views missing from the inflated layout stay null. Each constructor wires its listeners only
     * when its key view exists, and listener fields for other row kinds stay null.
     */
    public static final class AnketViewHolder extends RecyclerView.ViewHolder {
        public PickImageClickListener photoListener;
        public FooterClickListener footerListener;
        public DependentSpinnerListener list2Listener;
        public CameraClickListener cameraListener;
        public DateChangeListener dateListener;
        public SpinnerSelectListener listListener;
        public AnketTextWatcher textListener;

        public TextView caption = null;
        public TextView caption2 = null;
        public MaskedEditText input = null;
        public Spinner listSpinner = null;
        public Spinner listSpinner2 = null;
        public DatePicker datePicker = null;
        public ImageView photoView = null;
        public ImageButton photoButton = null;
        public ImageButton addFileButton = null;
        public Button sendButton = null;

        public AnketViewHolder(View itemView) {
            super(itemView);
            this.bindViews(itemView);
        }

        /**
         * Footer rows: the send button triggers FooterClickListener.
         */
        public AnketViewHolder(View itemView, AnketAdapter.FooterClickListener footerListener) {
            super(itemView);
            this.bindViews(itemView);
            if (this.sendButton != null) {
                this.footerListener = footerListener;
                this.sendButton.setOnClickListener(footerListener);
            }
        }

        /**
         * Image rows: the gallery button uses PickImageClickListener, while both the camera button
         * and the photo itself start the camera. Only photoView is checked, so the image layout
         * must also contain both buttons.
         */
        public AnketViewHolder(View itemView, AnketAdapter.PickImageClickListener photoListener, AnketAdapter.CameraClickListener cameraListener) {
            super(itemView);
            this.bindViews(itemView);
            if (this.photoView != null) {
                this.photoListener = photoListener;
                this.cameraListener = cameraListener;
                this.addFileButton.setOnClickListener((View.OnClickListener) photoListener);
                this.photoButton.setOnClickListener((View.OnClickListener) cameraListener);
                this.photoView.setOnClickListener((View.OnClickListener) cameraListener);
            }
        }

        /**
         * Text rows: besides the watcher, an EditTextFocusListener is added, which rewrites the
         * field's text on each focus change.
         */
        public AnketViewHolder(View itemView, AnketAdapter.AnketTextWatcher textListener) {
            super(itemView);
            this.bindViews(itemView);
            if (this.input != null) {
                this.textListener = textListener;
                this.input.addTextChangedListener(textListener);
                this.input.setOnFocusChangeListener(new  EditTextFocusListener());
            }
        }

        /**
         * Date rows: the listener is only kept here; onBindViewHolder hands it to DatePicker.init
         * together with the initial date.
         */
        public AnketViewHolder(View itemView, AnketAdapter.DateChangeListener dateListener) {
            super(itemView);
            this.bindViews(itemView);
            if (this.datePicker != null) {
                this.dateListener = dateListener;
            }
        }

        public AnketViewHolder(View itemView, AnketAdapter.SpinnerSelectListener selectListener) {
            super(itemView);
            this.bindViews(itemView);
            if (this.listSpinner != null) {
                this.listListener = selectListener;
                this.listSpinner.setOnItemSelectedListener((AdapterView.OnItemSelectedListener) selectListener);
            }
        }

        /**
         * list2 rows: listSpinner picks the child entry and listSpinner2 picks the parent.
         * onBindViewHolder detaches and reattaches both listeners while it rebuilds their
         * adapters.
         */
        public AnketViewHolder(View itemView, AnketAdapter.SpinnerSelectListener selectListener, AnketAdapter.DependentSpinnerListener list2Listener) {
            super(itemView);
            this.bindViews(itemView);
            if (this.listSpinner != null) {
                this.listListener = selectListener;
                this.listSpinner.setOnItemSelectedListener((AdapterView.OnItemSelectedListener) selectListener);
            }
            if (this.listSpinner2 != null) {
                this.list2Listener = list2Listener;
                this.listSpinner2.setOnItemSelectedListener((AdapterView.OnItemSelectedListener) list2Listener);
            }
        }

        /**
         * findViewById gives null for ids absent from the inflated layout, and the constructors
         * rely on that to tell row kinds apart.
         */
        public final void bindViews(View itemView) {
            this.caption = itemView.findViewById(R.id.text_caption);
            this.caption2 = itemView.findViewById(R.id.text_caption2);
            this.input = itemView.findViewById(R.id.text_val);
            this.listSpinner = itemView.findViewById(R.id.anket_list);
            this.listSpinner2 = itemView.findViewById(R.id.anket_list2);
            this.datePicker = itemView.findViewById(R.id.anket_datetime);
            this.photoView = itemView.findViewById(R.id.anket_foto);
            this.photoButton = itemView.findViewById(R.id.photo_button);
            this.addFileButton = itemView.findViewById(R.id.add_file_button);
            this.sendButton = itemView.findViewById(R.id.send_anket);
        }
    }

    /**
     * Copies typed text into the value of the item at position. position is reset on every bind,
     * so one watcher follows its holder as the holder is recycled across rows.
     */
    public final class AnketTextWatcher implements TextWatcher {
        public int position;

        @Override
        public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        }

        @Override
        public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            // Only edits made while the bound field has focus are stored. Text set by
            // onBindViewHolder on an unfocused field also fires this method but is ignored, so
            // rebinding a recycled holder cannot copy one row's text into another row's value.
            if (AnketAdapter.this.items.get(this.position).holder != null && ((AnketViewHolder) AnketAdapter.this.items.get(this.position).holder).input.isFocused()) {
                Log.e("iTaxi_Anket", "=>" + s.toString() + " pos:" + String.valueOf(this.position));
                AnketAdapter.this.items.get(this.position).value = s.toString();
            }
        }

        @Override
        public final void afterTextChanged(final Editable s) {
        }

        public final void setPosition(int position) {
            this.position = position;
        }
    }

    /**
     * Reacts to a parent choice in listSpinner2 by rebuilding listSpinner with the children of
     * that parent, with pos indexing options2. It does not write value itself; only
     * SpinnerSelectListener on the child spinner does.
     */
    public final class DependentSpinnerListener  implements AdapterView.OnItemSelectedListener {
        public int position;

        @Override
        public final void onItemSelected(final AdapterView<?> parent, final View view, final int pos, final long id) {
            // Rows without parent entries keep their child spinner unchanged.
            if (AnketAdapter.this.items.get(this.position).options2 == null) {
                return;
            }
            if (AnketAdapter.this.items.get(this.position).options2.size() == 0) {
                return;
            }
            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(AnketAdapter.this.form.activity, R.layout.spinner_item);
            final String filter = AnketAdapter.this.items.get(this.position).options2.get(pos).id;
            // selectedOptions is refilled in the same order as the new adapter, keeping index i of
            // listSpinner tied to selectedOptions[i]. The current value stays selected when it is
            // among the children; otherwise k stays 0 and the first child is selected.
            AnketAdapter.this.items.get(this.position).selectedOptions.clear();
            int k = 0;
            for (int j = 0; j < AnketAdapter.this.items.get(this.position).options.size(); ++j) {
                if (filter.equals(AnketAdapter.this.items.get(this.position).options.get(j).parentId)) {
                    adapter.add(AnketAdapter.this.items.get(this.position).options.get(j).name);
                    if (AnketAdapter.this.items.get(this.position).value.equals(AnketAdapter.this.items.get(this.position).options.get(j).id)) {
                        k = adapter.getCount() - 1;
                    }
                    OrderAddress addr = new OrderAddress();
                    addr.name = AnketAdapter.this.items.get(this.position).options.get(j).name;
                    addr.id = AnketAdapter.this.items.get(this.position).options.get(j).id;
                    addr.parentId = AnketAdapter.this.items.get(this.position).options.get(j).parentId;
                    AnketAdapter.this.items.get(this.position).selectedOptions.add(addr);
                }
            }
            // The child spinner is reached through the holder last stored on the item by
            // onBindViewHolder.
            adapter.setDropDownViewResource(R.layout.spinner_item);
            ((AnketViewHolder) AnketAdapter.this.items.get(this.position).holder).listSpinner.setAdapter(adapter);
            ((AnketViewHolder) AnketAdapter.this.items.get(this.position).holder).listSpinner.setSelection(k);
        }

        @Override
        public final void onNothingSelected(final AdapterView<?> parent) {
        }

        public final void setPosition(int position) {
            this.position = position;
        }
    }

    /**
     * Starts the camera for the image row at position. The result comes back to the form under
     * request code 4, and form.selectedPos tells it which row the photo belongs to.
     */
    public final class CameraClickListener  implements View.OnClickListener {

        public int position;

        @Override
        public final void onClick(final View view) {
            AnketAdapter.this.form.selectedPos = this.position;
            try {
                // checkSelfPermission returns 0 when access is granted. If storage or camera
                // access is missing, both are requested with request code 1; the code below runs
                // right away without waiting for the answer.
                if (ContextCompat.checkSelfPermission(AnketAdapter.this.form.activity, "android.permission.WRITE_EXTERNAL_STORAGE") != 0 || ContextCompat.checkSelfPermission(AnketAdapter.this.form.activity, "android.permission.CAMERA") != 0) {
                    ActivityCompat.requestPermissions(AnketAdapter.this.form.activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"}, 1);
                }
            } catch (Exception e) {
                Log.e("iTaxi_Anket", "PhotoCamera Permission " + e.getMessage());
            }
            // localPath is first set to a file URI for a JPEG under the public DCIM folder, named
            // by a 14-digit timestamp. It is then replaced by form.photoPath, read after
            // form.createImageFile() runs. Both writes go to form.app.items at this position.
            try {
                final Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                final File image = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis())) + ".jpg");
                final Uri photoURI;
                photoURI = Uri.fromFile(image);
                AnketAdapter.this.form.app.items.get(this.position).localPath = photoURI.toString();
                File file = AnketAdapter.this.form.createImageFile();
                // The authority must match a FileProvider the app declares, or getUriForFile
                // throws and the catch below logs it. The camera app writes the picture to this
                // content URI, passed as the "output" extra.
                Uri uri = FileProvider.getUriForFile(AnketAdapter.this.form.activity, "solrato.iTaxi.taxi068.provider", file);
                AnketAdapter.this.form.app.items.get(this.position).localPath = AnketAdapter.this.form.photoPath;
                intent.putExtra("output",uri);
                AnketAdapter.this.form.startActivityForResult(intent, 4);
            } catch (Exception e2) {
                Log.e("iTaxi_Anket", "PhotoCamera Rez: " + e2.getMessage());
            }
        }

        public final void setPosition(int position) {
            this.position = position;
        }
    }

    /**
     * Opens the system image picker for the row at position with request code 3. The row is
     * recorded both in form.selectedPos and as a "position" extra on the intent.
     */
    public final class PickImageClickListener implements View.OnClickListener {
        public int position;

        @Override
        public final void onClick(final View view) {
            AnketAdapter.this.form.selectedPos = this.position;
            Intent intent = new Intent("android.intent.action.PICK");
            intent.setType("image/*");
            intent.putExtra("position", this.position);
            AnketAdapter.this.form.startActivityForResult(intent, 3);
        }

        public final void setPosition(int position) {
            this.position = position;
        }
    }

    /**
     * Writes the picked date into value as dd.MM.yyyy followed by T00:00:00, the form
     * onBindViewHolder parses. Day and month are padded to two digits and monthOfYear is 0-based,
     * so dayOfMonth 5 with monthOfYear 2 starts the value with "05.03.".
     */
    public final class DateChangeListener  implements DatePicker.OnDateChangedListener{
        public int position;

        @Override
        public final void onDateChanged(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
            final AnketAdapter adapter = AnketAdapter.this;
            if (dayOfMonth <= 9) {
                adapter.items.get(this.position).value = "0" + dayOfMonth + ".";
            }
            else {
                adapter.items.get(this.position).value = dayOfMonth + ".";
            }
            if (monthOfYear + 1 <= 9) {
                adapter.items.get(this.position).value = adapter.items.get(this.position).value + "0" + (monthOfYear + 1) + ".";
            }
            else {
                adapter.items.get(this.position).value = adapter.items.get(this.position).value + (monthOfYear + 1) + ".";
            }
            adapter.items.get(this.position).value = adapter.items.get(this.position).value + year;
            adapter.items.get(this.position).value = adapter.items.get(this.position).value + "T00:00:00";
        }

        public final void setPosition(int position) {
            this.position = position;
        }
    }

    /**
     * Turns a spinner index into the id stored as the row's value. When selectedOptions is
     * non-empty, as after a list2 row is built, pos indexes that filtered list; otherwise it
     * indexes options directly. An index beyond the list leaves value unchanged, and any exception
     * is only logged.
     */
    public final class SpinnerSelectListener  implements AdapterView.OnItemSelectedListener {
        public int position;

        @Override
        public final void onItemSelected(final AdapterView<?> parent, final View view, final int pos, final long id) {
            String text_id = "";
            try {
                if (AnketAdapter.this.items.get(this.position).selectedOptions.size() > 0) {
                    if (pos >= AnketAdapter.this.items.get(this.position).selectedOptions.size()) {
                        return;
                    }
                    text_id = (String) parent.getAdapter().getItem(pos);
                    AnketAdapter.this.items.get(this.position).value = AnketAdapter.this.items.get(this.position).selectedOptions.get(pos).id;
                } else {
                    if (AnketAdapter.this.items.get(this.position).options.size() <= pos) {
                        return;
                    }
                    AnketAdapter.this.items.get(this.position).value = AnketAdapter.this.items.get(this.position).options.get(pos).id;
                }

            } catch (Exception ex) {
                Log.e("iTaxi_Anket", "ItemSelected:" + ex.getMessage());
            }
        }

        @Override
        public final void onNothingSelected(final AdapterView<?> adapterView) {
        }

        public final void setPosition(int position) {
            this.position = position;
        }

    }


    /**
     * Submission of the whole questionnaire is left to the form.
     */
    public final class FooterClickListener  implements View.OnClickListener {
        @Override
        public final void onClick(final View view) {
            AnketAdapter.this.form.submitAnket();
        }
    }

    /**
     * Downloads one image off the main thread and caches it on the item at position, which is
     * fixed when the task is created.
     */
    public final class ImageLoadTask extends AsyncTask {
        public int position;

        public ImageLoadTask(int position) {
            this.position = position;
        }

        @Override
        public final Object doInBackground(Object[] params) {
            final String string = ((String[]) params)[0];
            Bitmap bitmap = null;
            try {
                String Url = string;
                // Spaces are percent-encoded so the URL can be opened; all other characters are
                // passed unchanged.
                Url = Url.replace(" ", "%20");
                Log.d("iTaxi_Anket", "StartLoad: " + Url);
                InputStream in = new URL(Url).openStream();
                try {
                    // decodeStream returns null for data it cannot decode. The stream is closed
                    // either way, and any exception leaves null as the task's result.
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
                Log.d("iTaxi_Anket", ((bitmap == null) ? "FinishLoad ERROR " : ("FinishLoad: " + Url)));
            } catch (Exception e) {
                Log.e("iTaxi_Anket", e.getMessage());
            }
            return bitmap;
        }


        /**
         * Runs on the main thread. loadState becomes 2 even when the bitmap is null, so later
         * binds in this adapter do not start the download again. notifyDataSetChanged rebinds
         * every row, which shows the cached bitmap.
         */
        @Override
        public final void onPostExecute(final Object o) {
            final Bitmap bitmap = (Bitmap) o;
            try {
                AnketAdapter.this.items.get(this.position).bitmap = bitmap;
                AnketAdapter.this.items.get(this.position).loadState = 2;
                AnketAdapter.this.notifyDataSetChanged();
            } catch (Exception e) {
                Log.e("iTaxi_Anket", e.getMessage());
            }
        }
    }



}
