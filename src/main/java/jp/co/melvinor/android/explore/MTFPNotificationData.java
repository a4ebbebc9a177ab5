/*
 * Holds the settings for one local notification: ticker, title, body text, delay, icon resource
 * id, sound choice, and whether it may show while the app is in the foreground. Fields start at
 * Java defaults, except soundFile, which starts empty.
 */
package jp.co.melvinor.android.explore;

import java.util.Random;

//------------------------------------------------------------------------------
// ローカル通知パラメータ受け渡しクラス
//------------------------------------------------------------------------------

public class MTFPNotificationData {
    // 通知の文言
    private String ticker;
    //通知のタイトル
    private String title;
    // 通知の本文
    private String text;
    // 通知の遅延
    private long delay;
    // 通知のアイコンRID
    private int  icon;
    // サウンドを既定のものにするかどうか
    private boolean soundDefault;
    // 鳴らすサウンドファイル
    private String soundFile;
    // アプリ起動中の通知可否
    private boolean foregroundEnable;
    public MTFPNotificationData() {
        soundFile = "";
        soundDefault = false;
    }
    // Get系メソッド

    // 通知IDを発行(本来はほかと重複しなければいい)
    public int getNotificationId() {
        // A fresh Random draws a new value on every call, so the id can be negative and two calls
        // on the same object usually differ; keep the returned id if it is needed again.
        return new Random().nextInt();
    }
    public String getTicker() {
        return ticker;
    }
    public String getTitle() {
        return title;
    }
    public String getText() {
        return text;
    }
    public long getDelay() {
        return delay;
    }
    public int getIcon() {
        return icon;
    }
    public boolean getForegroundEnable() {
        return foregroundEnable;
    }
    public boolean getSoundDefault() {
        return soundDefault;
    }
    public String getSoundFile() {
        return soundFile;
    }
    // Set系メソッド
    public void setTicker(String newTicker) {
        ticker = newTicker;
    }
    public void setTitle(String newTitle) {
        title = newTitle;
    }
    public void setText(String newText) {
        text = newText;
    }
    public void setDelay(long newDelay) {
        delay = newDelay;
    }
    public void setIcon(int newIcon) {
        icon = newIcon;
    }
    public void setForegroundEnable(boolean newIsForegroundEnable) {
        foregroundEnable = newIsForegroundEnable;
    }
    /**
     * Takes no argument and only turns the default sound on; nothing here turns it back off.
     */
    public void setSoundDefault() {
        soundDefault = true;
    }
    public void setSoundFile(String newSoundFile) {
        soundFile = newSoundFile;
    }
}
