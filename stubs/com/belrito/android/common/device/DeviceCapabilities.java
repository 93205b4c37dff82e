// Small stand-in for the maker's device-capabilities helper (com.belrito.android.common.device.DeviceCapabilities):
// video calling needs an H.264 ("video/avc") encoder on the device.
package com.belrito.android.common.device;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

public final class DeviceCapabilities {

    private DeviceCapabilities() {
    }

    public static boolean hasVideoCapability() {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (info.isEncoder()) {
                for (String type : info.getSupportedTypes()) {
                    if ("video/avc".equalsIgnoreCase(type)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
