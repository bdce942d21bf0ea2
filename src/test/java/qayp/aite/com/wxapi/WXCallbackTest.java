/*
 * Checks that both WeChat callback activities are exported and finish during setup, and that the
 * payment one leaves RESULT_CANCELED.
 */
package qayp.aite.com.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXCallbackTest {
    /** Starts the activity as WeChat does, by an intent naming its class, and checks it finished. */
    private Activity start(Class<? extends Activity> type) throws Exception {
        // The activity is named by package and class string, as another app would name it, and the
        // manifest must export it.
        Intent intent = new Intent().setClassName("qayp.aite.com", type.getName());
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).exported);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void entryStartsAndFinishes() throws Exception {
        start(WXEntryActivity.class);
    }

    @Test
    public void paymentStartsAndFinishesUnpaid() throws Exception {
        // RESULT_CANCELED is the result an activity has when it sets no other.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(start(WXPayEntryActivity.class)).getResultCode());
    }
}
