package com.sybevex.starkitchensink.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Empty shadow: the framework's TabSpec runs as it is. */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
