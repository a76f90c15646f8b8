package com.tornevel.zgxsd.testing;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Host glue, not app code: Robolectric's own ActivityGroup shadow answers getCurrentActivity from a
 * field nothing sets. This one takes its place and adds nothing to ShadowActivity, so the group's
 * LocalActivityManager answers, as on a device.
 */
@Implements(ActivityGroup.class)
public class ShadowFrameworkActivityGroup extends ShadowActivity {
}
