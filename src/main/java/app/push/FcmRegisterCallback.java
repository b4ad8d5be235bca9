package app.push;

import ab.ResponseHolder;

import app.core.EventDispatcher;

import java.util.InputMismatchException;

import pl.obsalix.poczta.fmc.FCMRegisterWork;

import strings.StringFormatUtils;

import logging.Logger;

import work.ErrorResult;
import work.ResultStatus;
import work.SuccessResult;

import functions.ErrorCallback;

import sink.ResultSink;

import event.OnRegisterTokenEvent;

/**
 * Completes the FCM registration work with the token it receives.
 */
public final class FcmRegisterCallback implements ErrorCallback {
    public final FCMRegisterWork worker;
    public final ResponseHolder completer;

    public FcmRegisterCallback(FCMRegisterWork worker, ResponseHolder completer) {
        this.worker = worker;
        this.completer = completer;
    }

    @Override // functions.ErrorCallback
    public final Object invoke(Object obj) {
        // The token must be a non-null String; trim() fails on null.
        String token = (String) obj;
        ResponseHolder completer = this.completer;
        // A token made only of whitespace counts as empty and completes the work with an error.
        if (!token.trim().isEmpty()) {
            EventDispatcher eventDispatcher = EventDispatcher.getInstance();
            OnRegisterTokenEvent event = new OnRegisterTokenEvent(token);
            // keep the latest token as a sticky event before posting it
            synchronized (eventDispatcher.stickyEvents) {
                eventDispatcher.stickyEvents.put(OnRegisterTokenEvent.class, event);
            }
            eventDispatcher.post(event);
            Logger.tree.log("device registered - success", new Object[0]);
            ((ResultSink) completer.sink).deliver(new SuccessResult(ResultStatus.SUCCESS));
        } else {
            Logger.log(new InputMismatchException(StringFormatUtils.concat("token is empty: <", token, ">")));
            ((ResultSink) completer.sink).deliver(new ErrorResult());
        }
        return null;
    }
}
