package services

/** The mobile services the app runs on: Google's or Huawei's. */
enum class ServiceImplementation { GMS, HMS }
