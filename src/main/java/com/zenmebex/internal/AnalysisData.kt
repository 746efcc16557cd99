/*
 * AnalysisData carries optional analysis settings, free-form item maps and two float geometry
 * lists through Android Parcels. writeToParcel writes the fields in a fixed order, and each nested
 * list is written as its size followed by its elements. createFromParcel reads them back in
 * exactly that order, so a change to either side must be mirrored on the other or every later
 * field is misread.
 */
package com.zenmebex.internal

import android.os.Parcel
import android.os.Parcelable

public data class AnalysisData(
  public val items: List<Map<String, Any?>>? = null,
  public val mediaSetId: Int? = null,
  public val analysesId: Int? = null,
  public val timeoutMs: Int? = null,
  public val retryCount: Int? = null,
  public val points: List<List<Float>>? = null,
  public val contours: List<List<Float>>? = null,
) : Parcelable {
  public override fun writeToParcel(parcel: Parcel, flags: Int) {
    // Each nullable field is preceded by a 0/1 presence flag
    val items = items
    if (items == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      // Counts come before contents. For example, points [[1f, 2f], [3f]] is written as 1
      // (present), 2, 2, 1f, 2f, 1, 3f.
      parcel.writeInt(items.size)
      items.forEach { map ->
        parcel.writeInt(map.size)
        map.forEach { (key, value) ->
          parcel.writeString(key)
          // writeValue records a type tag with each value so readValue can rebuild it, and it
          // throws for types Parcel does not support.
          parcel.writeValue(value)
        }
      }
    }
    val mediaSetId = mediaSetId
    if (mediaSetId == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      parcel.writeInt(mediaSetId)
    }
    val analysesId = analysesId
    if (analysesId == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      parcel.writeInt(analysesId)
    }
    val timeoutMs = timeoutMs
    if (timeoutMs == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      parcel.writeInt(timeoutMs)
    }
    val retryCount = retryCount
    if (retryCount == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      parcel.writeInt(retryCount)
    }
    val points = points
    if (points == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      parcel.writeInt(points.size)
      points.forEach { list ->
        parcel.writeInt(list.size)
        list.forEach { number ->
          parcel.writeFloat(number.toFloat())
        }
      }
    }
    val contours = contours
    if (contours == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      parcel.writeInt(contours.size)
      contours.forEach { list ->
        parcel.writeInt(list.size)
        list.forEach { number ->
          parcel.writeFloat(number.toFloat())
        }
      }
    }
  }

  /**
   * Zero means no special contents such as file descriptors are flagged.
   */
  public override fun describeContents(): Int = 0

  public companion object CREATOR : Parcelable.Creator<AnalysisData> {
    /**
     * Kotlin evaluates named arguments in the order they are written, and here that order matches
     * the write order. Reordering these arguments would shift the stream.
     */
    public override fun createFromParcel(parcel: Parcel): AnalysisData =
        AnalysisData(
      items = if (parcel.readInt() == 0) null else mutableListOf<Map<String, Any?>>().let { list ->
        repeat(parcel.readInt()) {
          list += mutableMapOf<String, Any?>().apply {
            repeat(parcel.readInt()) {
              // Keys are non-null Strings on the write side, so the !! holds. The class loader
              // lets readValue resolve app classes inside values.
              this[parcel.readString()!!] = parcel.readValue(AnalysisData::class.java.classLoader)
            }
          }
        }
        list
      },
      mediaSetId = if (parcel.readInt() == 0) null else parcel.readInt(),
      analysesId = if (parcel.readInt() == 0) null else parcel.readInt(),
      timeoutMs = if (parcel.readInt() == 0) null else parcel.readInt(),
      retryCount = if (parcel.readInt() == 0) null else parcel.readInt(),
      points = if (parcel.readInt() == 0) null else mutableListOf<List<Float>>().let { list ->
        repeat(parcel.readInt()) {
          list += mutableListOf<Float>().apply {
            // The rebuilt lists are mutable but exposed only as read-only List.
            repeat(parcel.readInt()) {
              this += parcel.readFloat()
            }
          }
        }
        list
      },
      contours = if (parcel.readInt() == 0) null else mutableListOf<List<Float>>().let { list ->
        repeat(parcel.readInt()) {
          list += mutableListOf<Float>().apply {
            repeat(parcel.readInt()) {
              this += parcel.readFloat()
            }
          }
        }
        list
      },
    )

    /**
     * Parcel calls this when it needs a typed array of this class.
     */
    public override fun newArray(size: Int): Array<AnalysisData?> = arrayOfNulls(size)
  }
}
