/*
 * Decodes NewMessageData. a takes field indices from the composite until -1, stores each value in
 * a local and ORs that field's bit into seen0. It then hands everything to the bitmask
 * constructor, which decides what is missing. The descriptor lists the four names in the same
 * order as the bit positions.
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

object NewMessageDataSerializer : u_2 {
    val descriptor: m0_2 =
        m0_2("pl.obsalix.poczta.speech.model.NewMessageData", this, 4).apply {
            g("recipients", false)
            g("subject", false)
            g("content", false)
            g("opt", false)
        }

    override fun a(decoder: f_2): Any {
        val descriptor = descriptor
        val composite = decoder.a(descriptor)
        val childSerializers = NewMessageData.childSerializers
        var recipients: List<Recipient>? = null
        var subject: String? = null
        var content: String? = null
        var opt: String? = null
        var seen0 = 0
        var loop = true
        while (loop) {
            // Indices may come in any order or repeat; a repeat overwrites the local and sets the
            // same bit again. For example, indices 2, 0 and then -1 leave seen0 = 0x5, so the
            // constructor throws for subject.
            when (val index: Int = composite.j(descriptor)) {
                -1 -> loop = false
                0 -> {
                    @Suppress("UNCHECKED_CAST")
                    recipients = composite.v(descriptor, 0, childSerializers[0], recipients) as List<Recipient>?
                    seen0 = seen0 or 0x00000001
                }

                1 -> {
                    subject = composite.A(descriptor, 1)
                    seen0 = seen0 or 0x00000002
                }

                2 -> {
                    content = composite.A(descriptor, 2)
                    seen0 = seen0 or 0x00000004
                }

                3 -> {
                    // reads the string serializer's descriptor before decoding the nullable value
                    x0_2.a
                    opt = composite.u(descriptor, 3, opt) as String?
                    seen0 = seen0 or 0x00000008
                }

                else -> throw UnknownFieldException(index)
            }
        }
        // Runs once the loop ends, before the instance is built.
        composite.B(descriptor)
        return NewMessageData(seen0, recipients, subject, content, opt)
    }

    override fun b(): Array<a_2?> {
        val list0: a_2? = NewMessageData.childSerializers[0]
        val stringSerializer = x0_2.b
        // Entries follow field order; only opt's string serializer is wrapped by b_2.m.
        return arrayOf(list0, stringSerializer, stringSerializer, b_2.m(stringSerializer))
    }

    override fun c(): g_2 = descriptor
}
