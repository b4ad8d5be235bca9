package app.assistant.commands

/** The composition fields the assistant fills in on the page. */
enum class MessageField { RECIPIENT, TITLE, CONTENT }
