/*
 * Robolectric tests that drive a C64asmLWP engine directly, with a fresh service and engine before
 * each test. A test sizes the surface through onSurfaceChanged, draws frames onto a recording
 * canvas, and checks the text lines and pixels drawn. Frame timing is read from the main looper's
 * schedule. The disassembly test parses each newly listed line back into a 6502 addressing mode
 * and checks that the operand, the bytes and the running address agree. Touches and preference
 * changes go in through the engine's own callbacks.
 */
package fr.belmeren.LWP.C64asm.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class C64asmLWPTest {

	/** A surface's canvas that keeps the lines drawn and the paint they were drawn with. */
	static class Recorder extends Canvas {
		/**
		 * Every string passed to drawText during one frame, in drawing order.
		 */
		final List<String> lines = new ArrayList<>();
		final Bitmap bitmap;
		Paint paint;

		Recorder(Bitmap bitmap) {
			super(bitmap);
			this.bitmap = bitmap;
		}

		@Override
		public void drawText(String text, float x, float y, Paint p) {
			lines.add(text);
			// Keeps only the last paint, which the tests use to measure the font and its line
			// spacing.
			paint = p;
			// Still draws into the bitmap, so pixel checks see real glyphs and not just recorded
			// strings.
			super.drawText(text, x, y, p);
		}
	}

	/**
	 * The eight conditional branches; each listed branch must decode as relative.
	 */
	static final Set<String> BRANCHES = new HashSet<>(
			Arrays.asList("BPL", "BMI", "BVC", "BVS", "BCC", "BCS", "BNE", "BEQ"));
	/**
	 * The only mnemonics the accumulator form, operand "A", is accepted for.
	 */
	static final Set<String> SHIFTS = new HashSet<>(Arrays.asList("ASL", "ROL", "LSR", "ROR"));

	C64asmLWP service;
	C64asmLWP.LWPEngine engine;

	@Before
	public void startEngine() {
		service = Robolectric.setupService(C64asmLWP.class);
		engine = (C64asmLWP.LWPEngine) service.onCreateEngine();
	}

	static Recorder frame(C64asmLWP.LWPEngine engine, int width, int height) {
		Recorder canvas = new Recorder(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
		engine.drawWP(canvas);
		return canvas;
	}

	Recorder frame() {
		// Sizing the surface first sets the text size and the number of lines for 480 by 800
		// before the frame is drawn.
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBX_8888, 480, 800);
		return frame(engine, 480, 800);
	}

	static long nextFrameDelay() {
		Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
		// A zero Duration means no task is scheduled and gives -1; otherwise the result is the
		// milliseconds from now to the next task.
		return next.isZero() ? -1 : next.toMillis() - SystemClock.uptimeMillis();
	}

	/** Runs the main looper up to the frame that comes first. */
	static void runPendingFrame() {
		// idleFor runs every task due within that span, so the pending frame runs and schedules
		// the one after it.
		shadowOf(Looper.getMainLooper()).idleFor(nextFrameDelay(), TimeUnit.MILLISECONDS);
	}

	void touch(int action, float x, float y) {
		// Down time and event time are both 0, and metaState is 0.
		engine.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void bootLinesShowInTheMonospaceFont() {
		Recorder canvas = frame();
		Bitmap bitmap = canvas.bitmap;

		assertEquals("** COMMODORE 64 BASIC V2 **", canvas.lines.get(10));
		assertEquals(C64asmLWP.REFTXT, canvas.lines.get(11));
		assertEquals("LOAD \"FAKE ASM MON\",9,1", canvas.lines.get(14));
		assertEquals("RUN", canvas.lines.get(17));
		// CBMpixel.ttf is monospace: a narrow and a wide letter take the same width.
		assertEquals(canvas.paint.measureText("IIII"), canvas.paint.measureText("MMMM"), 0.01f);
		// The bottom-right corner must hold the background colour, so the frame fills the whole
		// surface.
		assertEquals(0xff4242e7, bitmap.getPixel(479, 799));
		boolean textDrawn = false;
		float spacing = canvas.paint.getFontSpacing();
		for (int x = 0; x < 480 && !textDrawn; x++)
			for (int y = (int) (10 * spacing); y < 11 * spacing; y++)
				textDrawn |= bitmap.getPixel(x, y) == 0xffa5a5ff;
		assertTrue(textDrawn);
	}

	@Test
	public void eachFrameScrollsOneLineAndListsTheInstructionThatFollows() {
		List<String> before = frame().lines;
		Set<String> modes = new HashSet<>();
		Set<String> seen = new HashSet<>();
		int expected = 0x1000;
		for (int n = 0; n < 4000; n++) {
			List<String> lines = frame(engine, 480, 800).lines;
			int last = lines.size() - 1;
			// Every line but the first of the previous frame reappears one place up, so only the
			// last line is new.
			assertEquals(before.subList(1, before.size()), lines.subList(0, last));
			before = lines;

			String line = lines.get(last);
			// The address starts at 0x1000 and then has to match the previous address plus the
			// previous byte count.
			assertEquals(line, String.format("%04X", expected), line.substring(0, 4));
			// Column layout: address in 0–3, up to three hex bytes in 6–15, a space at 16,
			// mnemonic in 17–19, operand from 21.
			String[] bytes = line.substring(6, 16).trim().split(" ");
			assertEquals(line, ' ', line.charAt(16));
			String mnemonic = line.substring(17, 20);
			String operand = line.length() > 20 ? line.substring(21) : "";
			int op = Integer.parseInt(bytes[0], 16);
			String b1 = bytes.length > 1 ? bytes[1] : "", b2 = bytes.length > 2 ? bytes[2] : "";
			String mode;
			// The first matching rule sets the mode. For example, bytes "A9 10" with operand "#10"
			// give immediate.
			if (bytes.length == 1 && mnemonic.equals("???") && operand.isEmpty()) mode = "unknown";
			else if (bytes.length == 1 && operand.isEmpty()) mode = "implied";
			else if (bytes.length == 1 && operand.equals("A") && SHIFTS.contains(mnemonic)) mode = "accumulator";
			else if (bytes.length == 2 && BRANCHES.contains(mnemonic)) {
				// The cast sign-extends the offset: "FE" becomes -2, so a branch at 0x1000 targets
				// 0x1000+2-2, written "1000".
				int offset = (byte) Integer.parseInt(b1, 16);
				assertEquals(line, String.format("%02X", expected + 2 + offset), operand);
				mode = "relative";
			}
			else if (bytes.length == 2 && operand.equals("#" + b1)) mode = "immediate";
			else if (bytes.length == 2 && operand.equals(b1)) mode = "zero page";
			else if (bytes.length == 2 && operand.equals(b1 + ",X")) mode = "zero page,X";
			else if (bytes.length == 2 && operand.equals(b1 + ",Y") && mnemonic.matches("STX|LDX")) mode = "zero page,Y";
			else if (bytes.length == 2 && operand.equals("(" + b1 + ",X)")) mode = "(indirect,X)";
			else if (bytes.length == 2 && operand.equals("(" + b1 + "),Y")) mode = "(indirect),Y";
			else if (bytes.length == 3 && operand.equals(b2 + b1)) mode = "absolute";
			else if (bytes.length == 3 && operand.equals(b2 + b1 + ",X")) mode = "absolute,X";
			else if (bytes.length == 3 && operand.equals(b2 + b1 + ",Y")) mode = "absolute,Y";
			else if (bytes.length == 3 && operand.equals("(" + b2 + b1 + ")") && mnemonic.equals("JMP")) mode = "indirect";
			else throw new AssertionError("operand does not fit its bytes: " + line);
			assertFalse(line, BRANCHES.contains(mnemonic) && !mode.equals("relative"));
			if (op == 0x20) assertEquals(line, "JSR absolute", mnemonic + " " + mode);
			if (op == 0xCA) assertEquals(line, "DEX implied", mnemonic + " " + mode);
			modes.add(mode);
			seen.add(mnemonic);
			expected += bytes.length;
		}
		// All 14 modes above, including unknown, must appear within the 4000 frames.
		assertEquals(14, modes.size());
		assertTrue(seen.containsAll(Arrays.asList("JSR", "DEX")));
	}

	@Test
	public void surfaceChangeFitsTheReferenceLineAndCountsTheLines() {
		Recorder canvas = frame();
		Paint paint = new Paint(canvas.paint);
		// The text size is the largest whole step at which REFTXT fits 480 pixels: one point more
		// makes it overflow.
		assertTrue(paint.measureText(C64asmLWP.REFTXT) < 480);
		paint.setTextSize(paint.getTextSize() + 1);
		assertTrue(paint.measureText(C64asmLWP.REFTXT) >= 480);
		// A line count of floor(800 / spacing) + 1 includes a partly shown line at the bottom.
		assertEquals((int) (800 / canvas.paint.getFontSpacing()) + 1, canvas.lines.size());

		// A surface too tall for the text buffer stops at its last line.
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBX_8888, 480, 4000);
		assertEquals(C64asmLWP.maxLignes, frame(engine, 480, 4000).lines.size());
	}

	@Test
	public void tapShowsTheAsciiArtAndDragDoesNot() {
		String art = "         IIIIIIIII";
		frame();
		// A 30-pixel move between down and up counts as a drag and shows nothing.
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		touch(MotionEvent.ACTION_UP, 100, 130);
		assertFalse(frame(engine, 480, 800).lines.contains(art));

		touch(MotionEvent.ACTION_DOWN, 200, 300);
		touch(MotionEvent.ACTION_UP, 210, 305);
		assertEquals(art, frame(engine, 480, 800).lines.get(5));
	}

	@Test
	public void changedSpeedSetsTheDelayOfTheNextFrame() {
		// Becoming visible schedules a frame at the default delay of 200 ms.
		engine.onVisibilityChanged(true);
		assertEquals(200, nextFrameDelay());

		service.getSharedPreferences(C64asmLWP.SHARED_PREFS_NAME, 0).edit()
				.putString("lwp_speed", "50").commit();
		// The new speed shows only after the frame already pending runs and schedules the next one
		// at 50 ms.
		runPendingFrame();
		assertEquals(50, nextFrameDelay());
	}

	@Test
	public void hiddenOrDestroyedSurfaceLeavesNoFramePending() {
		// Hiding the surface and destroying it must each remove the pending frame.
		engine.onVisibilityChanged(true);
		engine.onVisibilityChanged(false);
		assertEquals(-1, nextFrameDelay());

		engine.onVisibilityChanged(true);
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		assertEquals(-1, nextFrameDelay());
	}
}
