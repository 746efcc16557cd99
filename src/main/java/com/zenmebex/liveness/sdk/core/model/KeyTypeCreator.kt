/*
 * Rebuilds a KeyType from a Parcel by reading the constant name that KeyType.writeToParcel wrote
 * and looking it up with valueOf.
 */
package com.zenmebex.liveness.sdk.core.model

import android.os.Parcel
import android.os.Parcelable

public class KeyTypeCreator : Parcelable.Creator<KeyType> {
    public override fun createFromParcel(
        parcel: Parcel,
    ): KeyType {
        return readKeyType(parcel)
    }

    public override fun newArray(
        size: Int,
    ): Array<KeyType?> {
        return newKeyTypeArray(size)
    }

    public fun readKeyType(parcel: Parcel): KeyType {
        parcel.run {
            // A null name fails the !! check, and a name that matches no constant makes valueOf
            // throw IllegalArgumentException.
            val keyTypeName = readString()!!
            return keyTypeName.let { KeyType.valueOf(it) }
        }
    }

    public fun newKeyTypeArray(size: Int): Array<KeyType?> {
        return arrayOfNulls(size)
    }
}
