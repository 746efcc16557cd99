/*
 * Lists the liveness actions and parcels each one as its constant name, which KeyTypeCreator reads
 * back through valueOf.
 */
package com.zenmebex.liveness.sdk.core.model

import android.os.Parcel
import android.os.Parcelable

/** The actions that the liveness screen asks the user for. */
enum class KeyType : Parcelable {
    SELFIE,
    ONE_SHOT,
    SCAN,
    SMILE,
    BLINK,
    HEAD_UP,
    HEAD_DOWN,
    HEAD_LEFT,
    HEAD_RIGHT,
    ;

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Only the name is written, so the reading side must have a constant with exactly that
        // name.
        parcel.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<KeyType> = KeyTypeCreator()
    }
}
