/*
 * Decodes Recipient, which has one field. Index 0 stores email and sets bit 0x1, -1 ends the loop
 * and any other index throws UnknownFieldException. Email is required: if it never arrives, seen0
 * stays 0 and the constructor throws MissingFieldException.
 */
package app.speech.model

import kotlinx.serialization.UnknownFieldException
import od.a_2
import app.serial.g_2
import sd.m0_2
import sd.u_2
import sd.x0_2
import ud.f_2

object RecipientSerializer : u_2 {
    val descriptor: m0_2 =
        m0_2("pl.obsalix.poczta.speech.model.Recipient", this, 1).apply {
            g("email", false)
        }

    override fun a(decoder: f_2): Any {
        val descriptor = descriptor
        val composite = decoder.a(descriptor)
        var email: String? = null
        var seen0 = 0
        var loop = true
        while (loop) {
            when (val index = composite.j(descriptor)) {
                -1 -> loop = false
                0 -> {
                    email = composite.A(descriptor, 0)
                    seen0 = seen0 or 0x00000001
                }
                else -> throw UnknownFieldException(index)
            }
        }
        composite.B(descriptor)
        return Recipient(seen0, email)
    }

    /**
     * A single entry, for email.
     */
    override fun b(): Array<a_2?> = arrayOf(x0_2.b)

    override fun c(): g_2 = descriptor
}
