/*
 * Tests that inflate LWPsettings and inspect the rows of its ListView through the adapter. The
 * first row, speed, opens a dialog backed by ImageArrayAdapter. Picking an entry there stores the
 * matching value in the engine's preferences and changes the delay of a running engine's next
 * frame. The second row launches a market search. IconPreference is checked to notify its list
 * only when a new icon is set.
 */
package fr.belmeren.LWP.C64asm.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LWPsettingsTest {

	LWPsettings activity;
	ListView list;

	@Before
	public void open() {
		activity = Robolectric.buildActivity(LWPsettings.class).setup().get();
		list = activity.getListView();
	}

	View row(int position) {
		// A null convertView builds a fresh row on each call, so it reflects the preference's
		// current state.
		return list.getAdapter().getView(position, null, list);
	}

	static Drawable icon(View row) {
		ImageView image = (ImageView) row.findViewById(R.id.icon);
		// The icon view must be shown, not just present in the row layout.
		assertEquals(View.VISIBLE, image.getVisibility());
		return image.getDrawable();
	}

	AlertDialog pressSpeed() {
		// Position 0 is the speed row. idle runs the posted work so the dialog exists before it is
		// fetched.
		list.performItemClick(row(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void showsTheSpeedAndStoreRowsWithTheirIcons() {
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(activity.getString(R.string.speed_title),
				((TextView) row(0).findViewById(android.R.id.title)).getText().toString());
		assertNotNull(icon(row(0)));
		assertEquals(activity.getString(R.string.more),
				((TextView) row(1).findViewById(android.R.id.title)).getText().toString());
		assertEquals(activity.getString(R.string.wallpapers),
				((TextView) row(1).findViewById(android.R.id.summary)).getText().toString());
		assertNotNull(icon(row(1)));
	}

	@Test
	public void speedDialogShowsAnImageARowAndChecksTheStoredValue() {
		String[] entries = activity.getResources().getStringArray(R.array.vitesse);
		ListAdapter rows = pressSpeed().getListView().getAdapter();

		assertTrue(rows instanceof ImageArrayAdapter);
		// One row for each of the five labels in R.array.vitesse.
		assertEquals(5, rows.getCount());
		for (int i = 0; i < 5; i++) {
			View row = rows.getView(i, null, list);
			assertNotNull(((ImageView) row.findViewById(R.id.image)).getDrawable());
			CheckedTextView check = (CheckedTextView) row.findViewById(R.id.check);
			assertEquals(entries[i], check.getText().toString());
			// The stored value is the default, 200, the third entry.
			assertEquals(i == 2, check.isChecked());
		}
	}

	@Test
	public void pickedSpeedIsStoredAndSetsTheRunningWallpapersNextFrame() {
		C64asmLWP service = Robolectric.setupService(C64asmLWP.class);
		// The engine is created in the same application, so it reads the same preferences file as
		// the settings screen.
		C64asmLWP.LWPEngine engine = (C64asmLWP.LWPEngine) service.onCreateEngine();
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBX_8888, 480, 800);
		assertEquals(200, C64asmLWPTest.nextFrameDelay());

		AlertDialog dialog = pressSpeed();
		ListView choices = dialog.getListView();
		choices.performItemClick(choices.getAdapter().getView(4, null, choices), 4, 4);
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(dialog.isShowing());
		// The stored value comes from R.array.vitobj at the picked index, which runs parallel to
		// the labels.
		assertEquals(activity.getResources().getStringArray(R.array.vitobj)[4],
				service.getSharedPreferences(C64asmLWP.SHARED_PREFS_NAME, 0).getString("lwp_speed", null));
		// After the pending frame runs, the engine reschedules with the new speed.
		C64asmLWPTest.runPendingFrame();
		assertEquals(50, C64asmLWPTest.nextFrameDelay());
	}

	@Test
	public void storeRowOpensTheStoresSearch() {
		list.performItemClick(row(1), 1, 1);

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		// The store row's intent uses the market scheme.
		assertEquals("market", started.getData().getScheme());
	}

	@Test
	public void iconPreferenceIgnoresNullAndRebindsForANewIcon() {
		IconPreference store = (IconPreference) activity.getPreferenceScreen().getPreference(1);
		int[] changes = {0};
		// Counts change notifications on the list adapter, which fire when a preference asks to be
		// redrawn.
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});
		Drawable before = icon(row(1));

		// A null icon changes nothing and sends no notification.
		store.setIcon(null);
		assertEquals(0, changes[0]);
		// Each rebuilt row gets its own Drawable instance, so the test compares their shared
		// constant state.
		assertSame(before.getConstantState(), icon(row(1)).getConstantState());

		Drawable red = new ColorDrawable(0xffff0000);
		store.setIcon(red);
		assertEquals(1, changes[0]);
		assertSame(red, icon(row(1)));
		// Setting the same drawable again sends no second notification.
		store.setIcon(red);
		assertEquals(1, changes[0]);
	}
}
