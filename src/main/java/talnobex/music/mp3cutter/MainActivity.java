package talnobex.music.mp3cutter;

// The app's main screen lies outside this project; this holds only the step the chooser calls.
// Interstitial ads are a stand-in here: no ad is shown, and the callback runs at once.
public class MainActivity {
    public static void runWithAd(OnFinishCallback callback) {
        callback.onFinish();
    }
}
