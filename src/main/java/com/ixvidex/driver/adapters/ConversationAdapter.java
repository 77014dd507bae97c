/*
 * Shows the signed-in user's chat conversations from a Firestore query, one row per conversation
 * snapshot. FirestoreAdapter supplies the snapshots through getItem, and each bind turns the
 * snapshot into a ConversationModel. Per-member data is read from top-level snapshot fields keyed
 * by member uid: the other member's field gives the name and the user's own field gives the unread
 * count. A row shows the name with the ride id, the last message, an unread badge, a
 * weekday-and-time stamp and an icon for audio messages. A click hands the snapshot and the
 * resolved name to the listener.
 */
package com.ixvidex.driver.adapters;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Query;
import com.ixvidex.driver.R;
import com.ixvidex.driver.models.ConversationDataModel;
import com.ixvidex.driver.models.ConversationModel;

import java.util.Map;

public class ConversationAdapter extends FirestoreAdapter<ConversationAdapter.ViewHolder> {

    public interface OnConversationSelectedListener {

        void onConversationSelected(DocumentSnapshot conversation, String displayName);

    }

    /**
     * May be null; the click handler checks for it before calling.
     */
    private OnConversationSelectedListener mListener;

    private Context mContext;

    private FirebaseUser mUser;

    protected ConversationAdapter(Query query, OnConversationSelectedListener listener, Context context) {
        super(query);
        this.mListener = listener;
        this.mContext = context;
        // The user is read once here and never refreshed, so rows bind against whoever was signed
        // in when the adapter was built.
        mUser = FirebaseAuth.getInstance().getCurrentUser();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ViewHolder(inflater.inflate(R.layout.item_conversation, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // A row is bound only when a user is signed in and the snapshot has data; otherwise the
        // holder is left as it was.
        if (mUser != null && getItem(position).getData() != null) {
            holder.bindConversation(getItem(position), mListener, mContext, mUser);
        }

    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView displayName;

        private TextView displayMessage;

        private TextView unseenCount;

        private TextView lastMessageTimestamp;

        private ImageView displayType;

        /**
         * Kept on the holder so the click handler reports the name computed by the most recent
         * bind.
         */
        private ConversationDataModel mConversationDataModel;

        ViewHolder(View itemView) {
            super(itemView);
            displayName = itemView.findViewById(R.id.displayName);
            displayMessage = itemView.findViewById(R.id.displayMessage);
            unseenCount = itemView.findViewById(R.id.unseenCount);
            lastMessageTimestamp = itemView.findViewById(R.id.lastMessageTimestamp);
            displayType = itemView.findViewById(R.id.displayType);
        }

        /**
         * Gives weekday and time, abbreviated, in the device locale, with no calendar date.
         */
        private CharSequence converteTimestamp(Context context, long mileseconds) {
            int flags = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_ALL;
            return DateUtils.formatDateTime(context, mileseconds, flags);
        }

        /**
         * Walks the conversation's member uids and acts on each one that differs from id. Example:
         * members {A, B} with id A takes displayName from field "B" and unseenCount from field
         * "A". With several other members, the last one iterated sets the name. If id is the only
         * member, the model is returned with its defaults.
         */
        private ConversationDataModel getMemberData(@NonNull DocumentSnapshot snapshot, ConversationModel conversationModel, String id) {
            ConversationDataModel conversationDataModel = new ConversationDataModel();
            for (Map.Entry<String, Long> entry : conversationModel.getMembers().entrySet()) {
                String idMember = entry.getKey();
                if (!idMember.equals(id)) {
                    Map<String, Object> map = snapshot.getData();
                    if (map != null) {
                        Map<String, String> otherMemberData = (Map) map.get(idMember);
                        Map<String, Long> ownMemberData = (Map) map.get(id);
                        conversationDataModel.setDisplayName(otherMemberData.get("displayName"));
                        // When the key is missing, the model's default count is kept.
                        if (ownMemberData.get("unseenCount") != null) {
                            conversationDataModel.setUnseenCount(ownMemberData.get("unseenCount"));
                        }
                    }
                }
            }
            return conversationDataModel;
        }

        void bindConversation(final DocumentSnapshot snapshot, final OnConversationSelectedListener listener, Context context, FirebaseUser user) {
            ConversationModel conversationModel = snapshot.toObject(ConversationModel.class);
            mConversationDataModel = getMemberData(snapshot, conversationModel, user.getUid());
            //Nombre a mostrar y nº de conversación.
            displayName.setText(String.format("%s #%s", mConversationDataModel.getDisplayName() != null ? mConversationDataModel.getDisplayName() : "Sin nombre para mostrar", conversationModel.getRideId()));
            // The user's own last message gets the "Tú: " prefix so the row shows who wrote it.
            if (user.getUid().equals(conversationModel.getSender()))
                displayMessage.setText(String.format("T\u00fa: %s", conversationModel.getDisplayMessage()));
            else
                displayMessage.setText(conversationModel.getDisplayMessage());
            unseenCount.setText(String.valueOf(mConversationDataModel.getUnseenCount()));
            // INVISIBLE rather than GONE keeps the badge's space, so the row layout doesn't shift
            // when the count drops to zero.
            unseenCount.setVisibility(mConversationDataModel.getUnseenCount() > 0 ? View.VISIBLE : View.INVISIBLE);
            // The last-message time is a Date converted to epoch milliseconds for formatting.
            lastMessageTimestamp.setText(converteTimestamp(context, conversationModel.getLastMessageTimestamp().getTime()));
            // Only "audio" shows an icon. Every other branch sets GONE explicitly because holders
            // are recycled, and an audio row's icon would otherwise stay visible.
            if (conversationModel.getDisplayType() != null && !conversationModel.getDisplayType().isEmpty()) {
                switch (conversationModel.getDisplayType()) {
                    case "text":
                        displayType.setVisibility(View.GONE);
                        break;
                    case "audio":
                        displayType.setImageResource(R.drawable.ic_microphone_white_18dp);
                        displayType.setVisibility(View.VISIBLE);
                        break;
                    default:
                        displayType.setVisibility(View.GONE);
                        break;
                }
            } else
                displayType.setVisibility(View.GONE);

            // A new listener is set on every bind so it captures this row's snapshot and callback.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onConversationSelected(snapshot, mConversationDataModel.getDisplayName());
                    }
                }
            });
        }

    }

}
