/*
 * Builds chat rows for a RecyclerView from a list of StatusRecord objects. getItemViewType picks
 * the type from each record's enabled flag. onCreateViewHolder inflates the left or right layout
 * for that type, and onBindViewHolder fills the same three text views in either one.
 */
package app.orders;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import solrato.iTaxi.taxi068.R;

public final class ChatAdapter extends RecyclerView.Adapter{

    /**
     * Keeps the message, user name and time views so binding does not search the layout again.
     * Both layouts need all three ids, or setText on a null field throws.
     */
    public static final class ChatViewHolder extends RecyclerView.ViewHolder
    {
        public TextView messageText = null;
        public TextView userName = null;
        public TextView timeText = null;

        public ChatViewHolder(View v)
        {
            super(v);
            messageText = (TextView) v.findViewById(R.id.singleMessage);
            userName = (TextView) v.findViewById(R.id.UserName);
            timeText = (TextView) v.findViewById(R.id.time_msg);
        }
    }

    /**
     * Holds the caller's list itself rather than a copy. Every element must be a StatusRecord.
     */
    public List messages;

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder holder = null;
        // Type 1 gets the left layout and type 2 the right; getItemViewType returns only these two
        // values.
        if (viewType == 1)
        {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_left, parent, false);
            holder = new ChatViewHolder(v);
        }
        if (viewType == 2)
        {
            View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_right, parent, false);
            holder = new ChatViewHolder(v1);
        }
        return holder;
    }

    public ChatAdapter(Activity activity, ArrayList messageList)
    {
        messages = messageList;
        LayoutInflater.from(activity);
    }

    @Override
    public final int getItemCount() {
        return messages.size();
    }

    @Override
    public final int getItemViewType(int position)
    {
        // An enabled record maps to 1 (left layout); any other record maps to 2 (right layout).
        if(((StatusRecord)messages.get(position)).enabled)
        {
            return 1;
        } else
        {
            return 2;
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        StatusRecord chatMessage = (StatusRecord)messages.get(position);
        ChatViewHolder vh1 = (ChatViewHolder)holder;
        // Text and token are parsed as HTML so their markup is rendered, while the label is shown
        // as plain text.
        vh1.messageText.setText(Html.fromHtml(chatMessage.text));

        vh1.userName.setText(Html.fromHtml(chatMessage.token));

        vh1.timeText.setText(chatMessage.label);
    }

}
