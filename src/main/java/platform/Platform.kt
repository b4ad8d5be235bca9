package platform

/** The mobile services the app runs on (Google's or Huawei's), as PlatformImplementation picks it. */
interface Platform
