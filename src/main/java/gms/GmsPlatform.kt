package gms

import platform.Platform

/** Google Mobile Services (Firebase Cloud Messaging for push). */
object GmsPlatform : Platform
