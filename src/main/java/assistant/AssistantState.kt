package assistant

/** What the assistant does now; the page's microphone button follows it. */
enum class AssistantState { OFF, CONTEXT_OFF, IDLE, SPEAKING, LISTENING }
