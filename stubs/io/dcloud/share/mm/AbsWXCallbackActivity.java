// Stand-in for the uni-app runtime's WeChat share and login callback (a sign-in service, not to be
// had here): it finishes as soon as WeChat starts it.
package io.dcloud.share.mm;

import android.app.Activity;
import android.os.Bundle;

public class AbsWXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
