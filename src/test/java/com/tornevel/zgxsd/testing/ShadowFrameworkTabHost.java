package com.tornevel.zgxsd.testing;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host glue, not app code: Robolectric's own TabHost shadow only lists the tabs and starts no tab
 * content. This one takes its place and shadows nothing, so the framework's TabHost runs and
 * TabhostActivity's tabs start their activities in the group, as on a device.
 */
@Implements(TabHost.class)
public class ShadowFrameworkTabHost extends ShadowViewGroup {

	/** The same for the tab specs. */
	@Implements(TabHost.TabSpec.class)
	public static class ShadowFrameworkTabSpec {
	}
}
