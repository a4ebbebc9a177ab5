/*
 * Draws subtitle text onto a transparent TextureView laid over the video, so the views beneath
 * show through wherever nothing is drawn. When the surface becomes available, the view hides
 * itself, clears to transparent and sends an MTFPMovieViewTextureAvailable event through MTFPJNI.
 * Callers fill a fixed number of subtitle slots with setSubtitle and set the rotation and an
 * offset. They then call update, which builds a matrix from the view size, the player's video size
 * and the orientation, and redraws every non-empty slot through it.
 */
package jp.co.melvinor.android.explore;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.view.TextureView;
import android.view.View;

//------------------------------------------------------------------------------
// ビデオプレイヤー表示用クラス.
//------------------------------------------------------------------------------
public class MTFPMovieView extends TextureView {

    /**
     * One subtitle slot; text stays null until setSubtitle fills it, x and y are in the centred
     * canvas space that update sets up, and alignment takes 0 to 8.
     */
    private class Subtitle {
        public String text;
        public int x;
        public int y;
        public String fontName;
        public float textSize;
        public int color;
        public boolean shadow;
        public int alignment;
    }
    private MTFPMoviePlayer player;
    private Subtitle[] subtitles;
    private int subtitleCount;
    private int orientation;
    /**
     * Offset of the subtitle origin from the view centre; it is applied before rotation and
     * scaling, so it turns and shrinks with the text.
     */
    private int centerX;
    private int centerY;

    public MTFPMovieView(Context context, MTFPMoviePlayer videoPlayer, int subtitleMax) {
        super(context);
        setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                MTFPLog.debug("MTFPMovieView", "MovieView texture available.");
                setVisibility(View.INVISIBLE);
                // ガラス越しに下のViewが透けるように.
                setOpaque(false);
                // The CLEAR mode wipes every pixel to fully transparent, which drawing a
                // transparent colour in the default blending mode would not do.
                Canvas canvas = lockCanvas();
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                unlockCanvasAndPost(canvas);
                // One parameter slot, left null: the event name alone tells the native side that
                // the surface is ready.
                MTFPEvent eventTexReady = new MTFPEvent("MTFPMovieViewTextureAvailable", 1);
                eventTexReady.setParameter(0, null);
                // 準備が整ったら自分自身を外に知らせる
                MTFPJNI.notifyEvent(eventTexReady);
            }

