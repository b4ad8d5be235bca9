// Stand-in for Huawei's com.huawei.hms.location.LocationSettingsResponse (HMS, not served).
package com.huawei.hms.location

class LocationSettingsResponse
