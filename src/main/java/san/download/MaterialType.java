package san.download;

import android.text.TextUtils;

public enum MaterialType {
    APP("app"),
    PIC(""),
    VIDEO("video"),
    FILE("file");

    private String mValue;

    private MaterialType(String value) {
        mValue = value;
    }

    public static MaterialType fromString(String type) {
        if (! TextUtils.isEmpty(type)) {
            for (MaterialType message : MaterialType.values()) {
                if (message.mValue.equals(type.toLowerCase())) {
                    return message;
                }
            }
        }

        return null;
    }

    @Override
    public String toString() {
        return mValue;
    }
}
