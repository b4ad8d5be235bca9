/*
 * Wraps a JSON payload whose value sits under the "data" key.
 */
package pl.obsalix.poczta.auth.api.response.success

import com.google.gson.annotations.SerializedName

data class ApiResponse<T>(@SerializedName(value = "data") val data: T)
