/*
 * Renders a Firestore-backed chat as a RecyclerView list and plays voice notes in place.
 * getItemViewType picks one of eight row layouts from a message's type and whether its sender is
 * the signed-in user, onCreateViewHolder inflates the matching holder, and onBindViewHolder fills
 * it and marks incoming messages as read in Firestore. One MediaPlayer is shared by all audio
 * rows; playingPosition and playingHolder record which row owns it, and a Handler loop refreshes
 * that row's seek bar every 100 ms while it plays. Audio is fetched from Firebase Storage into one
 * local folder and played from there once the file exists.
 */
package com.ixvidex.driver.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.ixvidex.driver.R;
import com.ixvidex.driver.models.MessageModel;
import com.ixvidex.driver.utils.PrefsUtil;

import java.io.File;

/**
 * Implements Handler.Callback so that the uiUpdateHandler built in the constructor delivers its
 * seek-bar ticks to handleMessage on this adapter.
 */
public class MessageAdapter extends FirestoreAdapter<RecyclerView.ViewHolder> implements Handler.Callback{

    /**
     * The what-code of the only message handleMessage acts on; it drives the repeating seek-bar
     * refresh and is cancelled with removeMessages when a row stops playing.
     */
    private final static int MSG_UPDATE_SEEK_BAR = 1845;

    /**
     * View-type codes: rows sent by the current user get negative codes and incoming rows the
     * matching positive code, so each message kind pairs a right and a left layout.
     * getItemViewType returns 0 for anything else, a value none of these constants use.
     */
    private static final int TEXT_TYPE_RIGHT = -1;
    private static final int IMAGE_TYPE_RIGHT = -2;
    private static final int AUDIO_TYPE_RIGHT = -3;
    private static final int LOCATION_TYPE_RIGHT = -4;
    private static final int TEXT_TYPE_LEFT = 1;
    private static final int IMAGE_TYPE_LEFT = 2;
    private static final int AUDIO_TYPE_LEFT = 3;
    private static final int LOCATION_TYPE_LEFT = 4;

    /**
     * Built with this adapter as its callback; every seek-bar tick and every cancellation of ticks
     * goes through it.
     */
    private Handler uiUpdateHandler;
    /**
     * The one player shared by every audio row; null before the first start, after a failed
     * prepare and after releaseMediaPlayer.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Holder currently showing playback controls. It can be null while playingPosition still names
     * a row, for example after that row's view was recycled, and is set again when that row is
     * bound.
     */
    private RecyclerView.ViewHolder playingHolder;
    /**
     * Adapter position of the row that owns mediaPlayer, or -1 when none does; comparing it with
     * getAdapterPosition decides whether a click toggles the current note or switches to another.
     */
    private int playingPosition = -1;

    /**
     * Receives the selected message together with its view and adapter position.
     */
    public interface OnMessageSelectedListener {
        void onMessageSelected(MessageModel message, View view, int position);
    }
    private Context mContext;
    private String mConversationId;
    private OnMessageSelectedListener mListener;
    /**
     * Captured once at construction; every sender comparison uses its uid, so a user must be
     * signed in when the adapter is created.
     */
    private FirebaseUser mUser;

    /**
     * The Handler is created without a Looper argument, so it binds to the looper of the thread
     * running this constructor and handleMessage runs on that thread; the constructor therefore
     * needs a thread with a Looper, normally the main thread.
     */
    protected MessageAdapter(Query query, OnMessageSelectedListener listener, Context context,
                             String conversationId) {
        super(query);
        mListener = listener;
        mContext = context;
        mConversationId = conversationId;
        uiUpdateHandler = new Handler(this);
        mUser = FirebaseAuth.getInstance().getCurrentUser();
    }

    /**
     * Formats epoch milliseconds with DateUtils in the device locale, FORMAT_SHOW_TIME putting the
     * time of day in the result; this is the timestamp text every bind method displays.
     */
    private CharSequence converteTimestamp(long mileseconds){
        int flags = DateUtils.FORMAT_SHOW_TIME| DateUtils.FORMAT_ABBREV_MONTH;
        return DateUtils.formatDateTime(mContext, mileseconds, flags);
    }

    /**
     * Maps an audio name to its file in the fixed voice-note folder under external storage. The
     * canonical-path test keeps the result inside that folder: a plain name such as note.3gp
     * yields folder/note.3gp, while ../x/note.3gp, whose canonical path leaves the folder, falls
     * back to folder/note.3gp built from the last name component. An IOException during
     * canonicalisation also takes the fallback.
     */
    private File getOutputFile(String name) {
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
                "/Sample Rides/Voice Notes");
        File file = new File(dir, name);
        try {
            // The trailing separator stops a sibling folder whose name merely begins with the
            // folder's name, such as one ending in Notes2, from passing the prefix test.
            String dirPath = dir.getCanonicalPath() + File.separator;
            if (file.getCanonicalPath().startsWith(dirPath)) {
                return file;
            }
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
        return new File(dir, new File(name).getName());
    }

