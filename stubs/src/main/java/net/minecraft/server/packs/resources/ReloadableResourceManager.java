// Stand-in for Minecraft 1.21.1: the client's resource manager, reading assets/ from the resource packs the host
// set (folders), then from the classpath (directories and jars); first entry wins.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

/**
 * Looks each resource up on disk and on the classpath at every call, unlike the game's manager,
 * which serves the packs it loaded at its last reload.
 */
public class ReloadableResourceManager implements ResourceManager {
    private final ClassLoader classLoader;
    private List<Path> packs = List.of();

    public ReloadableResourceManager() {
        this.classLoader = ReloadableResourceManager.class.getClassLoader();
    }

    // Host-only: the resource packs, folders each holding assets/.
    public void setPacks(List<Path> packs) {
        this.packs = List.copyOf(packs);
    }

    @Override
    public Optional<Resource> getResource(ResourceLocation location) {
        for (Path pack : packs) {
            Path file = pack.resolve("assets/" + location.getNamespace() + "/" + location.getPath());
            if (Files.isRegularFile(file)) {
                return Optional.of(new Resource(toUrl(file)));
            }
        }
        URL url = classLoader.getResource("assets/" + location.getNamespace() + "/" + location.getPath());
        return url == null ? Optional.empty() : Optional.of(new Resource(url));
    }

    @Override
    public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
        // Sorts by the "namespace:path" text, so a listing runs namespace first, unlike the game's
        // TreeMap in ResourceLocation order, which compares the path first.
        Map<ResourceLocation, Resource> found = new TreeMap<>(Comparator.comparing(ResourceLocation::toString));
        try {
            for (Path pack : packs) {
                listDirectory(pack.resolve("assets"), path, filter, found);
            }
            Enumeration<URL> roots = classLoader.getResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if ("file".equals(root.getProtocol())) {
                    listDirectory(Paths.get(root.toURI()), path, filter, found);
                } else if ("jar".equals(root.getProtocol())) {
                    listJar(root, path, filter, found);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return found;
    }

    private static URL toUrl(Path file) {
        try {
            return file.toUri().toURL();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void listDirectory(Path assets, String path, Predicate<ResourceLocation> filter,
                               Map<ResourceLocation, Resource> found) throws IOException {
        try (Stream<Path> namespaces = Files.list(assets)) {
            for (Path nsDir : namespaces.filter(Files::isDirectory).toList()) {
                String namespace = nsDir.getFileName().toString();
                Path start = nsDir.resolve(path);
                if (!Files.isDirectory(start)) {
                    continue;
                }
                try (Stream<Path> files = Files.walk(start)) {
                    for (Path file : files.filter(Files::isRegularFile).toList()) {
                        String rel = nsDir.relativize(file).toString().replace('\\', '/');
                        add(namespace, rel, file.toUri().toURL(), filter, found);
                    }
                }
            }
        }
    }

    private void listJar(URL root, String path, Predicate<ResourceLocation> filter,
                         Map<ResourceLocation, Resource> found) throws IOException {
        URLConnection connection = root.openConnection();
        if (!(connection instanceof JarURLConnection jarConnection)) {
            return;
        }
        JarFile jar = jarConnection.getJarFile();
        Enumeration<JarEntry> entries = jar.entries();
        while (entries.hasMoreElements()) {
            JarEntry entry = entries.nextElement();
            String name = entry.getName();
            if (entry.isDirectory() || !name.startsWith("assets/")) {
                continue;
            }
            String rest = name.substring("assets/".length());
            int slash = rest.indexOf('/');
            if (slash < 0) {
                continue;
            }
            String namespace = rest.substring(0, slash);
            String rel = rest.substring(slash + 1);
            if (rel.startsWith(path + "/")) {
                add(namespace, rel, classLoader.getResource(name), filter, found);
            }
        }
    }

    private static void add(String namespace, String rel, URL url, Predicate<ResourceLocation> filter,
                            Map<ResourceLocation, Resource> found) {
        ResourceLocation location;
        try {
            location = ResourceLocation.fromNamespaceAndPath(namespace, rel);
        } catch (RuntimeException e) {
            return; // not a valid resource name (e.g. upper case): the host skips it
        }
        if (url != null && !found.containsKey(location) && filter.test(location)) {
            found.put(location, new Resource(url));
        }
    }
}
