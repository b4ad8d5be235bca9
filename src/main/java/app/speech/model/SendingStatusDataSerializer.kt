/*
 * Decodes SendingStatusData, with sent at index 0 and nullable errorMessage at index 1. Both
 * fields are required: the constructor throws when either bit is clear. errorMessage may still
 * decode as null.
 */
package app.speech.model

import app.proxy.b_2
import kotlinx.serialization.UnknownFieldException
import od.a_2
import app.serial.g_2
import sd.m0_2
import sd.u_2
import sd.x0_2
import ud.f_2

object SendingStatusDataSerializer : u_2 {
    val descriptor: m0_2 =
        m0_2("pl.obsalix.poczta.speech.model.SendingStatusData", this, 2).apply {
            g("sent", false)
            g("errorMessage", false)
        }

    override fun a(decoder: f_2): Any {
        val descriptor = descriptor
        val composite = decoder.a(descriptor)
        var errorMessage: String? = null
        var seen0 = 0
        // false is only a placeholder. If index 0 never arrives, bit 0x1 stays clear and the
        // constructor throws instead of keeping it.
        var sent: Boolean = false
        var loop = true
        while (loop) {
            when (val index = composite.j(descriptor)) {
                -1 -> loop = false
                0 -> {
                    sent = composite.c(descriptor, 0)
                    seen0 = seen0 or 0x00000001
                }
                1 -> {
                    // reads the string serializer's descriptor before decoding the nullable value
                    x0_2.a
                    errorMessage = composite.u(descriptor, 1, errorMessage) as String?
                    seen0 = seen0 or 0x00000002
                }
                else -> throw UnknownFieldException(index)
            }
        }
        composite.B(descriptor)
        // The constructor takes errorMessage before sent, so these arguments follow its order, not
        // the field order.
        return SendingStatusData(seen0, errorMessage, sent)
    }

    override fun b(): Array<a_2?> {
        val errorMessageSerializer = b_2.m(x0_2.b)
        // Entries follow field index order: sent first, then the wrapped string serializer for
        // errorMessage.
        return arrayOf(sd.f_2.b, errorMessageSerializer)
    }

    override fun c(): g_2 = descriptor
}
