/*
 * Tests MediaVideoView under Robolectric. The first test calls its player callbacks directly and
 * checks which child views show; the second plays a file through ShadowMediaPlayer with a
 * scheduled error, replays it and releases the player; the third binds an AdData holding only a
 * local video path.
 */
package san.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivatix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.Set;

import org.json.JSONObject;

import san.ad.AdData;

@RunWith(RobolectricTestRunner.class)
public class MediaVideoViewTest {

    @Test
    public void playerEventsDriveCoverLoadingProgressErrorAndMute() {
        MediaVideoView view = new MediaVideoView(RuntimeEnvironment.getApplication());
        View cover = view.findViewById(R.id.iv_background);
        View loading = view.findViewById(R.id.loading_progress);
        ProgressBar seek = view.findViewById(R.id.seek_progress);

        // Preparing shows the loading spinner; the start of play is expected to hide it and the
        // cover, and to show the seek bar.
        view.onPreparing();
        assertEquals(View.VISIBLE, loading.getVisibility());
        view.onPlayStarted();
        assertEquals(View.GONE, cover.getVisibility());
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.VISIBLE, seek.getVisibility());

        // With a duration of 1000, a position of 300 is expected to land as progress 300.
        view.onDurationReady(1000);
        view.onProgressUpdate(300, 1000);
        assertEquals(300, seek.getProgress());

        // An error_io error brings back the cover along with the error layout and shows the
        // network error text.
        view.onPlayError("error_io", null);
        assertEquals(View.VISIBLE, view.findViewById(R.id.ll_error_layout).getVisibility());
        assertEquals(View.VISIBLE, cover.getVisibility());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.san_media_player_network_err_msg),
                ((TextView) view.findViewById(R.id.tv_error_message)).getText().toString());

        View sound = view.findViewById(R.id.iv_sound);
        sound.performClick();
        assertTrue(sound.isSelected());
    }

    @Test
    public void aFailedPlayStartsAgainOnReplayWithoutItsErrorAndItsReleaseEndsThePlayerThread() throws Exception {
        DataSource source = DataSource.toDataSource("file:///replay.mp4");
        // A 4000 ms clip with no preparation delay that errors 500 ms in, so idling the looper for
        // 1 s reaches the error.
        ShadowMediaPlayer.MediaInfo failing = new ShadowMediaPlayer.MediaInfo(4000, 0);
        failing.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        ShadowMediaPlayer.addMediaInfo(source, failing);
        // Threads alive before the view exists, so the player thread found later is one this view
        // started.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        MediaVideoView view = new MediaVideoView(RuntimeEnvironment.getApplication());
        View errorLayout = view.findViewById(R.id.ll_error_layout);
        view.setVideoUrl("file:///replay.mp4");
        view.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, errorLayout.getVisibility());

        // The same source now has no scheduled error, so the replay is expected to play and hide
        // both the error layout and the cover.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(4000, 0));
        view.findViewById(R.id.iv_replay_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, errorLayout.getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.iv_background).getVisibility());

        // releasePlayer is expected to end this thread within the 5 s join.
        Thread playerThread = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> !before.contains(t) && t.getName().equals("Ad.MediaPlayerWrapper")).findFirst().get();
        view.releasePlayer();
        playerThread.join(5000);
        assertFalse(playerThread.isAlive());
    }

    @Test
    public void anAdWithADownloadedVideoAndNoCreativeInfoIsBound() throws Exception {
        // A real, empty temp file, so local_video_path names a file that exists; the test passes
        // if binding throws nothing.
        File video = File.createTempFile("video", ".mp4");
        video.deleteOnExit();
        MediaVideoView view = new MediaVideoView(RuntimeEnvironment.getApplication());
        view.setAdData(new AdData(new JSONObject().put("local_video_path", video.getPath()))); // throws no exception
    }
}
