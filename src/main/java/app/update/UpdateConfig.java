/*
 * Holds no state; every instance equals every other, hashes to 505, and prints fixed flexible (15)
 * and immediate (40) day values.
 */
package app.update;

public final class UpdateConfig {

    public UpdateConfig() {

    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UpdateConfig)) {
            return false;
        }
        // Both day values are constant, so all instances are equal.
        return true;
    }

    @Override
    public final int hashCode() {
        // A constant hash matches equals, which treats every instance alike.
        return 505;
    }

    @Override
    public final String toString() {
        return "Config(flexibleUpdateDaysValue=".concat(String.valueOf(15)).concat(", immediateUpdateDaysValue=").concat(String.valueOf(40)).concat(")");
    }

}
