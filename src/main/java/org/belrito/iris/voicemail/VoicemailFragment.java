/*
 * Lists voicemail files from the device folder as date rows and plays the tapped one with a
 * MediaPlayer. On start it fetches messages from the SessionManager, writes each one to a file on
 * an io thread, and refreshes the list on the main thread. The messages list and the rows built
 * from it share one order, so a row position indexes the file to play. Playback is stopped before
 * a new one starts and when the screen stops.
 */
package org.belrito.iris.voicemail;

import android.media.MediaPlayer;
import android.util.Base64;

import com.verizon.business.digital.mobile.connect.R;

import org.belrito.iris.fragments.ScreenFragment;
import org.belrito.iris.managers.SessionManager;
import org.belrito.iris.util.IrisUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Visual voicemail: the messages kept in the voicemail folder, newest first; a tap plays one. Each
 * time the screen shows, the server's messages are fetched into the folder.
 */
public class VoicemailFragment extends ScreenFragment {
    public static final String TAG = "VoicemailFragment";

    /**
     * loadRows sorts this newest first, and onRowClick reads it by row position, so it must be
     * rebuilt whenever the rows are.
     */
    private final List<File> messages = new ArrayList<>();
    /**
     * At most one player exists at a time; this is null when nothing is playing.
     */
    private MediaPlayer player;

    @Override
    protected int getTitleRes() {
        return R.string.title_visual_voicemail;
    }

    @Override
    protected List<String> loadRows() {
        messages.clear();
        // listFiles returns null when the folder is missing or cannot be read, which leaves the
        // list empty.
        File[] files = IrisUtils.getVoicemailDirectory(requireContext()).listFiles();
        if (files != null) {
            messages.addAll(Arrays.asList(files));
        }
        // Sorting by last-modified time gives the order in which messages were left, because keep
        // stamps each file with that time.
        messages.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        List<String> rows = new ArrayList<>();
        for (File message : messages) {
            // Each row holds only the date and time in the device locale, and row i always matches
            // messages[i].
            rows.add(DateFormat.getDateTimeInstance().format(new Date(message.lastModified())));
        }
        return rows;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The fetch and the file writes run on io, and only the refresh comes back to the main
        // thread. Errors, including an IOException from keep, are dropped and the current list
        // stays as it is.
        SessionManager.getInstance().fetchVoiceMessages()
                .doOnNext(VoicemailFragment::keep)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(received -> {
                    // The fragment may have been removed before the fetch ends; refreshing then
                    // would touch a screen that is no longer attached.
                    if (isAdded()) {
                        refresh();
                    }
                }, error -> { });
    }

    /** Each message as <id>.wav in the voicemail folder, dated when it was left. */
    private static void keep(List<SessionManager.VoiceMessage> received) throws IOException {
        for (SessionManager.VoiceMessage message : received) {
            // An existing file for the same id is overwritten, so a later fetch replaces the file
            // rather than adding a second one.
            File file = new File(IrisUtils.getMediaFilePath(IrisUtils.getContext(), message.id, 0));
            try (FileOutputStream out = new FileOutputStream(file)) {
                // The content arrives as Base64 text and is decoded to the raw audio bytes.
                out.write(Base64.decode(message.content, Base64.DEFAULT));
            }
            // This runs after the stream has closed, because writing would reset the modification
            // time; the return value is ignored.
            file.setLastModified(message.time);
        }
    }

    @Override
    protected void onRowClick(int position) {
        // Releases any player still running, so repeated taps never play two sounds at once.
        stopPlayback();
        player = new MediaPlayer();
        try {
            player.setDataSource(messages.get(position).getAbsolutePath());
            // prepare blocks until the file is ready; on IOException the half-made player is
            // released and player goes back to null.
            player.prepare();
            player.start();
        } catch (IOException e) {
            stopPlayback();
        }
    }

    private void stopPlayback() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Playback ends when the screen leaves the foreground.
        stopPlayback();
    }
}
