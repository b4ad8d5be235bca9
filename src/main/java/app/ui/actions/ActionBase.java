/*
 * Base for observable UI actions; subclasses do their work in perform with the given ActionEvents.
 */
package app.ui.actions;

import events.ActionEvents;

import observable.Observable;

public abstract class ActionBase extends Observable {

	public abstract void perform(ActionEvents actionEvents);
}
