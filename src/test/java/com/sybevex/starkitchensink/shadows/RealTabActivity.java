package com.sybevex.starkitchensink.shadows;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Empty shadow: replaces Robolectric's fake TabActivity so the framework's own code runs. */
@Implements(TabActivity.class)
public class RealTabActivity extends ShadowActivity {
}
