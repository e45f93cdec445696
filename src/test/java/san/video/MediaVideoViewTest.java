package san.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivatix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaVideoViewTest {

    @Test
    public void playerEventsDriveCoverLoadingProgressErrorAndMute() {
        MediaVideoView view = new MediaVideoView(RuntimeEnvironment.getApplication());
        View cover = view.findViewById(R.id.iv_background);
        View loading = view.findViewById(R.id.loading_progress);
        ProgressBar seek = view.findViewById(R.id.seek_progress);

        view.onPreparing();
        assertEquals(View.VISIBLE, loading.getVisibility());
        view.onPlayStarted();
        assertEquals(View.GONE, cover.getVisibility());
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.VISIBLE, seek.getVisibility());

        view.onDurationReady(1000);
        view.onProgressUpdate(300, 1000);
        assertEquals(300, seek.getProgress());

        view.onPlayError("error_io", null);
        assertEquals(View.VISIBLE, view.findViewById(R.id.ll_error_layout).getVisibility());
        assertEquals(View.VISIBLE, cover.getVisibility());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.san_media_player_network_err_msg),
                ((TextView) view.findViewById(R.id.tv_error_message)).getText().toString());

        View sound = view.findViewById(R.id.iv_sound);
        sound.performClick();
        assertTrue(sound.isSelected());
    }
}
