package hms

import platform.Platform

/** Huawei Mobile Services. */
object HmsPlatform : Platform
