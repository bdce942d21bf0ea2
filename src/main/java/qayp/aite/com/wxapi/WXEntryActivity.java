package qayp.aite.com.wxapi;

import io.dcloud.share.mm.AbsWXCallbackActivity;

/**
 * Declares no members, so all behaviour is inherited from AbsWXCallbackActivity.
 */
public class WXEntryActivity extends AbsWXCallbackActivity {
}
