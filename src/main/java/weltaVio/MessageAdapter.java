package weltaVio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obdetia.dualiplugr.R;

import java.util.List;

/**
 * The Adapter that is responsible to bind the message list to the RecyclerView
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {

    /**
     * Shared with the caller's list, so remove() changes the caller's list as well.
     */
    private List<Message> messageList;

    /**
     * View type for rows whose sender name is exactly "Me"; they use the green layout.
     */
    public static final int SENDER = 0;
    /**
     * View type for all other rows; they use the purple layout.
     */
    public static final int RECIPIENT = 1;

    /**
     * @param context  The context, not used by the adapter
     * @param messages The messages to show
     */
    public MessageAdapter(Context context, List<Message> messages) {
        this.messageList = messages;
    }

    /**
     * Holds the TextView of a row layout.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        // each data item is just a string in this case
        public TextView mTextView;

        /**
         * The row layout must be a LinearLayout holding a TextView with id text.
         */
        public ViewHolder(LinearLayout v) {
            super(v);
            mTextView = (TextView) v.findViewById(R.id.text);
        }
    }

    /**
     * {@link RecyclerView.Adapter}
     *
     * @param parent   The ViewGroup { RecyclerView }
     * @param viewType What kind of view do you want to use for this row
     * @return The ViewHolder that was created
     */
    @Override
    public MessageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        LinearLayout v = null;
        MessageAdapter.ViewHolder vh = null;

        // Any view type other than RECIPIENT, including SENDER, falls through to the green layout.
        switch (viewType) {
            case RECIPIENT:
                v = (LinearLayout) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.chat_item_purple, parent, false);
                vh = new MessageAdapter.ViewHolder(v);
                return vh;
            default:
                v = (LinearLayout) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.chat_item_green, parent, false);
                vh = new MessageAdapter.ViewHolder(v);
                return vh;
        }

    }

    /*
    This is where the view becomes removed
     */
    public void remove(int position) {
        // Throws IndexOutOfBoundsException if position is outside the list.
        messageList.remove(position);
        // notify the item removed by position
        // to perform recycler view delete animations
        notifyItemRemoved(position);

        // Rebinds every row from position onward so their click listeners pick up their shifted
        // positions.
        notifyItemRangeChanged(position, messageList.size());
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // - get data from your itemsData at this position
        // - replace the contents of the view with that itemsData
        holder.mTextView.setText(messageList.get(position).getMessage());
        // Clicking a row's text removes the message at the row's current position; a row already
        // being removed has none.
        holder.mTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int current = holder.getAdapterPosition();
                if (current != RecyclerView.NO_POSITION) remove(current);
            }
        });
    }

    // Return the size of your itemsData (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return messageList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The match is exact and case-sensitive, and a null sender name throws here.
        if (messageList.get(position).getSenderName().equals("Me")) {
            return SENDER;
        } else {
            return RECIPIENT;
        }
    }
}
