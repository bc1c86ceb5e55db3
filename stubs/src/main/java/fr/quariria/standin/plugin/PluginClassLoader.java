// Stand-in server: a plug-in's class loader, parent-first over the server's class path, then the other plug-ins' classes.
package fr.quariria.standin.plugin;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Class loader that asks its parent first and then the classes of the other plug-ins' loaders,
 * skipping itself; if none has the class, it rethrows its own ClassNotFoundException.
 */
public final class PluginClassLoader extends URLClassLoader {
    static {
        ClassLoader.registerAsParallelCapable();
    }

    private final List<PluginClassLoader> siblings;

    public PluginClassLoader(String name, URL url, ClassLoader parent, CopyOnWriteArrayList<PluginClassLoader> siblings) {
        super(name, new URL[] {url}, parent);
        this.siblings = siblings;
        siblings.add(this);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        try {
            return super.loadClass(name, resolve);
        } catch (ClassNotFoundException notHere) {
            for (PluginClassLoader sibling : siblings) {
                if (sibling == this) continue;
                Class<?> found = sibling.findOwnClass(name);
                if (found != null) return found;
            }
            throw notHere;
        }
    }

    private Class<?> findOwnClass(String name) {
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded != null) return loaded;
            try {
                return findClass(name);
            } catch (ClassNotFoundException e) {
                return null;
            }
        }
    }

    public void detach() { siblings.remove(this); }
}
