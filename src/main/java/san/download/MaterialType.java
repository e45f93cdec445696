/*
 * Names the kinds of downloaded material and matches a file-type string to one of them by
 * lower-casing it and comparing it with each constant's string.
 */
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

    /**
     * A null or empty type returns null. Otherwise, for example, "Video" lower-cases to "video"
     * and yields VIDEO. PIC's string is empty, so no non-empty input ever matches PIC.
     */
    public static MaterialType fromString(String type) {
        if (! TextUtils.isEmpty(type)) {
            for (MaterialType materialType : MaterialType.values()) {
                if (materialType.mValue.equals(type.toLowerCase())) {
                    return materialType;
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
