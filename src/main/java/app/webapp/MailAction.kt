/*
 * Each constant pairs its Java name with an argument template; the camel-case function name is
 * derived from that name, not stored.
 */
package app.webapp

/**
 * The native-to-page commands: each calls the page's function of the same name (camel case) with
 * its arguments formatted by argumentsFormat, or with none when that is null.
 */
enum class MailAction(private val arguments: String?) {
    ADD_EXTERNAL_ACCOUNT(null),
    /**
     * Quoted '%s' slots pass JavaScript strings; unquoted ones, as here, pass raw values such as
     * numbers or JSON.
     */
    ATTACHMENT_FINISH_UPLOAD("%s"),
    COMPOSITION_SEND(null),
    COMPOSITION_SET_CONTENT("'%s'"),
    COMPOSITION_SET_RECIPIENT("'%s'"),
    COMPOSITION_SET_TITLE("'%s'"),
    DELETE_MESSAGE("'%s'"),
    ENABLE_AUTOSAVE(null),
    LOGOUT_WEBMAIL("'%s', '%s', '%s'"),
    NEW_COMPOSITION_BODY("'%s'"),
    NEW_COMPOSITION_EMPTY(null),
    NEW_COMPOSITION_JSON("%s"),
    NEW_MESSAGES("%s"),
    ON_NATIVE_BACK_CLICK(null),
    OPEN_FOLDER("%s"),
    OPEN_FOLDERS_LIST(null),
    OPEN_MESSAGE("'%s', %s"),
    REFRESH_CURRENT_FOLDER(null),
    REGISTER_MOBILE_DEVICE("'%s', '%s', '%s'"),
    REPLY_MESSAGE("'%s'"),
    SET_IWA_GUID("'%s'"),
    SET_RODO_PARAM("'%s'"),
    SET_UUID("'%s'"),
    SHOW_TWO_FACTOR_BOARD("%s"),
    SWIPE_LEFT(null);

    /**
     * Returns the constant's Java name, e.g. "OPEN_FOLDER", not the JavaScript one.
     */
    fun getKey(): String = name

    /**
     * Lower case, split on '_', later parts capitalised: OPEN_FOLDERS_LIST gives
     * "openFoldersList".
     */
    fun jsFunction(): String =
        name.lowercase().split('_').mapIndexed { i, part -> if (i == 0) part else part.replaceFirstChar { it.uppercase() } }
            .joinToString("")

    fun argumentsFormat(): String? = arguments
}
