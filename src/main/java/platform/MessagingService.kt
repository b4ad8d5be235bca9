package platform

/**
 * The app's handler for what the platform's push service delivers. The platform's service
 * (GMSMessagingService) hands messages and tokens to the one installed in
 * PlatformImplementation.messagingService, and drops them while none is.
 */
abstract class MessagingService
