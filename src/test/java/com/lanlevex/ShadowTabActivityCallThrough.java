package com.lanlevex;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

/** The host's part: lets the real TabActivity code run (its TabHost from the layout). */
@Implements(TabActivity.class)
public class ShadowTabActivityCallThrough extends ShadowActivityGroup {
}
