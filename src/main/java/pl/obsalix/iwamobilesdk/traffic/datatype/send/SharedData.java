package pl.obsalix.iwamobilesdk.traffic.datatype.send;

import com.google.gson.annotations.SerializedName;

public abstract class SharedData {

    /**
     * Whether {@link #setPageViewId(String)} stores the given id.
     */
    public transient boolean enabled;

    /**
     * Identification of a page visit.
     */
    @SerializedName("PageView_ID")
    private String pageViewId;

    /**
     * Both constructors leave enabled false and pageViewId null. Subclasses set enabled to accept
     * a page view id.
     */
    public SharedData() {}

    /**
     * Sets {@link #pageViewId} only if the {@link #enabled} flag is set.
     *
     * @param pageViewId identification of a page visit
     */
    public final void setPageViewId(String pageViewId) {
        if (enabled) {
            this.pageViewId = pageViewId;
        }
    }

    /** Used by subclasses; the argument is ignored. */
    public SharedData(int i) {}
}
