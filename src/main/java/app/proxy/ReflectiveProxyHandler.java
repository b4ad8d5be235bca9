/*
 * Dynamic-proxy handler that forwards each call to a TaggedHolder. It re-resolves the called
 * method on the target's own class loader, so a method declared by an interface loaded elsewhere
 * still reaches the target.
 */
package app.proxy;

import app.image.TaggedHolder;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectiveProxyHandler implements InvocationHandler {
    public final Object target;

    public ReflectiveProxyHandler(TaggedHolder target) {
        this.target = target;
    }

    /**
     * getDeclaredMethod matches only methods declared directly on the declaring class. Exceptions
     * thrown by the target are unwrapped and rethrown unchanged, while lookup or access failures
     * become a RuntimeException naming the method.
     */
    @Override
    public final Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Object instance = target;
        ClassLoader classLoader = instance.getClass().getClassLoader();
        try {
            // Resolve the same method on the class as seen by the target's class loader
            Method targetMethod = Class.forName(method.getDeclaringClass().getName(), true, classLoader)
                    .getDeclaredMethod(method.getName(), method.getParameterTypes());
            return targetMethod.invoke(instance, args);
        } catch (InvocationTargetException e) {
            throw e.getTargetException();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Reflection failed for method " + method, e);
        }
    }
}
