package com.lanlevex;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** The host's part: lets the real TabHost code run, so the tab indicators exist. */
@Implements(TabHost.class)
public class ShadowTabHostCallThrough extends ShadowViewGroup {
}
