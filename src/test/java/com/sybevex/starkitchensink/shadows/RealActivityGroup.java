package com.sybevex.starkitchensink.shadows;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Empty shadow: lets the framework's ActivityGroup start the tab children for real. */
@Implements(ActivityGroup.class)
public class RealActivityGroup extends ShadowActivity {
}
