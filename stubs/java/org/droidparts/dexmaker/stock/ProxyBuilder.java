// Stand-in for dexmaker's ProxyBuilder (it makes dex, which cannot load on this JVM): builds the
// subclass with ByteBuddy instead; every overridable method the class (and its supertypes below
// Object) declares goes to the InvocationHandler.
package org.droidparts.dexmaker.stock;

import net.bytebuddy.ByteBuddy;
import net.bytebuddy.dynamic.loading.ClassLoadingStrategy;
import net.bytebuddy.implementation.InvocationHandlerAdapter;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;

import static net.bytebuddy.matcher.ElementMatchers.isDeclaredBy;
import static net.bytebuddy.matcher.ElementMatchers.not;

public class ProxyBuilder<T> {
    private final Class<T> baseClass;
    private InvocationHandler handler;

    private ProxyBuilder(Class<T> baseClass) {
        this.baseClass = baseClass;
    }

    public static <T> ProxyBuilder<T> forClass(Class<T> clazz) {
        return new ProxyBuilder<>(clazz);
    }

    /** Where dexmaker keeps its dex files; classes are made in memory here. */
    public ProxyBuilder<T> dexCache(File dexCacheDir) {
        return this;
    }

    public ProxyBuilder<T> handler(InvocationHandler handler) {
        this.handler = handler;
        return this;
    }

    /** A new instance of the subclass, made with the no-argument constructor. */
    public T build() throws IOException {
        if (handler == null) {
            throw new IllegalArgumentException("handler == null");
        }
        try {
            Class<? extends T> proxyClass = new ByteBuddy().subclass(baseClass)
                    .method(not(isDeclaredBy(Object.class)))
                    .intercept(InvocationHandlerAdapter.of(handler))
                    .make()
                    .load(baseClass.getClassLoader(), ClassLoadingStrategy.Default.WRAPPER)
                    .getLoaded();
            return proxyClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new IOException("cannot make a proxy of " + baseClass.getName(), e);
        }
    }
}