            // Returning true lets the TextureView release the SurfaceTexture itself.
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                return true;
            }

            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });

        player       = videoPlayer;
        // Every slot is created up front, so setSubtitle and update never meet a null slot; a
        // subtitleMax of zero gives no slots, and update then draws nothing.
        subtitles    = new Subtitle[subtitleMax];
        subtitleCount  = subtitleMax;
        for (int i = 0; i < subtitleCount; i++) {
            subtitles[i] = new Subtitle();
        }
        // 既定値そのまま
        orientation = 0;
        centerX = 0;
        centerY = 0;
    }

    // 回転 (0:0度, 1:90度, 2:180度, 3:270度)
    public void setOrientation(int rotation) {
        // Stored as given; update treats any value other than 1, 2 or 3 as 0.
        orientation = rotation;
    }

    // 字幕設定
    public void setSubtitle(int index, String text, int x, int y, String fontName, int textSize, int r, int g, int b, boolean shadow, int alignment) {
        if (index < subtitleCount) {
            // テキスト
            subtitles[index].text = text;
            // 位置
            subtitles[index].x    = x;
            subtitles[index].y    = y;
            // フォント
            subtitles[index].fontName = fontName;
            // サイズとか色
            subtitles[index].textSize = textSize;
            // Alpha is fixed at 0xff, so subtitle text is always opaque.
            subtitles[index].color    = Color.argb(0xff, r, g, b);
            // ドロップシャドウ
            subtitles[index].shadow = shadow;
            // 描画基準点オフセット
            subtitles[index].alignment = alignment;
        }else{
            MTFPLog.debug("MTFPMovieView", "Invalid subtitle's index.");            
        }
    }
    public void setSubtitleCenter(int x, int y) {
        centerX = x;
        centerY = y;
    }

    // 描画更新
    public void update() {
        // 画面の四隅
        float screenX0 = 0.0f;
        float screenY0 = 0.0f;
        float screenX1 = this.getWidth();
        float screenY1 = this.getHeight();
        // スクリーンサイズ
        float screenSx = screenX1 - screenX0;
        float screenSy = screenY1 - screenY0;
        // 動画サイズ
        float videoSx = player.getVideoWidth();
        float videoSy = player.getVideoHeight();
        float zoomX   = 1.0f;
        float zoomY   = 1.0f;
        float degrees = 0.0f;
        float scale   = 1.0f;

        // At 90 and 270 degrees the video's width lies along the screen's height, so each ratio
        // pairs a video side with the opposite screen side; a half turn keeps the unrotated
        // pairing.
        switch (orientation) {
        case 1:
        {
            // 90度回転
            zoomX = screenSy / videoSx;
            zoomY = screenSx / videoSy;
            degrees = 90.0f;
        }
        break;
        case 2:
        {
            // 180度回転
            zoomX = screenSx / videoSx;
            zoomY = screenSy / videoSy;
            degrees = 180.0f;
        }
        break;
        case 3:
        {
            // 270度回転
            zoomX = screenSy / videoSx;
            zoomY = screenSx / videoSy;
            degrees = 270.0f;
        }
        break;
        case 0:
        default:
        {
            // そのまま
            zoomX = screenSx / videoSx;
            zoomY = screenSy / videoSy;
            degrees = 0.0f;
        }
        break;
        }
        // The smaller factor keeps the whole video on screen. For a 1920x1080 view and 1280x720
        // video at orientation 1: zoomX = 1080/1280 = 0.84375 and zoomY = 1920/720 ≈ 2.67, so scale
        // = 0.84375.
        scale = (zoomX < zoomY) ? zoomX : zoomY;

        // Each update clears and redraws the whole canvas, so a slot whose text is set to null or
        // empty disappears on the next call.
        Canvas canvas = lockCanvas();
        // クリア
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // マトリックス計算
        Matrix matrix = new Matrix();
		// The origin moves to the view centre plus the offset: for a 1920x1080 view with offset
		// (0, 100), subtitle (0, 0) lands at (960, 640) before rotation and scaling.
		matrix.setTranslate((screenX0 + screenX1) / 2 + centerX, (screenY0 + screenY1) / 2 + centerY);
        // Rotation and then scaling both pivot on the view centre, so the video-fit scale also
        // applies to text size and offsets.
        matrix.postRotate(degrees, (screenX0 + screenX1) / 2, (screenY0 + screenY1) / 2);
        matrix.postScale(scale, scale, (screenX0 + screenX1) / 2, (screenY0 + screenY1) / 2);
        // View(Canvas座標)行列をセット、Canvas描画は回転に追従した補正行列となる
        canvas.setMatrix(matrix);

        // 文字の表示
        Paint  paint = new Paint();
        Rect   rect  = new Rect();
        for (Subtitle s : subtitles) {
            if ((s.text != null) && (s.text.length() > 0)) {
                // フォントと文字サイズ
                paint.setTypeface(Typeface.create(s.fontName, Typeface.NORMAL));
                paint.setTextSize(s.textSize);
                // テキストのパラメータ取得
                paint.getTextBounds(s.text, 0, s.text.length(), rect);

                // float 描画位置
                // ・Canvas座標系は画面左上を原点としてY軸が下向きで進むため注意が必要
                // ・基本は左詰で上に乗っているので中央・下・右・中央下に合わせるとき補正する
                float vx = s.x;
                float vy = s.y;

                // 垂直方向 (alignment 0-2:上, 3-5:中央, 6-8:下)
                switch (s.alignment) {
                // paint.ascent() is negative, so subtracting it moves the baseline down: with an
                // ascent of -28, alignments 0 to 2 add 28 so y marks the top, 3 to 5 add 14, and 6
                // to 8 leave y on the baseline.
                case 0:
                case 1:
                case 2:
                {
                    vy -= paint.ascent();
                }
                break;
                case 3:
                case 4:
                case 5:
                {
                    // ベースラインも一緒にさがるのを戻す
                    vy -=paint.ascent()/2;
                }
                break;
                }

                // 水平方向 (alignment 0,3,6:左, 1,4,7:中央, 2,5,8:右)
                switch (s.alignment) {
                // For measured bounds from 2 to 122, centre alignment subtracts 62 and right
                // alignment subtracts 120; alignment values outside 0 to 8 change neither x nor y.
                case 1:
                case 4:
                case 7:
                {
                    vx -= rect.centerX();
                }
                break;
                case 2:
                case 5:
                case 8:
                {
                    vx -= rect.width();
                }
                break;
                }

                // 位置がわかったので描画
                if (s.shadow) {
                    // ドロップシャドウ
                    paint.setColor(Color.BLACK);
                    // The shadow is drawn first, one unit down and right in canvas space, so the
                    // main text covers it.
                    canvas.drawText(s.text, vx+1.0f, vy+1.0f, paint);
                }
                // 本体文字
                paint.setColor(s.color);
                // The colour is set again for every slot because the shadow step may have left the
                // paint black.
                canvas.drawText(s.text, vx, vy, paint);
            }
        }
        // 描画終わり
        unlockCanvasAndPost(canvas);
    }
}
