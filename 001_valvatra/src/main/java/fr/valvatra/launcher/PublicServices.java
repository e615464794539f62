/*
 * Finds the install root and reads optional public-server settings from
 * runtime/launcher/services.properties under it. service returns those settings only when their
 * server-address equals the requested address and service-url is a bare HTTPS origin. open then
 * limits connections to that origin and passes its certificate pin to PinnedHttps. When no
 * settings apply, it connects directly with no proxy.
 */
package fr.valvatra.launcher;

import fr.valvatra.discovery.PinnedHttps;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;
import java.util.Properties;

final class PublicServices {
    /**
     * address is the matched server address, base is the service origin ending in /, and pin is
     * certificate-sha256, or empty when that key is absent.
     */
    record Service(String address, URI base, String pin) {
    }

    /**
     * Root resolution order: the valvatra.root property, then the directory holding app/ when it
     * contains valvatra-portable.properties, else the working directory.
     */
    static Path root() {
        String supplied = System.getProperty("valvatra.root");
        if (supplied != null && !supplied.isBlank()) {
            return Path.of(supplied).toAbsolutePath().normalize();
        }
        try {
            // Any failure here lands in the catch and falls back to the working directory,
            // including a code source that isn't a file URI or a jar with no grandparent.
            Path jar = Path.of(Launcher.class.getProtectionDomain()
                    .getCodeSource().getLocation().toURI());
            Path parent = jar.getParent();
            if (parent != null
                    && parent.getFileName().toString().equals("app")
                    && Files.isRegularFile(parent.getParent().resolve("valvatra-portable.properties"))) {
                return parent.getParent();
            }
        } catch (Exception ignored) {
            // Falls back to the working directory below.
        }
        return Path.of(".").toAbsolutePath().normalize();
    }

    static Service service(String target) {
        try {
            var properties = new Properties();
            var file = root().resolve("runtime/launcher/services.properties");
            if (!Files.isRegularFile(file)) {
                return null;
            }
            try (var input = Files.newInputStream(file)) {
                properties.load(input);
            }
            if (!properties.getProperty("server-address", "").equals(target)) {
                return null;
            }
            URI base = URI.create(properties.getProperty("service-url"));
            // The path may only be empty or a single slash, so a service-url with a path prefix is
            // rejected instead of being dropped by the resolve below.
            if (!base.getScheme().equals("https")
                    || base.getHost() == null
                    || !base.getPath().matches("/?")
                    || base.getQuery() != null
                    || base.getUserInfo() != null
                    || base.getFragment() != null) {
                throw new IllegalArgumentException("Adresse HTTPS invalide");
            }
            return new Service(target, base.resolve("/"),
                    properties.getProperty("certificate-sha256", ""));
        } catch (IOException exception) {
            throw new IllegalArgumentException("Configuration du serveur public illisible.", exception);
        }
    }

    static HttpURLConnection open(String target, URI uri) throws IOException {
        Service service = service(target);
        if (service != null) {
            // getPort is -1 when no port is written, so an explicit port on one side and none on
            // the other counts as a mismatch.
            if (!uri.getScheme().equals(service.base.getScheme())
                    || !Objects.equals(uri.getHost(), service.base.getHost())
                    || uri.getPort() != service.base.getPort()) {
                throw new IllegalArgumentException("Serveur de comptes inattendu.");
            }
            return PinnedHttps.open(uri, service.pin);
        }
        return (HttpURLConnection) uri.toURL().openConnection(Proxy.NO_PROXY);
    }
}
