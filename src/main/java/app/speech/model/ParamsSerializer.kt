/*
 * Decodes Params, which has one field. Index 0 stores folderId and sets bit 0x1, -1 ends the loop
 * and any other index throws UnknownFieldException. If folderId never arrives, seen0 stays 0 and
 * the constructor uses "".
 */
package app.speech.model

import kotlinx.serialization.UnknownFieldException
import od.a_2
import app.serial.g_2
import sd.m0_2
import sd.u_2
import sd.x0_2
import ud.f_2

object ParamsSerializer : u_2 {
    val descriptor: m0_2 =
        m0_2("pl.obsalix.poczta.speech.model.Params", this, 1).apply {
            g("folderId", true)
        }

    override fun a(decoder: f_2): Any {
        val descriptor = descriptor
        val composite = decoder.a(descriptor)
        var folderId: String? = null
        var seen0 = 0
        var loop = true
        while (loop) {
            when (val index = composite.j(descriptor)) {
                -1 -> loop = false
                0 -> {
                    folderId = composite.A(descriptor, 0)
                    seen0 = seen0 or 0x00000001
                }
                else -> throw UnknownFieldException(index)
            }
        }
        composite.B(descriptor)
        return Params(seen0, folderId)
    }

    /**
     * A single entry, for folderId.
     */
    override fun b(): Array<a_2?> = arrayOf(x0_2.b)

    override fun c(): g_2 = descriptor
}
