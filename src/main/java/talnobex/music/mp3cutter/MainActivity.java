/*
 * runWithAd calls onFinish on the caller's thread before it returns.
 */
package talnobex.music.mp3cutter;

// Stand-in for the app's main screen, outside this project: no interstitial, the callback runs at once.
public class MainActivity {
    public static void runWithAd(OnFinishCallback callback) {
        callback.onFinish();
    }
}
