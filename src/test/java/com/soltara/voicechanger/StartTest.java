/*
 * Starts the activity on a fixed 360x640 dp xhdpi screen with native graphics, then checks the
 * first screen. The tab titles should be Recorder and Audio Tune, the first fragment a
 * RecorderFragment, the settings item present and the ad banner hidden. The decor view is then
 * drawn into a bitmap and written to target/start.png.
 */
package com.soltara.voicechanger;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.bs.voicechanger.R;
import com.soltara.voicechanger.activity.MainActivity;
import com.soltara.voicechanger.ui.RecorderFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest extends AppTest {

    @Test
    public void startShowsToolbarTabsAndRecorderAndHidesFailedBanner() throws Exception {
        MainActivity activity = launch();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals("Recorder", tabs.getTabAt(0).getText().toString());
        assertEquals("Audio Tune", tabs.getTabAt(1).getText().toString());
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof RecorderFragment);
        assertNotNull(activity.toolbar.getMenu().findItem(R.id.item_setting));
        // The stubbed AdView reports a no-fill failure on every load, so the banner is expected to
        // end up GONE.
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());

        View screen = activity.getWindow().getDecorView();
        // NATIVE graphics mode makes the draw produce real pixels. The path is relative to the
        // working directory, and PNG is lossless, so the quality value 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
