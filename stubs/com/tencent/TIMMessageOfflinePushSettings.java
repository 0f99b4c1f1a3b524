// Stand-in for the Tencent cloud IM SDK: a message's offline push settings (only stored).
package com.tencent;

import android.net.Uri;

public class TIMMessageOfflinePushSettings {
    private String descr;
    private Uri sound;
    private boolean enabled;

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public String getDescr() {
        return descr;
    }

    public void setSound(Uri sound) {
        this.sound = sound;
    }

    public Uri getSound() {
        return sound;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
