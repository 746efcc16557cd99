package com.zenmebex.liveness.sdk.core.model

import android.os.Parcel
import android.os.Parcelable

public class StatusTypeCreator : Parcelable.Creator<KeyType> {
    public override fun createFromParcel(
        parcel: Parcel,
    ): KeyType {
        return readStatusType(parcel)
    }

    public override fun newArray(
        size: Int,
    ): Array<KeyType?> {
        return newStatusTypeArray(size)
    }

    public fun readStatusType(parcel: Parcel): KeyType {
        parcel.run {
            val statusTypeTemp = readString()!!
            val intValue = statusTypeTemp.let { KeyType.valueOf(it) }

            return intValue
        }
    }

    public fun newStatusTypeArray(size: Int): Array<KeyType?> {
        return arrayOfNulls(size)
    }
}
