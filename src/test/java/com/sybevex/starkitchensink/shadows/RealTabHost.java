package com.sybevex.starkitchensink.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Empty shadow: the framework's TabHost runs as it is. */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
