package core

/** What the login form holds: the login (e-mail), the password and the captcha answer, trimmed. */
data class LoginFields(val login: String, val password: String, val captcha: String)
