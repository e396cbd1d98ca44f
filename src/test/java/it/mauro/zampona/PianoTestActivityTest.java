package it.mauro.zampona;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PianoTestActivityTest {

    private static final int[] KEYS = {
            R.id.buttonA, R.id.buttonB, R.id.buttonC, R.id.buttonD, R.id.buttonE, R.id.buttonF,
            R.id.buttonG, R.id.buttonH, R.id.buttonI, R.id.buttonS, R.id.buttonU, R.id.buttonV,
            R.id.buttonX, R.id.buttonZ};

    @Test
    public void launcherStartsTheActivityWithItsFourteenKeys() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("it.mauro.zampona");
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launcher, 0);
        assertEquals(PianoTestActivity.class.getName(), info.activityInfo.name);

        Class<? extends Activity> started =
                Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(started, launcher).setup().get();
        for (int key : KEYS) {
            View view = activity.findViewById(key);
            assertTrue(view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        }
    }
}
