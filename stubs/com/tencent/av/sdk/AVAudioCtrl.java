// Stand-in for the Tencent AV SDK (a device and renderer): accepts every call and shows no video; microphone and speaker switches (no sound is captured or played).
package com.tencent.av.sdk;

public class AVAudioCtrl {

    AVAudioCtrl() {
    }

    /** Always accepted; returns true. */
    public boolean enableMic(boolean enable) {
        return true;
    }

    /** Always accepted; returns true. */
    public boolean enableSpeaker(boolean enable) {
        return true;
    }
}
