// Stand-in for RongCloud's ParcelUtils: writes a String field to a Parcel so that
// Parcel.readString reads it back.
package io.rong.common;

import android.os.Parcel;

public class ParcelUtils {

    public static void writeToParcel(Parcel out, String value) {
        out.writeString(value);
    }
}
