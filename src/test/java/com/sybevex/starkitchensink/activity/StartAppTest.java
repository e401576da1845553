package com.sybevex.starkitchensink.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;
import android.widget.TextView;

import com.sybevex.starkitchensink.support.AppTest;

import org.junit.Test;

/** The launcher opens with its four tabs and the home tab running; it prints what it shows. */
public class StartAppTest extends AppTest {
	@Test
	public void launcherShowsFourTabsAndHome() {
		TableHostActivity host = open(TableHostActivity.class, null);
		TabWidget tabs = host.getTabHost().getTabWidget();
		assertEquals(4, tabs.getTabCount());
		Activity home = host.getLocalActivityManager().getCurrentActivity();
		assertTrue(home instanceof MainActivity);
		settle(3000);
		StringBuilder shown = new StringBuilder();
		collectTexts(host.getWindow().getDecorView(), shown);
		System.out.println("Launcher screen shows: " + shown);
	}

	private static void collectTexts(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append('[').append(((TextView) v).getText()).append("] ");
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collectTexts(g.getChildAt(i), out);
			}
		}
	}
}
