package com.lanlevex;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** The host's part: lets the real TabHost.TabSpec code run. */
@Implements(TabHost.TabSpec.class)
public class ShadowTabSpecCallThrough {
}
