// Stand-in for the Huq SourceKit data SDK (not served). Nothing is collected or sent: it only
// keeps whether recording is on and under which key, so the app's opt-in gate can be seen.
package io.huq.sourcekit;

import android.content.Context;

public class HISourceKit {

    private static HISourceKit instance;

    private String apiKey;
    private boolean recording;

    public static synchronized HISourceKit getInstance() {
        if (instance == null) {
            instance = new HISourceKit();
        }
        return instance;
    }

    public void recordWithAPIKey(String apiKey, Context context) {
        this.apiKey = apiKey;
        recording = true;
    }

    public void stopRecording() {
        recording = false;
    }

    public boolean isRecording() {
        return recording;
    }
}
