/*
 * Serves as one Parcelable.Creator for seventeen result kinds, and the constructor's type code
 * picks the branch in both createFromParcel and newArray. Codes 0 to 4 build two readers for a map
 * model and pass both to PlatformSelector. Code 5 walks a SafeParcel-encoded object to recover a
 * RemoteMessage bundle, and the other codes read fields straight from the Parcel. Any code outside
 * 0 to 15 falls through to TcfConsentData. Parcel data carries no field names, so each branch must
 * read in the same order the object was written.
 */
package pl.obsalix.msb.maps.model

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.common.internal.BinderWrapper
import com.google.android.material.badge.BadgeState
import com.google.firebase.messaging.RemoteMessage
import com.google.firebase.perf.metrics.Counter
import com.google.firebase.perf.metrics.Trace
import java.util.Locale
import platform.PlatformSelector
import pl.obsalix.rodo.dynamic.BoardData
import pl.obsalix.rodo.dynamic.Data
import pl.obsalix.rodo.dynamic.DynamicMessageData
import pl.obsalix.rodo.dynamic.KeywordsData
import pl.obsalix.rodo.tcf.ConsentItem
import pl.obsalix.rodo.tcf.RawData
import pl.obsalix.rodo.tcf.TcfConsentData

/**
 * Creator shared by several parcelable types; [type] selects which one is read or allocated.
 */
