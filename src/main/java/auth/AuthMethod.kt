/*
 * The two HTTP methods an auth request can use.
 */
package auth

/** How an AuthRequest is sent: POST with a form body, or GET. */
enum class AuthMethod {
    GET,
    POST
}
