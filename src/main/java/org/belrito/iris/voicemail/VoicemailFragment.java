package org.belrito.iris.voicemail;

import android.media.MediaPlayer;

import com.verizon.business.digital.mobile.connect.R;

import org.belrito.iris.fragments.ScreenFragment;
import org.belrito.iris.util.IrisUtils;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** Visual voicemail: the stored messages, newest first; a tap plays one. */
public class VoicemailFragment extends ScreenFragment {
    public static final String TAG = "VoicemailFragment";

    private final List<File> messages = new ArrayList<>();
    private MediaPlayer player;

    @Override
    protected int getTitleRes() {
        return R.string.title_visual_voicemail;
    }

    @Override
    protected List<String> loadRows() {
        messages.clear();
        File[] files = IrisUtils.getVoicemailDirectory(requireContext()).listFiles();
        if (files != null) {
            messages.addAll(Arrays.asList(files));
        }
        messages.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        List<String> rows = new ArrayList<>();
        for (File message : messages) {
            rows.add(DateFormat.getDateTimeInstance().format(new Date(message.lastModified())));
        }
        return rows;
    }

    @Override
    protected void onRowClick(int position) {
        stopPlayback();
        player = new MediaPlayer();
        try {
            player.setDataSource(messages.get(position).getAbsolutePath());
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
        stopPlayback();
    }
}