class ParcelableModelCreator(val type: Int) :
    Parcelable.Creator<Any?> {
    /**
     * Reads from the current data position of source, and the nested CREATOR calls below consume
     * from that same position, so they must sit exactly where the writer placed their data.
     */
    override fun createFromParcel(source: Parcel): Any? {
        return when (type) {
            // Map model types: PlatformSelector decides which of the two readers is used.
            0 -> {
                val t1 = GoogleModelFromParcel(source, 2)
                val t2 = MapStyleOptionsFromParcel(source)

                // The as cast throws ClassCastException if the selected result is not a
                // MapStyleOptions, and the same holds for the cast in each of the other map
                // branches.
                PlatformSelector.select(t2, t1) as MapStyleOptions

            }
            1 -> {
                val t1 = GoogleModelFromParcel(source, 3)
                // Building this reader only stores source, and nothing is read from the parcel
                // until its invoke runs.
                val t2 = MarkerOptionsReader(source)

                PlatformSelector.select(t2, t1) as MarkerOptions

            }
            2 -> {
                val t1 = GoogleModelFromParcel(source, 4)
                val t2 = PatternItemReader(source)

                PlatformSelector.select(t2, t1) as PatternItem

            }
            3 -> {
                val t1 = GoogleModelFromParcel(source, 5)
                val t2 = PolylineOptionsReader(source)

                PlatformSelector.select(t2, t1) as PolylineOptions
            }
            4 -> {
                val t1 = GoogleModelFromParcel(source, 6)
                val t2 = VisibleRegionReader(source)

                PlatformSelector.select(t2, t1) as VisibleRegion
            }
            5 -> {
                // Stays null when no field with id 2 is present, and RemoteMessage then receives a
                // null bundle.
                var remoteMsg: Bundle? = null
                // Returns the position where this object's data ends, which bounds the field loop
                // below.
                val header = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.validateObjectHeader(source)
                // Only field 2 (the message bundle) is read; all other fields are skipped.
                while (source.dataPosition() < header) {
                    // Each header encodes a field id and that field's length, which is what lets
                    // unknown fields be skipped.
                    val fieldHeader =
                        com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readHeader(
                            source
                        )
                    when (com.google.android.gms.common.internal.safeparcel.SafeParcelReader.getFieldId(
                        fieldHeader
                    )) {
                        2 -> {
                            remoteMsg =
                                com.google.android.gms.common.internal.safeparcel.SafeParcelReader.createBundle(source, fieldHeader)
                        }
                        else -> com.google.android.gms.common.internal.safeparcel.SafeParcelReader.skipUnknownField(source, fieldHeader)
                    }
                }
                // Throws if the loop did not stop exactly at the end position returned by
                // validateObjectHeader.
                com.google.android.gms.common.internal.safeparcel.SafeParcelReader.ensureAtEnd(source, header)

                RemoteMessage(remoteMsg)
            }
            6 -> BinderWrapper(source)
            7 -> {
                // u, w, x, y and E are given values here that the reads further down in this block
                // overwrite from source.
                BadgeState.State().apply {
                    u = 255
                    w = -2
                    x = -2
                    y = -2
                    E = true
                    // Reads an int, seven serializables, an int, a string, three ints, two
                    // strings, an int, and then thirteen serializables, and this sequence must
                    // mirror the writer.
                    m = source.readInt()
                    // readSerializable can yield null, and the nullable casts keep a null as null
                    // instead of throwing.
                    n = source.readSerializable() as Int?
                    o = source.readSerializable() as Int?
                    p = source.readSerializable() as Int?
                    q = source.readSerializable() as Int?
                    r = source.readSerializable() as Int?
                    s = source.readSerializable() as Int?
                    t = source.readSerializable() as Int?
                    u = source.readInt()
                    v = source.readString()
                    w = source.readInt()
                    x = source.readInt()
                    y = source.readInt()
                    A = source.readString()
                    B = source.readString()
                    C = source.readInt()
                    D = source.readSerializable() as Int?
                    F = source.readSerializable() as Int?
                    G = source.readSerializable() as Int?
                    H = source.readSerializable() as Int?
                    I = source.readSerializable() as Int?
                    J = source.readSerializable() as Int?
                    K = source.readSerializable() as Int?
                    N = source.readSerializable() as Int?
                    L = source.readSerializable() as Int?
                    M = source.readSerializable() as Int?
                    E = source.readSerializable() as Boolean?
                    z = source.readSerializable() as Locale?
                    O = source.readSerializable() as Boolean?
                }
            }

            8 -> Counter(source)
            9 -> {
                val trace = Trace(
                    source,
                    false
                )
                trace
            }
            10 -> {
                // The read order is int, string, long, while the constructor takes the long before
                // the name.
                val id = source.readInt()
                val name = source.readString()
                val registerTime = source.readLong()
                BoardData(id, registerTime, name)
            }
            11 -> {
                val id = source.readInt()
                val name = source.readString()
                val pageId = source.readLong()
                // The nested KeywordsData is read in place from the same position, right after
                // pageId.
                val fromParcel = KeywordsData.CREATOR.createFromParcel(source)
                Data(id, name, pageId, fromParcel)
            }
            12 -> {
                val boardName = source.readString()
                // pageId is read as an int here, whereas the Data branch reads its pageId as a
                // long.
                val pageId = source.readInt()
                val fromParcel = Data.CREATOR.createFromParcel(source)
                DynamicMessageData(boardName, pageId, fromParcel)
            }
            13 -> {
                // Kotlin evaluates arguments left to right, so the four strings reach the
                // parameters in the order they are read.
                KeywordsData(
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString()
                )
            }
            14 -> {
                val id = source.readString()
                val text = source.readString()
                // readValue resolves the stored class through ConsentItem's class loader, and a
                // stored null passes the nullable cast as null.
                val language = source.readValue(ConsentItem::class.java.classLoader) as com.google.gson.s_2?
                ConsentItem(id, text, language)
            }
            15 -> {
                val jsonStringVersion = source.readString()
                // Each list is preceded by its count: a count of 2 reads two ConsentItem records,
                // a count of 0 gives an empty list, and a negative count makes the ArrayList
                // constructor throw.
                val consentsSize = source.readInt()
                val consents = ArrayList<ConsentItem>(consentsSize)
                for (i in 0 until consentsSize) {
                    val consent = ConsentItem.CREATOR.createFromParcel(source)
                    consents.add(consent as ConsentItem)
                }
                // This second count sits directly after the last consent record, so the two loops
                // must run in this order.
                val functionsSize = source.readInt()
                val specialFunctions = ArrayList<ConsentItem>(functionsSize)
                for (i in 0 until functionsSize) {
                    val spFun = ConsentItem.CREATOR.createFromParcel(source)
                    specialFunctions.add(spFun as ConsentItem)
                }
                RawData(jsonStringVersion, consents, specialFunctions)
            }
            else -> {
                // Reached for every type code outside 0 to 15, including negative ones.
                val boardName = source.readString()
                val pageId = source.readInt()
                val fromParcel = RawData.CREATOR.createFromParcel(source)
                TcfConsentData(boardName, pageId, fromParcel)
            }
        }
    }

    /**
     * Uses the same type mapping as createFromParcel, so the arrays match the objects it produces,
     * and any unlisted code again yields TcfConsentData.
     */
    override fun newArray(size: Int): Array<out Any?> = when (type) {
        0 -> arrayOfNulls<MapStyleOptions>(size)
        1 -> arrayOfNulls<MarkerOptions>(size)
        2 -> arrayOfNulls<PatternItem>(size)
        3 -> arrayOfNulls<PolylineOptions>(size)
        4 -> arrayOfNulls<VisibleRegion>(size)
        5 -> arrayOfNulls<RemoteMessage>(size)
        6 -> arrayOfNulls<BinderWrapper>(size)
        7 -> arrayOfNulls<BadgeState.State>(size)
        8 -> arrayOfNulls<Counter>(size)
        9 -> arrayOfNulls<Trace>(size)
        10 -> arrayOfNulls<BoardData>(size)
        11 -> arrayOfNulls<Data>(size)
        12 -> arrayOfNulls<DynamicMessageData>(size)
        13 ->arrayOfNulls<KeywordsData>(size)
        14 ->arrayOfNulls<ConsentItem>(size)
        15 -> arrayOfNulls<RawData>(size)
        else -> arrayOfNulls<TcfConsentData>(size)
    }
}