    /**
     * Used by both audio bind methods to choose between playing a local copy and starting a
     * download.
     */
    private boolean fileExists(File file) {
        return file.exists();
    }

    /**
     * Creates and starts a new player for the given uri. prepare() runs synchronously on the
     * calling thread. When setDataSource or prepare fails, the error is logged and the player is
     * released unstarted, so no row is left playing.
     */
    private void startMediaPlayer(Uri uri) {
        // The new player overwrites the field; both callers release any previous player before
        // calling.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mediaPlayer.setDataSource(mContext, uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mediaPlayer.prepare();
        } catch (Exception e) {
            // Also reached when setDataSource failed, since prepare then finds no source.
            e.printStackTrace();
            // Clearing playingHolder here makes the caller's following updatePlayingView do
            // nothing, because that method only acts on an audio holder.
            mediaPlayer.release();
            mediaPlayer = null;
            playingPosition = -1;
            playingHolder = null;
            return;
        }
        // When a note ends by itself, releaseMediaPlayer resets the row's controls and clears
        // playingPosition, so the next click on any row starts a fresh player.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                releaseMediaPlayer();
            }
        });
        mediaPlayer.start();
    }

    /**
     * Resets the playing row first, which also cancels pending seek-bar ticks, then stops, resets
     * and releases the player. With no player it only resets the view and playingPosition;
     * playingHolder keeps its value until onClick replaces it on the next start.
     */
    private void releaseMediaPlayer() {
        if (playingHolder != null) {
            updateNonPlayingView(playingHolder);
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playingPosition = -1;
    }

    /**
     * Copies the player's state into playingHolder: the seek bar's maximum becomes the duration in
     * milliseconds and its progress the current position, so a 30000 ms note at 12000 ms shows the
     * thumb at 40%. While playing it schedules the next tick and shows pause; otherwise it cancels
     * ticks and shows play. The left and right branches differ only in the holder class.
     */
    private void updatePlayingView() {
        if (playingHolder instanceof AudioTypeLeftViewHolder) {
            ((AudioTypeLeftViewHolder) playingHolder).seekBar
                    .setMax(mediaPlayer.getDuration());
            ((AudioTypeLeftViewHolder) playingHolder).seekBar
                    .setProgress(mediaPlayer.getCurrentPosition());
            if (mediaPlayer.isPlaying()) {
                // Starts the 100 ms loop that handleMessage then keeps alive by posting itself
                // again.
                uiUpdateHandler.sendEmptyMessageDelayed(MSG_UPDATE_SEEK_BAR, 100);
                ((AudioTypeLeftViewHolder) playingHolder).playButton.setVisibility(View.GONE);
                ((AudioTypeLeftViewHolder) playingHolder).pauseButton.setVisibility(View.VISIBLE);
                ((AudioTypeLeftViewHolder) playingHolder).downloadButton.setVisibility(View.GONE);
                ((AudioTypeLeftViewHolder) playingHolder).progressBar.setVisibility(View.GONE);
            } else {
                // Pausing ends the loop here, because handleMessage never checks whether the
                // player is still playing.
                uiUpdateHandler.removeMessages(MSG_UPDATE_SEEK_BAR);
                ((AudioTypeLeftViewHolder) playingHolder).playButton.setVisibility(View.VISIBLE);
                ((AudioTypeLeftViewHolder) playingHolder).pauseButton.setVisibility(View.GONE);
                ((AudioTypeLeftViewHolder) playingHolder).downloadButton.setVisibility(View.GONE);
                ((AudioTypeLeftViewHolder) playingHolder).progressBar.setVisibility(View.GONE);
            }
        } else if ((playingHolder instanceof AudioTypeRightViewHolder)) {

            ((AudioTypeRightViewHolder) playingHolder).seekBar
                    .setMax(mediaPlayer.getDuration());
            ((AudioTypeRightViewHolder) playingHolder).seekBar
                    .setProgress(mediaPlayer.getCurrentPosition());
            if (mediaPlayer.isPlaying()) {
                uiUpdateHandler.sendEmptyMessageDelayed(MSG_UPDATE_SEEK_BAR, 100);
                ((AudioTypeRightViewHolder) playingHolder).playButton.setVisibility(View.GONE);
                ((AudioTypeRightViewHolder) playingHolder).pauseButton.setVisibility(View.VISIBLE);
                ((AudioTypeRightViewHolder) playingHolder).downloadButton.setVisibility(View.GONE);
                ((AudioTypeRightViewHolder) playingHolder).progressBar.setVisibility(View.GONE);
            } else {
                uiUpdateHandler.removeMessages(MSG_UPDATE_SEEK_BAR);
                ((AudioTypeRightViewHolder) playingHolder).playButton.setVisibility(View.VISIBLE);
                ((AudioTypeRightViewHolder) playingHolder).pauseButton.setVisibility(View.GONE);
                ((AudioTypeRightViewHolder) playingHolder).downloadButton.setVisibility(View.GONE);
                ((AudioTypeRightViewHolder) playingHolder).progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Puts an audio row into its idle state, with the seek bar at 0 and only the play button
     * visible. Ticks are cancelled only for the playing row, since the single tick loop always
     * targets playingHolder. Non-audio holders are left untouched, which lets onBindViewHolder
     * call this for every row.
     */
    private void updateNonPlayingView(RecyclerView.ViewHolder holder) {

        if (holder instanceof AudioTypeLeftViewHolder) {
            if (holder == playingHolder) {
                uiUpdateHandler.removeMessages(MSG_UPDATE_SEEK_BAR);
            }
            ((AudioTypeLeftViewHolder) holder).seekBar.setProgress(0);
            ((AudioTypeLeftViewHolder) holder).playButton.setVisibility(View.VISIBLE);
            ((AudioTypeLeftViewHolder) holder).pauseButton.setVisibility(View.GONE);
            ((AudioTypeLeftViewHolder) holder).downloadButton.setVisibility(View.GONE);
            ((AudioTypeLeftViewHolder) holder).progressBar.setVisibility(View.GONE);
        } else if (holder instanceof AudioTypeRightViewHolder) {
            if (holder == playingHolder) {
                uiUpdateHandler.removeMessages(MSG_UPDATE_SEEK_BAR);
            }
            ((AudioTypeRightViewHolder) holder).seekBar.setProgress(0);
            ((AudioTypeRightViewHolder) holder).playButton.setVisibility(View.VISIBLE);
            ((AudioTypeRightViewHolder) holder).pauseButton.setVisibility(View.GONE);
            ((AudioTypeRightViewHolder) holder).downloadButton.setVisibility(View.GONE);
            ((AudioTypeRightViewHolder) holder).progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Writes status 3 to tenants/{tenant}/conversations/{conversationId}/messages/{messageId},
     * reading the tenant from PrefsUtil. Nothing observes the returned task, and a later bind that
     * still sees a status below 3 sends the same write again.
     */
    private void updateStatusMessageFirestore(String conversationId, String messageId) {
        PrefsUtil prefsUtil = new PrefsUtil(mContext);
        Log.d("MessageAdapter", "updateStatusMessageFirestore()");
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        DocumentReference messageRef = db.collection("tenants")
                .document(prefsUtil.getTenant())
                .collection("conversations")
                .document(conversationId)
                .collection("messages")
                .document(messageId);

        messageRef.update("status", 3);
    }

    /**
     * Decodes the snapshot at position and returns the right code when its sender equals the
     * current uid and the left code otherwise; an audio message from someone else, for example,
     * gives AUDIO_TYPE_LEFT, which is 3. A null model or a type outside the four handled strings
     * gives 0, which onCreateViewHolder sends to its default layout.
     */
    @Override
    public int getItemViewType(int position) {
        MessageModel message = getSnapshot(position).toObject(MessageModel.class);
        if (message != null) {
            switch (message.getType()) {
                case "text":
                    if (message.getSender().equals(mUser.getUid()))
                        return TEXT_TYPE_RIGHT;
                    else
                        return TEXT_TYPE_LEFT;
                case "image":
                    if (message.getSender().equals(mUser.getUid()))
                        return IMAGE_TYPE_RIGHT;
                    else
                        return IMAGE_TYPE_LEFT;
                case "audio":
                    if (message.getSender().equals(mUser.getUid()))
                        return AUDIO_TYPE_RIGHT;
                    else
                        return AUDIO_TYPE_LEFT;
                case "location":
                    if (message.getSender().equals(mUser.getUid()))
                        return LOCATION_TYPE_RIGHT;
                    else
                        return LOCATION_TYPE_LEFT;
            }
        }
        return 0;
    }

    /**
     * Each tick copies the player's position into the playing row's seek bar, posts the next tick
     * 100 ms later and returns true. When playingHolder is null or not an audio holder, control
     * falls through to default and false is returned, so the loop ends without posting again.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_UPDATE_SEEK_BAR:
                if (playingHolder instanceof AudioTypeLeftViewHolder) {
                    ((AudioTypeLeftViewHolder) playingHolder).seekBar
                            .setProgress(mediaPlayer.getCurrentPosition());
                    uiUpdateHandler.sendEmptyMessageDelayed(MSG_UPDATE_SEEK_BAR, 100);
                    return true;
                } else if (playingHolder instanceof AudioTypeRightViewHolder) {
                    ((AudioTypeRightViewHolder) playingHolder).seekBar
                            .setProgress(mediaPlayer.getCurrentPosition());
                    uiUpdateHandler.sendEmptyMessageDelayed(MSG_UPDATE_SEEK_BAR, 100);
                    return true;
                }
            default:
                return false;
        }
    }

    /**
     * Playback state is applied before the message is bound: the row at playingPosition adopts
     * this holder as playingHolder and is redrawn from the player, and every other holder is reset
     * to idle. bindAudioType relies on this order, leaving the playing row's buttons alone. The
     * casts in the type switch hold because getItemViewType chose the holder with the same sender
     * test.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        MessageModel message = getSnapshot(position).toObject(MessageModel.class);
        if(position == playingPosition) {
            playingHolder = holder;
            updatePlayingView();
        } else {
            updateNonPlayingView(holder);
        }

        if (message != null) {
            // The adapter's conversation id is put on the model before use, because dowloadAudio
            // builds its storage path from it.
            message.setConversationId(mConversationId);
            // Incoming messages below status 3 are marked as read
            if(!message.getSender().equals(mUser.getUid())
                    && message.getStatus() < 3) {
                // The snapshot's document id serves as the message id in the Firestore write path.
                updateStatusMessageFirestore(message.getConversationId(), getSnapshot(position).getId());
            }
            // A null timestamp yields empty text; the right-side holders also check it themselves
            // and then show the clock icon instead of a status.
            String timestamp = message.getTimestamp() != null
                    ? converteTimestamp(message.getTimestamp().getTime()).toString() : "";
            switch (message.getType()) {
                case "text":
                    if (message.getSender().equals(mUser.getUid())) {
                        ((TextTypeRightViewHolder) holder).bindTextType(message, timestamp);
                    } else {
                        ((TextTypeLeftViewHolder) holder).bindTextType(message, timestamp);
                    }
                    break;
                case "image":
                    if (message.getSender().equals(mUser.getUid())) {
                        ((ImageTypeRightViewHolder) holder).bindImageType(message,
                                timestamp, mContext);
                    } else {
                        ((ImageTypeLeftViewHolder) holder).bindImageType(message, timestamp, mContext);
                    }
                    break;
                case "audio":
                    if (message.getSender().equals(mUser.getUid())) {
                        ((AudioTypeRightViewHolder) holder).bindAudioType(message, timestamp);
                    } else {
                        ((AudioTypeLeftViewHolder) holder).bindAudioType(message, timestamp);
                    }
                    break;
                case "location":
                    if (message.getSender().equals(mUser.getUid())) {
                        ((LocationTypeRightViewHolder) holder).bindLocationType(message,
                                timestamp, mContext);
                    } else {
                        ((LocationTypeLeftViewHolder) holder).bindLocationType(message,
                                timestamp, mContext);
                    }
                    break;
            }
        }
    }

    /**
     * Inflates the layout for the code returned by getItemViewType, using parent only for layout
     * parameters. Code 0 and any unknown code inflate empty_type into a
     * LocationTypeLeftViewHolder, and onBindViewHolder binds nothing into such a row because its
     * type switch finds no match.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TEXT_TYPE_LEFT:
                return new TextTypeLeftViewHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.text_type_left, parent, false));
            case TEXT_TYPE_RIGHT:
                return new TextTypeRightViewHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.text_type_right, parent, false));
            case IMAGE_TYPE_RIGHT:
                return new ImageTypeRightViewHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.image_type_right, parent, false));
            case IMAGE_TYPE_LEFT:
                return new ImageTypeLeftViewHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.image_type_left, parent, false));
            case AUDIO_TYPE_RIGHT:
                return new AudioTypeRightViewHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.audio_type_right, parent, false));
            case AUDIO_TYPE_LEFT:
                return new AudioTypeLeftViewHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.audio_type_left, parent, false));
            case LOCATION_TYPE_RIGHT:
                return new LocationTypeRightViewHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.location_type_right, parent, false));
            case LOCATION_TYPE_LEFT:
                return new LocationTypeLeftViewHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.location_type_left, parent, false));
            default:
                return new LocationTypeLeftViewHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.empty_type, parent, false));
        }
    }

    /**
     * When the recycled view belongs to the playing row, its controls are reset and playingHolder
     * is cleared so ticks stop writing to a view that may be reused for another message. The
     * player keeps running and playingPosition is kept, so binding that row again attaches a new
     * holder through onBindViewHolder.
     */
    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (playingPosition == holder.getAdapterPosition()) {
            updateNonPlayingView(playingHolder);
            playingHolder = null;
        }
    }

    /**
     * Lets code outside the adapter end playback; with no player nothing happens, otherwise
     * releaseMediaPlayer resets the playing row and clears playingPosition.
     */
    public void stopPlayer() {
        if (mediaPlayer != null) {
            releaseMediaPlayer();
        }
    }

    /**
     * Row for text the current user sent, with a status icon beside the timestamp.
     */
    public static class TextTypeRightViewHolder extends RecyclerView.ViewHolder {

        private TextView mText;
        private TextView mTimestamp;
        private ImageView mStatus;

        TextTypeRightViewHolder(View itemView) {
            super(itemView);
            mText = itemView.findViewById(R.id.text);
            mTimestamp = itemView.findViewById(R.id.timestamp);
            mStatus = itemView.findViewById(R.id.status);
        }

        /**
         * The status icon follows the stored status: 1 shows a single check, 2 a double check, and
         * 3, the value updateStatusMessageFirestore writes, a double check in a second tint. Other
         * values leave mStatus as it was. A null timestamp overrides all of this with a clock icon
         * and empty timestamp text.
         */
        void bindTextType(MessageModel message, CharSequence timestamp) {

            mText.setText(message.getText());
            mTimestamp.setText(timestamp);

            if(message.getTimestamp() != null) {
                switch ((int) message.getStatus()) {
                    case 1:
                        mStatus.setImageResource(R.drawable.ic_check_white_18dp);
                        mStatus.setColorFilter(Color.parseColor("#4A000000"));
                        break;
                    case 2:
                        mStatus.setImageResource(R.drawable.ic_check_all_white_18dp);
                        mStatus.setColorFilter(Color.parseColor("#4A000000"));
                        break;
                    case 3:
                        mStatus.setImageResource(R.drawable.ic_check_all_white_18dp);
                        mStatus.setColorFilter(Color.parseColor("#5AB4F2"));
                        break;
                }
            }
            else {
                mTimestamp.setText("");
                mStatus.setImageResource(R.drawable.ic_clock_outline_white_18dp);
                mStatus.setColorFilter(Color.parseColor("#4A000000"));
            }
        }
    }

    /**
     * Row for incoming text; it has no status icon, so only the text and the timestamp are bound.
     */
    public static class TextTypeLeftViewHolder extends RecyclerView.ViewHolder {

        private TextView mText;
        private TextView mTimestamp;

        TextTypeLeftViewHolder(View itemView) {
            super(itemView);
            mText = itemView.findViewById(R.id.text);
            mTimestamp = itemView.findViewById(R.id.timestamp);
        }

        void bindTextType(MessageModel message, CharSequence timestamp) {

            mText.setText(message.getText());
            mTimestamp.setText(timestamp);
        }
    }

    /**
     * Row for an image the current user sent, with a progress bar that is hidden once Glide
     * finishes loading.
     */
    public static class ImageTypeRightViewHolder extends RecyclerView.ViewHolder {

        private TextView mTimestamp;
        private ImageView mImage;
        private ImageView mStatus;
        private ProgressBar mProgress;

        ImageTypeRightViewHolder(View itemView) {
            super(itemView);
            mTimestamp = itemView.findViewById(R.id.timestamp);
            mImage = itemView.findViewById(R.id.image);
            mStatus = itemView.findViewById(R.id.status);
            mProgress = itemView.findViewById(R.id.progress);
        }

        /**
         * Glide loads the image URL into mImage with a cross-fade. Both listener callbacks hide
         * the progress bar and return false, which lets Glide still apply the loaded image or its
         * error handling to the target. The status icon below uses the same rules as the sent text
         * row.
         */
        private void bindImageType(MessageModel message, CharSequence timestamp, Context context) {

            mTimestamp.setText(timestamp);
            Glide.with(context)
                    .load(message.getImage().getUrl())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                    Target<Drawable> target, boolean isFirstResource) {
                            mProgress.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model,
                                                       Target<Drawable> target, DataSource dataSource,
                                                       boolean isFirstResource) {
                            mProgress.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(mImage);

            if(message.getTimestamp() != null) {
                switch ((int) message.getStatus()) {
                    case 1:
                        mStatus.setImageResource(R.drawable.ic_check_white_18dp);
                        mStatus.setColorFilter(Color.parseColor("#4A000000"));
                        break;
                    case 2:
                        mStatus.setImageResource(R.drawable.ic_check_all_white_18dp);
                        mStatus.setColorFilter(Color.parseColor("#4A000000"));
                        break;
                    case 3:
                        mStatus.setImageResource(R.drawable.ic_check_all_white_18dp);
                        mStatus.setColorFilter(Color.parseColor("#5AB4F2"));
                        break;
                }
            }
            else {
                mTimestamp.setText("");
                mStatus.setImageResource(R.drawable.ic_clock_outline_white_18dp);
                mStatus.setColorFilter(Color.parseColor("#4A000000"));
            }
        }
    }

    /**
     * Row for an incoming image; loading matches the sent image row, but there is no status icon.
     */
    public static class ImageTypeLeftViewHolder extends RecyclerView.ViewHolder {

        private TextView mTimestamp;
        private ImageView mImage;
        private ProgressBar mProgress;

        ImageTypeLeftViewHolder(View itemView) {
            super(itemView);
            mTimestamp = itemView.findViewById(R.id.timestamp);
            mImage = itemView.findViewById(R.id.image);
            mProgress = itemView.findViewById(R.id.progress);
        }

        private void bindImageType(MessageModel message, CharSequence timestamp, Context context) {

            mTimestamp.setText(timestamp);
            Glide.with(context)
                    .load(message.getImage().getUrl())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                    Target<Drawable> target, boolean isFirstResource) {
                            mProgress.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model,
                                                       Target<Drawable> target, DataSource dataSource,
                                                       boolean isFirstResource) {
                            mProgress.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(mImage);
        }
    }

    /**
     * An inner, not static, class because its clicks and seeks act on the adapter's shared
     * mediaPlayer, playingPosition and playingHolder. It listens to its own play, pause and
     * download buttons and to its seek bar.
     */
    public class AudioTypeRightViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            SeekBar.OnSeekBarChangeListener {

        private TextView mTimestamp;
        private ImageView mStatus;
        private ImageView playButton;
        private ImageView pauseButton;
        private ImageView downloadButton;
        private ProgressBar progressBar;
        private SeekBar seekBar;
        /**
         * Local file of the note, set once the file exists on disk; onClick hands it to
         * startMediaPlayer.
         */
        private Uri mUri;
        /**
         * Message last bound to this holder; the download callbacks compare against it to detect
         * that the holder was rebound.
         */
        private MessageModel mMessage;

        AudioTypeRightViewHolder(View itemView) {
            super(itemView);
            mTimestamp = itemView.findViewById(R.id.timestamp);
            mStatus = itemView.findViewById(R.id.status);
            playButton = itemView.findViewById(R.id.play);
            pauseButton = itemView.findViewById(R.id.pause);
            downloadButton = itemView.findViewById(R.id.download);
            progressBar = itemView.findViewById(R.id.progress);
            seekBar = itemView.findViewById(R.id.seek);
            playButton.setOnClickListener(this);
            pauseButton.setOnClickListener(this);
            downloadButton.setOnClickListener(this);
            seekBar.setOnSeekBarChangeListener(this);
        }

        /**
         * Picks local playback or download: an existing file sets mUri and shows the play button,
         * while a missing one starts dowloadAudio. The status icon then follows the same rules as
         * the other sent rows.
         */
        private void bindAudioType(MessageModel message, CharSequence timestamp) {

            mTimestamp.setText(timestamp);
            mMessage = message;

            File file = getOutputFile(message.getAudio().getName());
            // Creates the voice-note folder when missing, before any download writes a file into
            // it.
            file.getParentFile().mkdirs();
            if (fileExists(file)) {
                mUri = Uri.parse(file.getPath());
                // The playing row keeps the buttons that onBindViewHolder has just restored.
                if (playingHolder != AudioTypeRightViewHolder.this) {
                    pauseButton.setVisibility(View.GONE);
                    playButton.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    downloadButton.setVisibility(View.GONE);
                }
            } else {
                dowloadAudio();
            }
            if(message.getTimestamp() != null) {
                switch ((int) message.getStatus()) {
                    case 1:
                        mStatus.setImageResource(R.drawable.ic_check_white_18dp);
                        mStatus.setColorFilter(Color.parseColor("#4A000000"));
                        break;
                    case 2:
                        mStatus.setImageResource(R.drawable.ic_check_all_white_18dp);
                        mStatus.setColorFilter(Color.parseColor("#4A000000"));
                        break;
                    case 3:
                        mStatus.setImageResource(R.drawable.ic_check_all_white_18dp);
                        mStatus.setColorFilter(Color.parseColor("#5AB4F2"));
                        break;
                }
            }
            else {
                mTimestamp.setText("");
                mStatus.setImageResource(R.drawable.ic_clock_outline_white_18dp);
                mStatus.setColorFilter(Color.parseColor("#4A000000"));
            }
        }

        /**
         * A download click retries the fetch. Play and pause share the rest: on the row that owns
         * the player they toggle it by its current state, and on any other row they reset the
         * previous row, release the old player, take over playingHolder and start a new player for
         * mUri. Clicking row 5 while row 2 plays, for example, moves playingPosition from 2 to 5.
         */
        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.download) {
                dowloadAudio();
                return;
            }
            if (getAdapterPosition() == playingPosition) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                } else {
                    mediaPlayer.start();
                }
            } else {
                // Set before startMediaPlayer, which puts it back to -1 when the file cannot be
                // prepared.
                playingPosition = getAdapterPosition();
                if (mediaPlayer != null) {
                    if (playingHolder != null) {
                        updateNonPlayingView(playingHolder);
                    }
                    mediaPlayer.release();
                }
                playingHolder = AudioTypeRightViewHolder.this;
                startMediaPlayer(mUri);
            }
            updatePlayingView();
        }

        /**
         * Fetches conversations/{conversationId}/{audio name} from Firebase Storage into the same
         * local path bindAudioType checks, showing only the progress bar meanwhile. Success stores
         * the uri and shows play; failure shows the download button, whose click starts this
         * method again.
         */
        private void dowloadAudio() {

            StorageReference storageRef = FirebaseStorage.getInstance().getReference()
                    .child("conversations")
                    .child(mMessage.getConversationId())
                    .child(mMessage.getAudio().getName());

            // Captured so the callbacks can tell whether the holder still shows this note when the
            // task completes.
            File localFile = getOutputFile(mMessage.getAudio().getName());
            pauseButton.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.GONE);

            storageRef.getFile(localFile)
                    .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                            // A holder rebound to another note meanwhile ignores this download.
                            if (!localFile.equals(getOutputFile(mMessage.getAudio().getName()))) {
                                return;
                            }
                            mUri = Uri.parse(localFile.getPath());
                            pauseButton.setVisibility(View.GONE);
                            playButton.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            downloadButton.setVisibility(View.GONE);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            // Same rebinding test as on success, so an earlier failure cannot show
                            // the download button on a row now bound to another note.
                            if (!localFile.equals(getOutputFile(mMessage.getAudio().getName()))) {
                                return;
                            }
                            pauseButton.setVisibility(View.GONE);
                            playButton.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                            downloadButton.setVisibility(View.VISIBLE);
                        }
                    });
        }

        /**
         * Only user drags on the row that owns the player move it; setProgress calls from the tick
         * loop arrive with fromUser false and so never feed back into seekTo.
         */
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (playingPosition == getAdapterPosition() && fromUser) {
                mediaPlayer.seekTo(progress);
            }
        }

        /**
         * Nothing is needed when a drag starts or stops, since onProgressChanged seeks on every
         * change during the drag.
         */
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    /**
     * Row for an incoming voice note; it behaves like the sent-note row but has no status icon.
     */
    public class AudioTypeLeftViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            SeekBar.OnSeekBarChangeListener {

        private TextView mTimestamp;
        private ImageView playButton;
        private ImageView pauseButton;
        private ImageView downloadButton;
        private ProgressBar progressBar;
        private SeekBar seekBar;
        private Uri mUri;
        private MessageModel mMessage;

        AudioTypeLeftViewHolder(View itemView) {
            super(itemView);
            mTimestamp = itemView.findViewById(R.id.timestamp);
            playButton = itemView.findViewById(R.id.play);
            pauseButton = itemView.findViewById(R.id.pause);
            downloadButton = itemView.findViewById(R.id.download);
            progressBar = itemView.findViewById(R.id.progress);
            seekBar = itemView.findViewById(R.id.seek);
            playButton.setOnClickListener(this);
            pauseButton.setOnClickListener(this);
            downloadButton.setOnClickListener(this);
            seekBar.setOnSeekBarChangeListener(this);
        }

        /**
         * Chooses between local playback and download as the sent-note row does; no status is
         * rendered here.
         */
        private void bindAudioType(MessageModel message, CharSequence timestamp) {

            mTimestamp.setText(timestamp);
            mMessage = message;

            File file = getOutputFile(message.getAudio().getName());
            file.getParentFile().mkdirs();
            if (fileExists(file)) {
                mUri = Uri.parse(file.getPath());
                // The playing row keeps the buttons that onBindViewHolder has just restored.
                if (playingHolder != AudioTypeLeftViewHolder.this) {
                    pauseButton.setVisibility(View.GONE);
                    playButton.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    downloadButton.setVisibility(View.GONE);
                }
            } else {
                dowloadAudio();
            }
        }

        /**
         * Same toggle-or-switch logic as the sent-note row; both row kinds share one player, so
         * starting a note here stops one playing in a sent row.
         */
        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.download) {
                dowloadAudio();
                return;
            }
            if (getAdapterPosition() == playingPosition) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                } else {
                    mediaPlayer.start();
                }
            } else {
                playingPosition = getAdapterPosition();
                if (mediaPlayer != null) {
                    if (playingHolder != null) {
                        updateNonPlayingView(playingHolder);
                    }
                    mediaPlayer.release();
                }
                playingHolder = AudioTypeLeftViewHolder.this;
                startMediaPlayer(mUri);
            }
            updatePlayingView();
        }

        /**
         * Writes to the path getOutputFile gives for the note's name, so once any row has fetched
         * a note, later binds find it on disk and skip the download.
         */
        private void dowloadAudio() {

            StorageReference storageRef = FirebaseStorage.getInstance().getReference()
                    .child("conversations")
                    .child(mMessage.getConversationId())
                    .child(mMessage.getAudio().getName());

            File localFile = getOutputFile(mMessage.getAudio().getName());
            pauseButton.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.GONE);

            storageRef.getFile(localFile)
                    .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                            // A holder rebound to another note meanwhile ignores this download.
                            if (!localFile.equals(getOutputFile(mMessage.getAudio().getName()))) {
                                return;
                            }
                            mUri = Uri.parse(localFile.getPath());
                            pauseButton.setVisibility(View.GONE);
                            playButton.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            downloadButton.setVisibility(View.GONE);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            if (!localFile.equals(getOutputFile(mMessage.getAudio().getName()))) {
                                return;
                            }
                            pauseButton.setVisibility(View.GONE);
                            playButton.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                            downloadButton.setVisibility(View.VISIBLE);
                        }
                    });
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The progress value is in milliseconds, because updatePlayingView set the seek bar's
            // maximum to the player's duration.
            if (playingPosition == getAdapterPosition() && fromUser) {
                mediaPlayer.seekTo(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    /**
     * Row for a location the current user sent, drawn as a static map image.
     */
    public static class LocationTypeRightViewHolder extends RecyclerView.ViewHolder {

        private TextView mTimestamp;
        private ImageView mLocation;
        private ImageView mStatus;
        private ProgressBar mProgress;

        LocationTypeRightViewHolder(View itemView) {
            super(itemView);
            mTimestamp = itemView.findViewById(R.id.timestamp);
            mLocation = itemView.findViewById(R.id.location);
            mStatus = itemView.findViewById(R.id.status);
            mProgress = itemView.findViewById(R.id.progress);
        }

        /**
         * Builds a static-map URL centred on the latitude and longitude, with a marker at the same
         * point, zoom 16 and a 480x360 image; for 48.1 and 11.5 both the center and the marker
         * read 48.1,11.5, with %7C being the encoded separator before the marker position. Glide
         * loads it as the image rows do, and the status icon follows the sent-row rules.
         */
        private void bindLocationType(MessageModel message, CharSequence timestamp, Context context) {

            mTimestamp.setText(timestamp);
            StringBuilder urlString = new StringBuilder();
            urlString.append("https://maps.google.com/maps/api/staticmap?center=");
            urlString.append(message.getLocation().getLatitude());
            urlString.append(",");
            urlString.append(message.getLocation().getLongitude());
            urlString.append("&zoom=16&size=480x360&markers=color:red%7C");
            urlString.append(message.getLocation().getLatitude());
            urlString.append(",");
            urlString.append(message.getLocation().getLongitude());
            urlString.append("&sensor=false&key=YOUR_GOOGLE_MAPS_API_KEY");

            Glide.with(context)
                    .load(urlString.toString())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                            mProgress.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                            mProgress.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(mLocation);

            if(message.getTimestamp() != null) {
                switch ((int) message.getStatus()) {
                    case 1:
                        mStatus.setImageResource(R.drawable.ic_check_white_18dp);
                        mStatus.setColorFilter(Color.parseColor("#4A000000"));
                        break;
                    case 2:
                        mStatus.setImageResource(R.drawable.ic_check_all_white_18dp);
                        mStatus.setColorFilter(Color.parseColor("#4A000000"));
                        break;
                    case 3:
                        mStatus.setImageResource(R.drawable.ic_check_all_white_18dp);
                        mStatus.setColorFilter(Color.parseColor("#5AB4F2"));
                        break;
                }
            }
            else {
                mTimestamp.setText("");
                mStatus.setImageResource(R.drawable.ic_clock_outline_white_18dp);
                mStatus.setColorFilter(Color.parseColor("#4A000000"));
            }
        }
    }

    /**
     * Row for an incoming location; besides the map image, a tap opens the point in a maps app.
     */
    public static class LocationTypeLeftViewHolder extends RecyclerView.ViewHolder {

        private TextView mTimestamp;
        private ImageView mLocation;
        private ProgressBar mProgress;

        LocationTypeLeftViewHolder(View itemView) {
            super(itemView);
            mTimestamp = itemView.findViewById(R.id.timestamp);
            mLocation = itemView.findViewById(R.id.location);
            mProgress = itemView.findViewById(R.id.progress);
        }

        /**
         * Builds and loads the same static-map URL as the sent location row, then sets the tap
         * handler.
         */
        private void bindLocationType(final MessageModel message, CharSequence timestamp, final Context context) {

            mTimestamp.setText(timestamp);
            StringBuilder urlString = new StringBuilder();
            urlString.append("https://maps.google.com/maps/api/staticmap?center=");
            urlString.append(message.getLocation().getLatitude());
            urlString.append(",");
            urlString.append(message.getLocation().getLongitude());
            urlString.append("&zoom=16&size=480x360&markers=color:red%7C");
            urlString.append(message.getLocation().getLatitude());
            urlString.append(",");
            urlString.append(message.getLocation().getLongitude());
            urlString.append("&sensor=false&key=YOUR_GOOGLE_MAPS_API_KEY");

            Glide.with(context)
                    .load(urlString.toString())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object o,
                                                    Target<Drawable> target, boolean b) {
                            mProgress.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object o,
                                                       Target<Drawable> target, DataSource dataSource, boolean b) {
                            mProgress.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(mLocation);

            // The listener is replaced on every bind, so a recycled row opens the message it
            // currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds a geo URI for the point, such as geo:48.1,11.5?z=16 for latitude 48.1
                    // and longitude 11.5.
                    StringBuilder uri = new StringBuilder();
                    uri.append("geo:");
                    uri.append(message.getLocation().getLatitude());
                    uri.append(",");
                    uri.append(message.getLocation().getLongitude());
                    uri.append("?z=16");

                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse(uri.toString()));
                    // The intent is limited to one package; resolveActivity returns null when
                    // nothing in it handles the URI, and the tap then does nothing.
                    intent.setPackage("com.google.android.apps.maps");
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(intent);
                    }
                }
            });
        }
    }
}
