/*
 * Drives a RecyclerView that shows two kinds of history rows from one list: orders (type 1) and
 * balance changes (type 2). Each item's type field chooses the layout and the binding.
 * onCreateViewHolder inflates the matching layout and, for order rows, gives the holder its own
 * feedback and check listeners. onBindViewHolder fills the row and records the current adapter
 * position in those listeners. On a button press the listener reads the item at that position and
 * calls into the hosting MainActivity, so the adapter must be built with a MainActivity.
 */
package app.orders;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import solrato.iTaxi.driver.MainActivity;
import solrato.iTaxi.taxi068.R;

public final class OrderHistoryAdapter extends RecyclerView.Adapter {
    /**
     * Every element is cast to ArchiveOrder when read, so the list must hold only ArchiveOrder
     * objects.
     */
    public ArrayList<Object> items = null;
    /**
     * The button listeners cast this to MainActivity.
     */
    public Context context = null;

    @Override
    public final int getItemCount() {
        // Reads the caller's list directly, so the adapter must be notified after that list
        // changes.
        return this.items.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // Only types 1 and 2 have layouts and bindings; any other type gets no holder from
        // onCreateViewHolder.
        return ((ArchiveOrder) this.items.get(position)).type;
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ArchiveOrder archiveOrder = (ArchiveOrder) this.items.get(position);
        // Order row: copies the order's fields into the text views and paints the archive
        // background.
        if (getItemViewType(position) == 1) {
            ((OrderViewHolder) holder).timeText.setText(archiveOrder.tp);
            ((OrderViewHolder) holder).streetText.setText(archiveOrder.start);
            ((OrderViewHolder) holder).endText.setText(archiveOrder.stop);
            ((OrderViewHolder) holder).paymentText.setText(archiveOrder.typePay);
            ((OrderViewHolder) holder).moneyText.setText(archiveOrder.money);
            ((OrderViewHolder) holder).numberText.setText(archiveOrder.numZakaz);
            ((OrderViewHolder) holder).typeText.setText(archiveOrder.teo);
            ((OrderViewHolder) holder).statusText.setText(archiveOrder.os);
            ((OrderViewHolder) holder).passengerNameText.setText(archiveOrder.pname);
            ((OrderViewHolder) holder).carModelText.setText(archiveOrder.tmodel);
            ((OrderViewHolder) holder).carBrandText.setText(archiveOrder.tmarka);
            ((OrderViewHolder) holder).backgroundLayout.setBackgroundColor(this.context.getResources().getColor(R.color.bkg_archive_order));
            ((OrderViewHolder) holder).groupNumberText.setText(archiveOrder.gnum);
            ((OrderViewHolder) holder).passengerFioText.setText(archiveOrder.pfio);
            // A tap opens the order's detail screen.
            ((OrderViewHolder) holder).backgroundLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click opens the detail screen with the order's fields as string extras;
                    // route is always sent empty.
                    android.content.Intent detail = new android.content.Intent(context, solrato.iTaxi.driver.FormDetailOrderInfo.class);
                    detail.putExtra("tp", archiveOrder.tp).putExtra("teo", archiveOrder.teo).putExtra("numzakaz", archiveOrder.numZakaz)
                            .putExtra("money", archiveOrder.money).putExtra("typepay", archiveOrder.typePay)
                            .putExtra("start", archiveOrder.start).putExtra("stop", archiveOrder.stop)
                            .putExtra("pname", archiveOrder.pname).putExtra("tmodel", archiveOrder.tmodel)
                            .putExtra("tmarka", archiveOrder.tmarka).putExtra("route", "");
                    context.startActivity(detail);
                }
            });
            ((OrderViewHolder) holder).feedbackListener.position = holder.getAdapterPosition();
            ((OrderViewHolder) holder).checkListener.position = holder.getAdapterPosition();
            // INVISIBLE rather than GONE keeps the button's space, so rows line up whether or not
            // the button shows; only a flag of exactly 1 shows it.
            if (archiveOrder.isDriverFeedback == 1) {
                ((OrderViewHolder) holder).feedbackButton.setVisibility(View.VISIBLE);
            } else {
                ((OrderViewHolder) holder).feedbackButton.setVisibility(View.INVISIBLE);
            }

            if (archiveOrder.isShowCheck == 1) {
                ((OrderViewHolder) holder).checkButton.setVisibility(View.VISIBLE);
            } else {
                ((OrderViewHolder) holder).checkButton.setVisibility(View.INVISIBLE);
            }
        }

        // Balance row: a to value of 1 marks a deduction, which selects the down color, the down
        // label and a minus sign. Any other value is shown as a credit with a plus sign. Example:
        // cm "150" with to 1 shows "-150", otherwise "+150".
        if (getItemViewType(position) == 2) {
            ((OrderViewHolder) holder).timeText.setText(archiveOrder.tp);
            if (archiveOrder.to == 1) {
                ((OrderViewHolder) holder).backgroundLayout.setBackgroundColor(this.context.getResources().getColor(R.color.bkg_finance_down));
            } else {
                ((OrderViewHolder) holder).backgroundLayout.setBackgroundColor(this.context.getResources().getColor(R.color.bkg_finance_up));
            }
            TextView amountView = (((OrderViewHolder) holder).amountChangeText);
            if (archiveOrder.to == 1) {
                amountView.setText(new StringBuilder("-").append(archiveOrder.cm).toString());

                ((OrderViewHolder) holder).operationTypeText.setText(this.context.getResources().getString(R.string.finance_down));
            } else {
                ((OrderViewHolder) holder).operationTypeText.setText(this.context.getResources().getString(R.string.finance_up));

                amountView.setText(new StringBuilder("+").append(archiveOrder.cm).toString());
            }
            ((OrderViewHolder) holder).abText.setText(archiveOrder.ab);
            ((OrderViewHolder) holder).commentText.setText(archiveOrder.comment);
            ((OrderViewHolder) holder).osiText.setText(archiveOrder.osi);
        }

    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        OrderViewHolder orderViewHolder = null;

        // Order rows get fresh listener objects per holder, since each listener stores the
        // position of the row its holder currently shows.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history_order_n1, parent, false);
            orderViewHolder = new OrderViewHolder(view, new FeedbackClickListener(), new CheckOrderClickListener());

        }


        // Balance rows have no buttons, so they use the constructor that wires no listeners. For
        // any view type other than 1 or 2, null is returned.
        if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_finance_info_n1, parent, false);
            orderViewHolder = new OrderViewHolder(view);
        }
        return orderViewHolder;
    }

    /**
     * Keeps a reference to the caller's list rather than a copy, so later changes to it show once
     * the adapter is notified.
     */
    public OrderHistoryAdapter(Activity activity, ArrayList list) {
        super();
        this.items = list;
        this.context = activity;
        LayoutInflater.from(activity);
    }

    /**
     * Holds view lookups for both row layouts. bindViews searches every id, and an id missing from
     * the inflated layout leaves its field null, so only the fields for the row's own type are
     * usable.
     */
    public static final class OrderViewHolder extends RecyclerView.ViewHolder {
        public TextView amountChangeText;
        public TextView abText;
        public TextView commentText;
        public TextView osiText;
        public TextView operationTypeText;

        public TextView carBrandText;
        public TextView carModelText;
        public TextView passengerNameText;
        public TextView paymentText;
        public TextView moneyText;
        public TextView statusText;
        public TextView endText;
        public TextView streetText;
        public TextView typeText;
        public TextView numberText;
        public TextView timeText = null;
        public TextView groupNumberText;
        public TextView passengerFioText;
        public FeedbackClickListener feedbackListener;
        public CheckOrderClickListener checkListener;

        public LinearLayout backgroundLayout = null;

        public ImageButton feedbackButton;
        public ImageButton checkButton;

        /**
         * Used for balance rows: binds views but attaches no click listeners, leaving both
         * listener fields null.
         */
        public OrderViewHolder(View row) {
            super(row);
            this.timeText = null;
            this.numberText = null;
            this.typeText = null;
            this.streetText = null;
            this.endText = null;
            this.statusText = null;
            this.moneyText = null;
            this.paymentText = null;
            this.passengerNameText = null;
            this.carModelText = null;
            this.carBrandText = null;
            this.groupNumberText = null;
            this.passengerFioText = null;
            this.backgroundLayout = null;
            this.amountChangeText = null;
            this.abText = null;
            this.commentText = null;
            this.osiText = null;
            this.operationTypeText = null;

            this.checkButton = null;

            ((OrderViewHolder) this).bindViews(row);
        }

        /**
         * Used for order rows: after binding, each listener is stored and attached only if its
         * button exists in the layout.
         */
        public OrderViewHolder(View row, FeedbackClickListener listenerFeedback, CheckOrderClickListener checkListener) {
            super(row);
            this.timeText = null;
            this.numberText = null;
            this.typeText = null;
            this.streetText = null;
            this.endText = null;
            this.statusText = null;
            this.moneyText = null;
            this.paymentText = null;
            this.passengerNameText = null;
            this.carModelText = null;
            this.carBrandText = null;
            this.groupNumberText = null;
            this.passengerFioText = null;
            this.backgroundLayout = null;
            this.amountChangeText = null;
            this.abText = null;
            this.commentText = null;
            this.osiText = null;
            this.operationTypeText = null;
            this.checkButton = null;

            ((OrderViewHolder) this).bindViews(row);
            if (this.feedbackButton != null) {
                this.feedbackListener = listenerFeedback;
                this.feedbackButton.setOnClickListener(listenerFeedback);
            }

            if (this.checkButton != null) {
                this.checkListener = checkListener;
                this.checkButton.setOnClickListener(this.checkListener);
            }
        }

        /**
         * Looks up every view id from both row layouts; findViewById returns null for ids the
         * given row does not contain.
         */
        public final void bindViews(View row) {
            ((OrderViewHolder) this).timeText = row.findViewById(R.id.time_order);
            ((OrderViewHolder) this).numberText = row.findViewById(R.id.numorder);
            ((OrderViewHolder) this).typeText = row.findViewById(R.id.type_ext_order);
            ((OrderViewHolder) this).streetText = row.findViewById(R.id.text_street_info);
            ((OrderViewHolder) this).endText = row.findViewById(R.id.end_order);
            ((OrderViewHolder) this).statusText = row.findViewById(R.id.status_order);
            ((OrderViewHolder) this).moneyText = row.findViewById(R.id.money);
            this.moneyText = row.findViewById(R.id.money);
            ((OrderViewHolder) this).paymentText = row.findViewById(R.id.typepay);
            ((OrderViewHolder) this).passengerNameText = row.findViewById(R.id.pname);
            ((OrderViewHolder) this).carModelText = row.findViewById(R.id.tmodel);
            ((OrderViewHolder) this).carBrandText = row.findViewById(R.id.tmarka);
            ((OrderViewHolder) this).backgroundLayout = row.findViewById(R.id.item_bkg_unit);
            ((OrderViewHolder) this).amountChangeText = row.findViewById(R.id.cm);
            ((OrderViewHolder) this).abText = row.findViewById(R.id.ab);
            ((OrderViewHolder) this).commentText = row.findViewById(R.id.text_comment);
            ((OrderViewHolder) this).osiText = row.findViewById(R.id.osi);
            ((OrderViewHolder) this).operationTypeText = row.findViewById(R.id.type_operation);
            ((OrderViewHolder) this).groupNumberText = row.findViewById(R.id.gnum);
            ((OrderViewHolder) this).passengerFioText = row.findViewById(R.id.pfio);
            ((OrderViewHolder) this).feedbackButton = row.findViewById(R.id.FeedBackButton);
            ((OrderViewHolder) this).checkButton = row.findViewById(R.id.CheckButton);
        }
    }

    /**
     * Handles the feedback button of one holder; position is set by onBindViewHolder before any
     * click can reach it.
     */
    public final class FeedbackClickListener implements View.OnClickListener {
        public int position = 0;

        FeedbackClickListener() {
            super();
            this.position = 0;
        }

        @Override
        public final void onClick(View view) {
            // Passes the order's uuid and number to MainActivity.showDialog with id 42.
            ArchiveOrder archiveOrder = (ArchiveOrder) OrderHistoryAdapter.this.items.get(this.position);
            Bundle bundle = new Bundle();
            bundle.putString("order_uuid", archiveOrder.orderUuid);
            bundle.putString("numzakaz", archiveOrder.numZakaz);
            ((MainActivity) OrderHistoryAdapter.this.context).showDialog(42, bundle);
        }
    }

    /**
     * Handles the check button of one holder, using the position last written by onBindViewHolder.
     */
    public final class CheckOrderClickListener implements View.OnClickListener {
        public int position = 0;

        CheckOrderClickListener() {
            super();
            this.position = 0;
        }

        @Override
        public final void onClick(View view) {
            // Builds a check_order request for the order's uuid in the wire format named by
            // AppUtils.format. It sends the request through MainActivity.sendXmlPacket with a
            // deadline from TimeUtil.deadlineAfter(15). For any format other than xml or json, the
            // packet stays empty.
            ArchiveOrder archiveOrder = (ArchiveOrder) OrderHistoryAdapter.this.items.get(this.position);
            String checkPacket = "";
            // Example for uuid "abc": xml gives <mdv ver="1" command="check_order" order_id="abc"
            // />, and json gives { "cmd":"check_order", "order_id":"abc" }.
            if (AppUtils.format.equals("xml")) {
                checkPacket = new StringBuilder("<mdv ver=\"1\" command=\"check_order\" order_id=\"")
                        .append(archiveOrder.orderUuid).append("\" />").toString();
            }
            if(AppUtils.format.equals("json")) {
                checkPacket = new StringBuilder("{ \"cmd\":\"check_order\", ").append("\"order_id\":\"").append(archiveOrder.orderUuid).append("\" ").toString() + "}";
            }
            ((MainActivity) OrderHistoryAdapter.this.context).sendXmlPacket(checkPacket, Boolean.valueOf(true), Boolean.valueOf(true), TimeUtil.deadlineAfter(15), Boolean.valueOf(false));

        }
    }
}
