/*
 * Checks what MTFPMovieView draws into its TextureView frame. Each test lays the view out at
 * 800x400 over a video whose size is set on the player's shadow, sets subtitles, calls update(),
 * then scans the posted bitmap. The scan looks for non-transparent or exactly coloured pixels. The
 * expected positions follow from the video being scaled to fit the view, with subtitle offsets
 * scaled from the view's centre. Tolerances allow for glyph shapes.
 */
package jp.co.melvinor.android.explore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import stubs.host.ShadowMTFPJNI;
import stubs.host.ShadowTextureView;

@RunWith(RobolectricTestRunner.class)
public class MTFPMovieViewTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/** A laid-out 800x400 view over a video of the given size. */
	private MTFPMovieView show(int videoWidth, int videoHeight, int slots) {
		MTFPMoviePlayer player = new MTFPMoviePlayer();
		ReflectionHelpers.setField(Shadow.extract(player), "videoWidth", videoWidth);
		ReflectionHelpers.setField(Shadow.extract(player), "videoHeight", videoHeight);
		MTFPMovieView view = new MTFPMovieView(activity, player, slots);
		activity.setContentView(view, new FrameLayout.LayoutParams(800, 400));
		// Lets layout finish and the texture become available before anything is drawn.
		shadowOf(Looper.getMainLooper()).idle();
		return view;
	}

	private static Bitmap frame(MTFPMovieView view) {
		return ((ShadowTextureView) Shadow.extract(view)).getPostedFrame();
	}

	/** Bounds of the pixels in area that are not transparent, empty if there are none. */
	private static Rect painted(Bitmap frame, Rect area) {
		Rect bounds = new Rect();
		for (int y = area.top; y < area.bottom; y++) {
			for (int x = area.left; x < area.right; x++) {
				if (Color.alpha(frame.getPixel(x, y)) != 0) {
					// union grows bounds by each 1x1 pixel. While bounds is still empty, the first
					// pixel replaces it.
					bounds.union(x, y, x + 1, y + 1);
				}
			}
		}
		return bounds;
	}

	/**
	 * Compares whole ARGB values, so antialiased edge pixels of the text do not count.
	 */
	private static int count(Bitmap frame, Rect area, int color) {
		int n = 0;
		for (int y = area.top; y < area.bottom; y++) {
			for (int x = area.left; x < area.right; x++) {
				n += frame.getPixel(x, y) == color ? 1 : 0;
			}
		}
		return n;
	}

	private static Rect painted(Bitmap frame) {
		return painted(frame, new Rect(0, 0, frame.getWidth(), frame.getHeight()));
	}

	@Test
	public void drawsSubtitlesFittedToTheScreenWithShadowAndTellsTheEngine() {
		ShadowMTFPJNI.events.clear();
		MTFPMovieView view = show(400, 200, 2);
		// Before any subtitle is set, only the texture event has reached the engine and the view
		// is still INVISIBLE.
		assertEquals("[MTFPMovieViewTextureAvailable[null]]", ShadowMTFPJNI.events.toString());
		assertEquals(View.INVISIBLE, view.getVisibility());

		// Video 400x200 on 800x400: scale 2, centre (400, 200).
		view.setSubtitle(0, "Hello", -100, -50, "serif", 20, 255, 255, 0, true, 0);
		// Offset (100, 50) maps to (600, 300). Alignment 8 puts the text's bottom-right corner
		// there, hence right near 600 and bottom near 300.
		view.setSubtitle(1, "World", 100, 50, "serif", 20, 255, 255, 255, false, 8);
		view.update();
		Bitmap frame = frame(view);
		Rect first = painted(frame, new Rect(0, 0, 400, 400));
		Rect second = painted(frame, new Rect(400, 0, 800, 400));
		assertTrue(first.toString(), first.left >= 200 && first.left < 210 && first.top >= 100 && first.top < 120);
		assertTrue(first.toString(), first.width() > 80 && first.width() < 140);
		assertTrue(second.toString(), second.right > 590 && second.right <= 602 && second.bottom > 295 && second.bottom <= 302);
		// 255,255,0 draws yellow. With the shadow on, black pixels appear next to the text, while
		// the second slot, drawn without a shadow, has none.
		assertTrue("text", count(frame, first, Color.YELLOW) > 50);
		assertTrue("shadow", count(frame, first, Color.BLACK) > 20);
		assertEquals("no shadow", 0, count(frame, second, Color.BLACK));

		// Index 2 with two slots changes nothing, so the next frame must equal the previous one
		// pixel for pixel.
		view.setSubtitle(2, "Past the slots", 0, 0, "serif", 40, 255, 0, 0, false, 4);
		view.update();
		assertTrue(frame.sameAs(frame(view)));
	}

	@Test
	public void rotatesAndScalesByTheSmallerFitForEachOrientation() {
		// Video 200x400 on 800x400: scale 1 upright, 2 on its side.
		MTFPMovieView view = show(200, 400, 1);
		view.setSubtitle(0, "Hello", 50, 0, "serif", 20, 255, 255, 255, false, 4);
		// Offset (50, 0) at scale 1 gives centre (450, 200). Each quarter turn rotates the offset:
		// at scale 2 it becomes (0, 100), then (-50, 0) at scale 1, then (0, -100).
		int[][] centres = {{450, 200}, {400, 300}, {350, 200}, {400, 100}};
		Rect upright = null;
		for (int orientation = 0; orientation < 4; orientation++) {
			view.setOrientation(orientation);
			view.update();
			Rect box = painted(frame(view));
			String at = "orientation " + orientation + ": " + box;
			assertEquals(at, centres[orientation][0], box.centerX(), 8);
			assertEquals(at, centres[orientation][1], box.centerY(), 8);
			if (orientation == 0) {
				upright = box;
			} else if (orientation == 2) {
				// Orientation 2 is back at scale 1, so its width matches the upright box.
				// Orientations 1 and 3 swap width and height and double both.
				assertEquals(at, upright.width(), box.width(), 2);
			} else {
				assertEquals(at, 2 * upright.width(), box.height(), 4);
				assertEquals(at, 2 * upright.height(), box.width(), 4);
			}
		}
	}

	@Test
	public void placesTheTextByEachOfTheNineAlignments() {
		// The video is the size of the view, so the scale is 1 and offset (0, 0) is the view
		// centre (400, 200).
		MTFPMovieView view = show(800, 400, 1);
		for (int alignment = 0; alignment < 9; alignment++) {
			view.setSubtitle(0, "Hello", 0, 0, "serif", 40, 255, 255, 255, false, alignment);
			view.update();
			Rect box = painted(frame(view));
			String at = "alignment " + alignment + ": " + box;
			// alignment % 3 picks which x edge sits on 400 (left, centre or right), and alignment
			// / 3 picks which y edge sits on 200 (top, middle or bottom). For example, 5 is column
			// 2, row 1: right edge and vertical centre.
			int column = alignment % 3;
			int row = alignment / 3;
			assertEquals(at, 400, column == 0 ? box.left : column == 1 ? box.centerX() : box.right, 4);
			if (row == 0) {
				assertTrue(at, box.top >= 200 && box.top < 215);
			} else if (row == 1) {
				assertEquals(at, 200, box.centerY(), 8);
			} else {
				assertEquals(at, 200, box.bottom, 2);
			}
		}
	}

	@Test
	public void emptyOrMissingTextDrawsNothing() {
		MTFPMovieView view = show(800, 400, 2);
		view.setSubtitle(0, "Hello", 0, 0, "serif", 40, 255, 255, 255, true, 4);
		view.update();
		assertTrue(painted(frame(view)).width() > 0);
		// Setting the same slot to empty text leaves the next frame with no painted pixels.
		view.setSubtitle(0, "", 0, 0, "serif", 40, 255, 255, 255, true, 4);
		view.update();
		assertTrue(painted(frame(view)).isEmpty());
	}
}
