/*
 * A coroutine uncaught-exception handler that acts only on API levels 26 and 27. On those levels
 * it passes the throwable, with the current thread, to the platform's uncaught-exception
 * pre-handler. The pre-handler is read through a getter on Thread that is found by reflection, and
 * the lookup result is cached in _preHandler. On every other API level handleUncaught does
 * nothing.
 */
package app.crash;

import android.os.Build;

import coroutine.AbstractExceptionHandler;
import coroutine.HandlerContext;
import coroutine.UncaughtHandler;
import coroutine.internal.ExceptionKey;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public final class ExceptionHandler extends AbstractExceptionHandler implements UncaughtHandler {
    // Holds this until the pre-handler getter has been looked up, then the Method or null
    private volatile Object _preHandler;

    public ExceptionHandler() {
        super(ExceptionKey.key);
        // The instance itself marks a lookup that has not run yet, because null is already taken
        // to mean that no usable getter was found.
        this._preHandler = this;
    }

    @Override // coroutine.UncaughtHandler
    public void handleUncaught(HandlerContext coroutineContext, Throwable th) throws IllegalAccessException, InvocationTargetException {
        Method preHandlerMethod;
        Object cur = this._preHandler;
        // The condition holds only for SDK_INT 26 and 27.
        if (Build.VERSION.SDK_INT >= 26 && Build.VERSION.SDK_INT < 28) {
            Object obj = null;
            if (cur != this) {
                preHandlerMethod = (Method) cur;
            } else {
                try {
                    // The getter is used only if it is both public and static, since it is later
                    // invoked with a null receiver.
                    preHandlerMethod = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler", new Class[0]);
                    boolean isPublic = Modifier.isPublic(preHandlerMethod.getModifiers());
                    if (!isPublic) {
                        preHandlerMethod = null;
                    } else {
                        boolean isStatic = Modifier.isStatic(preHandlerMethod.getModifiers());
                        if (!isStatic) {
                            preHandlerMethod = null;
                        }
                    }
                } catch (Throwable unused) {
                    preHandlerMethod = null;
                }
                // Storing null here keeps a failed lookup from being retried on later calls.
                _preHandler = preHandlerMethod;
            }
            if (preHandlerMethod != null) {
                obj = preHandlerMethod.invoke(null, new Object[0]);
            }
            // If the getter returns anything that is not an UncaughtExceptionHandler, including
            // null, nothing is forwarded.
            if (obj instanceof Thread.UncaughtExceptionHandler) {
                obj = (Thread.UncaughtExceptionHandler) obj;
            } else {
                obj = null;
            }
            if (obj != null) {
                ((Thread.UncaughtExceptionHandler) obj).uncaughtException(Thread.currentThread(), th);
            }
        }
    }
}
