package jp.co.melvinor.android.explore;

import android.media.MediaPlayer;

//------------------------------------------------------------------------------
// 動画プレイヤー. MTFPMovieView は動画サイズを読む.
//------------------------------------------------------------------------------
public class MTFPMoviePlayer extends MediaPlayer {
}
