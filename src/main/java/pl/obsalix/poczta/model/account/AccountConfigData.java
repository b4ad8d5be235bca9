/*
 * Immutable value of four account flags, all false from the constructor unless Gson
 * deserialization fills them. equals, hashCode and toString all read the same four fields, so
 * equal objects hash alike.
 */
package pl.obsalix.poczta.model.account;

import com.google.gson.annotations.SerializedName;

public final class AccountConfigData {

    @SerializedName("isFree")
    private final boolean isFree;
    @SerializedName("isTeen")
    private final boolean isTeen;
    @SerializedName("isBusinessPackAdmin")
    private final boolean isBusinessPackAdmin;
    @SerializedName("isBusinessPackUser")
    private final boolean isBusinessPackUser;

    /**
     * Gson can still set these final fields by reflection after this constructor runs.
     */
    public AccountConfigData() {
        this.isFree = false;
        this.isTeen = false;
        this.isBusinessPackAdmin = false;
        this.isBusinessPackUser = false;
    }

    public final boolean isTeen() {
        return isTeen;
    }

    public final boolean isNotTeen() {
        return !isTeen;
    }

    @Override
    public final int hashCode() {
        // Each flag maps to 1231 or 1237, as Boolean.hashCode does, folded with factor 31; all
        // false gives 38079808.
        int result = isFree ? 1231 : 1237;
        result = result * 31 + (isTeen ? 1231 : 1237);
        result = result * 31 + (isBusinessPackAdmin ? 1231 : 1237);
        result = result * 31 + (isBusinessPackUser ? 1231 : 1237);

        return result;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other)
            return true;
        // instanceof also rejects null, so equals(null) returns false.
        if (!(other instanceof AccountConfigData)) {
            return false;
        }

        AccountConfigData that = (AccountConfigData) other;

        if (this.isFree != that.isFree)
            return false;
        if (this.isTeen != that.isTeen)
            return false;
        if (this.isBusinessPackAdmin != that.isBusinessPackAdmin)
            return false;
        if (this.isBusinessPackUser != that.isBusinessPackUser)
            return false;

        return true;
    }

    @Override
    public final String toString() {
        return "AccountConfigData(isFree=" + this.isFree
                + ", isTeen=" + this.isTeen
                + ", isBusinessPackAdmin=" + this.isBusinessPackAdmin
                + ", isBusinessPackUser=" + this.isBusinessPackUser
                + ")";
    }

}
