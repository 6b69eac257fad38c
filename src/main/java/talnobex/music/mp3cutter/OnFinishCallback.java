/*
 * Single-method callback that MainActivity.runWithAd invokes when its work is done.
 */
package talnobex.music.mp3cutter;

public interface OnFinishCallback {
    void onFinish();
}
