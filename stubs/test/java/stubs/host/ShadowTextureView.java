// Stand-in of the renderer behind TextureView: Robolectric draws no frames, and its lockCanvas() gives
// null. Once the view is laid out, the surface becomes available as at the renderer's first frame, and
// the view's SurfaceTextureListener hears of it. lockCanvas() draws into a bitmap of the view's size;
// unlockCanvasAndPost() keeps a copy of it as the last frame posted.
package stubs.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(TextureView.class)
public class ShadowTextureView extends org.robolectric.shadows.ShadowTextureView {
	@RealObject private TextureView view;
	private SurfaceTexture surface;
	private Bitmap buffer;
	private Bitmap posted;

	@Implementation
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		if (surface == null && width > 0 && height > 0) {
			surface = new SurfaceTexture(false);
			buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			view.post(() -> view.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, width, height));
		}
	}

	@Implementation
	protected Canvas lockCanvas() {
		return buffer == null ? null : new Canvas(buffer);
	}

	@Implementation
	protected void unlockCanvasAndPost(Canvas canvas) {
		posted = buffer.copy(Bitmap.Config.ARGB_8888, false);
	}

	/** The last frame posted, or null. */
	public Bitmap getPostedFrame() {
		return posted;
	}
}
