/*
 * Builds the zzdz location client for the GoogleApiClient framework, passing the context, looper,
 * client settings and connection callbacks straight through. The options object is cast to
 * NoOptions, so any other options type fails with ClassCastException.
 */
package location.fused;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.internal.location.zzdz;

public final class LocationClientBuilder extends Api.AbstractClientBuilder {
    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object obj, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener onConnectionFailedListener) {
        Api.ApiOptions.NoOptions noOptions = (Api.ApiOptions.NoOptions) obj;
        return new zzdz(context, looper, clientSettings, connectionCallbacks, onConnectionFailedListener);
    }
}
