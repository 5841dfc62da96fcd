/*
 * Checks the contents list and the player. Tapping an entry or heading picks a video and updates
 * the header and thumbnail. Rows are yellow for the selection, green once watched and white
 * otherwise. The thumbnail swaps the list for the video view until back or the video ends, and a
 * finished video uploads a datapoint and stays green after a relaunch. The app's video provider
 * maps names to bundled assets.
 */
package com.welneto.android.strykericv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.robolectric.shadows.ShadowVideoView;

public class ContentsTest extends AppTest {

    /**
     * Resolves a colour resource to the ARGB int that getCurrentTextColor returns, so the two
     * compare directly.
     */
    private static int colour(MainActivity activity, int colour) {
        return ContextCompat.getColor(activity, colour);
    }

    @Test
    public void tappingAnEntryOrHeadingSelectsItsVideo() {
        MainActivity activity = launch().get();
        ViewGroup toc = activity.findViewById(R.id.toc_content_section);
        // Children 2 and 7 are the Install and Set Up headings, in the row order StartTest checks.
        TextView install = (TextView) toc.getChildAt(2), setUp = (TextView) toc.getChildAt(7);
        watch(activity, 0);

        // Entry 3 is Install part 2; selecting it also turns its heading yellow, while the watched
        // entry 0 stays green.
        entry(activity, 3).performClick();
        assertEquals(colour(activity, R.color.yellow), entry(activity, 3).getCurrentTextColor());
        assertEquals(colour(activity, R.color.green), entry(activity, 0).getCurrentTextColor());
        assertEquals(colour(activity, R.color.yellow), install.getCurrentTextColor());
        assertEquals("Install Part 2 (Cable Adaptor Egress, System Cables & Brackets)",
                ((TextView) activity.findViewById(R.id.header_text2)).getText().toString());
        ImageView thumbnail = activity.findViewById(R.id.image_view);
        assertEquals(R.raw.thumb_install2, shadowOf(thumbnail.getDrawable()).getCreatedFromResId());

        // A heading tap selects its first video, entry 6, and the previous entry and heading
        // return to white.
        setUp.performClick();
        assertEquals(colour(activity, R.color.yellow), entry(activity, 6).getCurrentTextColor());
        assertEquals(colour(activity, R.color.white), entry(activity, 3).getCurrentTextColor());
        assertEquals(colour(activity, R.color.yellow), setUp.getCurrentTextColor());
        assertEquals(colour(activity, R.color.white), install.getCurrentTextColor());

        // Entries 2 to 4 are all the Install parts; once they are watched and the selection moves
        // away, the heading turns green.
        for (int i = 2; i <= 4; i++)
            watch(activity, i);
        entry(activity, 1).performClick();
        assertEquals(colour(activity, R.color.green), install.getCurrentTextColor());
    }

    @Test
    public void theThumbnailPlaysItsVideoUntilBackOrTheEnd() throws Exception {
        MainActivity activity = launch().get();
        View list = activity.findViewById(R.id.scroll_view);
        VideoView video = activity.findViewById(R.id.video_view);
        ShadowVideoView player = shadowOf(video);
        entry(activity, 1).performClick();

        // The list is GONE, taking no space, while the video plays.
        activity.findViewById(R.id.image_view).performClick();
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, video.getVisibility());
        // Videos load by file name through the app's own video content provider.
        assertEquals("content://com.welneto.android.strykericv.video_asset_pack/prepare.mp4", player.getVideoPath());
        // Playback starts only from the prepared callback, so the test calls it itself to reach
        // START.
        player.getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

        // Back while playing closes the player but keeps the activity.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, video.getVisibility());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.image_view).performClick();
        // Completion returns to the list and uploads one datapoint naming the video; the city and
        // state after it are not checked.
        player.getOnCompletionListener().onCompletion(null);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, video.getVisibility());
        waitFor(() -> datapoints().size() == 1);
        assertTrue(datapoints().get(0).startsWith("install=0 event=0 video=Prepare cert=0 "));

        // Back from the list finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // The watched colour outlives the activity.
        MainActivity again = launch().get();
        assertEquals(colour(again, R.color.green), entry(again, 1).getCurrentTextColor());
    }

    @Test
    public void theVideoProviderOpensBundledVideosByName() throws Exception {
        ContentResolver resolver = app().getContentResolver();
        String videos = "content://com.welneto.android.strykericv.video_asset_pack/";
        // A path with an extra folder still opens the asset named by its last segment, with the
        // same offset and length as the asset itself.
        AssetFileDescriptor video = resolver.openAssetFileDescriptor(Uri.parse(videos + "any/align.mp4"), "r");
        AssetFileDescriptor asset = app().getAssets().openFd("align.mp4");
        assertEquals(asset.getStartOffset(), video.getStartOffset());
        assertEquals(asset.getLength(), video.getLength());
        // An unknown name gives null rather than an exception.
        assertNull(resolver.openAssetFileDescriptor(Uri.parse(videos + "missing.mp4"), "r"));
    }
}
