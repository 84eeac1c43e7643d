package raldano.makeupart;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        assertNotNull(MakeupArtApplication.getInstance());
        assertNotNull(MakeupArtApplication.getInstance().getResources().getDrawable(R.drawable.caps_1));
    }
}
