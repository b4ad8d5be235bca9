/*
 * Fixes BaseResponse to an Object payload and adds no members of its own.
 */
package app.auth.api;

import responses.BaseResponse;

public final class EmptyResult extends BaseResponse<Object> {}
