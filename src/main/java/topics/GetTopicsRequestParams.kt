/*
 * Carries the two inputs of a Topics request, the ads SDK name and whether to record an
 * observation, with value equality, hashing and a readable form over both.
 */
package topics

public class GetTopicsRequestParams(shouldRecordObservation: Boolean) {

    /**
     * The same constant is used in every instance, so in practice `equals` and `hashCode` differ
     * only by the flag.
     */
    val adsSdkName = "com.google.android.gms.ads"

    val shouldRecordObservation: Boolean

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is GetTopicsRequestParams) {
            return false
        }

        if (adsSdkName != other.adsSdkName) {
            return false
        }
        if (shouldRecordObservation != other.shouldRecordObservation) {
            return false
        }

        return true
    }

    override fun hashCode(): Int {
        var result = adsSdkName.hashCode()
        // 1231 and 1237 are the values `java.lang.Boolean.hashCode` gives for true and false.
        result = 31 * result + if (shouldRecordObservation) 1231 else 1237
        return result
    }

    public override fun toString(): String {
        return "GetTopicsRequest: adsSdkName=$adsSdkName, shouldRecordObservation=$shouldRecordObservation"
    }

    init {
        this.shouldRecordObservation = shouldRecordObservation
    }
}
