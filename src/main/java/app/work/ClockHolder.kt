/*
 * Holds one d0_2 instance, exposed read-only as the clock property.
 */
package app.work

import t2.d0_2

class ClockHolder(val clock: d0_2)
