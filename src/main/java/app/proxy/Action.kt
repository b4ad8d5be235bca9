package app.proxy

/**
 * A change to the assistant's State; dialog.AssistantController.changeState applies it.
 */
abstract class Action
