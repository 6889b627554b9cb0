/*
 * Tests for LWPhelp's three outcomes, depending on which activities can be resolved. When
 * Robolectric starts any intent, it opens this wallpaper's preview. When only the live wallpaper
 * chooser resolves, it opens the chooser and shows a toast. When nothing resolves, it keeps its
 * own screen until OK is pressed. Each test runs the activity through setup and then reads the
 * started intent, the toast and the finishing state.
 */
package fr.belmeren.LWP.C64asm.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LWPhelpTest {

	final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void opensThePreviewOfThisWallpaperAndFinishes() {
		// No activity checks are on, so the preview intent starts and the activity finishes at
		// once.
		LWPhelp activity = Robolectric.buildActivity(LWPhelp.class).setup().get();

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, started.getAction());
		assertEquals(new ComponentName(app, C64asmLWP.class),
				started.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withoutPreviewOpensTheChooserWithAToast() {
		// With checks on, starting an intent that no registered activity resolves throws, which
		// pushes LWPhelp to its next choice.
		shadowOf(app).checkActivities(true);
		ResolveInfo chooser = new ResolveInfo();
		chooser.activityInfo = new ActivityInfo();
		chooser.activityInfo.packageName = "android.wallpaper.chooser";
		chooser.activityInfo.name = "Chooser";
		// Only the chooser is registered, so the preview fails and the chooser starts.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER), chooser);

		LWPhelp activity = Robolectric.buildActivity(LWPhelp.class).setup().get();

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, started.getAction());
		assertEquals(app.getString(R.string.select), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withNeitherShowsItsOwnScreenUntilOk() {
		shadowOf(app).checkActivities(true);

		LWPhelp activity = Robolectric.buildActivity(LWPhelp.class).setup().get();

		// Nothing resolves, so the activity stays open on its own layout.
		assertFalse(activity.isFinishing());
		activity.findViewById(R.id.btnok).performClick();
		assertTrue(activity.isFinishing());
	}
}
