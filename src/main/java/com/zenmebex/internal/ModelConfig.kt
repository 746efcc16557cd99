package com.zenmebex.internal

import android.os.Parcel
import android.os.Parcelable

/** The settings of one media. This build knows none of them, so every media has the same. */
class ModelConfig : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {}

    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean = other is ModelConfig

    override fun hashCode(): Int = 0

    override fun toString(): String = "ModelConfig()"

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ModelConfig> = object : Parcelable.Creator<ModelConfig> {
            override fun createFromParcel(source: Parcel): ModelConfig = ModelConfig()

            override fun newArray(size: Int): Array<ModelConfig?> = arrayOfNulls(size)
        }
    }
}
