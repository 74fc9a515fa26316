/*
 * Carries nothing: writeToParcel writes no fields and createFromParcel returns a new instance, so
 * a parcelled copy is just a fresh object.
 */
package com.prirevik.fd.bean.parceldata

import android.os.Parcel
import android.os.Parcelable

/**
 * What an order's help page hands on to the issue list.
 */
class OrderHelpParcelData : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {}

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<OrderHelpParcelData> {
        override fun createFromParcel(source: Parcel) = OrderHelpParcelData()

        override fun newArray(size: Int) = arrayOfNulls<OrderHelpParcelData>(size)
    }
}
