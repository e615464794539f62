/*
 * Collects joinable servers from three sources into one list with a summary line. The first source
 * is an optional configured Internet service, the second is a three-second local multicast listen,
 * and the third is an optional public directory. Entries are keyed by address in insertion order:
 * Internet entries are added first, local ones may replace them, and public entries only fill
 * gaps. Each failing source adds a French warning instead of aborting the scan.
 */
package fr.valvatra.launcher;

import fr.valvatra.discovery.DiscoveryWire;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

/** Optional Internet directory plus informational local-area discovery. */
public final class DiscoveryClient {
  /**
   * servers is an unmodifiable snapshot. summary gives the server count followed by any warnings.
   */
  public record Result(List<LauncherSettings.Server> servers, String summary) {}

  /**
   * Parses one local announcement of the form prefix, name, "[/MOTD][AD]", port, "[/AD]", ending
   * with the fixed marker. Any mismatch throws IllegalArgumentException.
   */
  public static LauncherSettings.Server lan(byte[] data, int length, InetAddress sender) {
    String value = new String(data, 0, length, StandardCharsets.UTF_8);
    if (!value.endsWith("[SKAR]1[/SKAR]") || !value.startsWith("[MOTD]ValvaTra | ")) {
      throw new IllegalArgumentException();
    }
    int motdEnd = value.indexOf("[/MOTD][AD]");
    int adEnd = value.indexOf("[/AD]");
    // The message starts right after the 17-character "[MOTD]ValvaTra | " prefix, so motdEnd < 18
    // means an empty name; 11 below is the length of "[/MOTD][AD]".
    if (motdEnd < 18 || adEnd < motdEnd) {
      throw new IllegalArgumentException();
    }
    String message = value.substring(17, motdEnd);
    // Names longer than 48 characters, blank names, or names with control characters are rejected.
    if (message.length() > 48 || message.isBlank() || message.chars().anyMatch(Character::isISOControl)) {
      throw new IllegalArgumentException();
    }
    // A non-numeric port throws NumberFormatException, which is an IllegalArgumentException, so
    // scan skips it like any malformed packet.
    int port = Integer.parseInt(value.substring(motdEnd + 11, adEnd));
    String host = sender.getHostAddress();
    // IPv6 hosts are bracketed so the port separator stays unambiguous, for example
    // "[fe80::1]:25565".
    if (host.contains(":")) {
      host = "[" + host + "]";
    }
    String address = DiscoveryWire.address(host + ":" + port);
    return new LauncherSettings.Server(message + " · Local", address);
  }

  public static Result scan(Path root) {
    // Keyed by address, so one server seen by several sources appears once and keeps the position
    // of its first insertion.
    Map<String, LauncherSettings.Server> servers = new LinkedHashMap<>();
    String warning = "";
    try {
      Properties services = new Properties();
      Path file = root.resolve("runtime/launcher/services.properties");
      // Without a services file no Internet lookup happens and no warning is added.
      if (Files.isRegularFile(file)) {
        try (InputStream input = Files.newInputStream(file)) {
          services.load(input);
        }
        String configured = services.getProperty("server-address", "");
        PublicServices.Service service = PublicServices.service(configured);
        if (service != null) {
          HttpURLConnection request = PublicServices.open(configured, service.base().resolve("v1/servers"));
          try {
            if (request.getResponseCode() != 200) {
              throw new IOException();
            }
            try (InputStream input = request.getInputStream()) {
              // Reading one byte past the 128 KiB limit is what detects an oversized body, without
              // reading the rest.
              byte[] bytes = input.readNBytes(131073);
              if (bytes.length > 131072) {
                throw new IOException();
              }
              for (String line : new String(bytes, StandardCharsets.UTF_8).split("\\n")) {
                if (!line.isBlank()) {
                  DiscoveryWire.Entry entry = DiscoveryWire.decode(line);
                  // A line that fails to decode aborts the remaining lines through the outer
                  // catch, but entries already added are kept.
                  servers.put(entry.address(), new LauncherSettings.Server(entry.name() + " · Internet", entry.address()));
                }
              }
            }
          } finally {
            request.disconnect();
          }
        }
      }
    } catch (Exception error) {
      warning = "Serveur Internet indisponible. ";
    }
    // The socket is created unbound so address reuse can be enabled before binding to the port.
    try (MulticastSocket socket = new MulticastSocket(null)) {
      socket.setReuseAddress(true);
      socket.bind(new InetSocketAddress(4445));
      socket.setSoTimeout(250);
      // The group is joined on each interface that is up and supports multicast. Failures on
      // single interfaces are ignored.
      for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
        if (networkInterface.isUp() && networkInterface.supportsMulticast()) {
          try {
            socket.joinGroup(new InetSocketAddress("224.0.2.60", 4445), networkInterface);
          } catch (Exception ignored) {
            // Interfaces that cannot join the group are skipped.
          }
        }
      }
      // Listening lasts 3 seconds. The 250 ms receive timeout lets the loop recheck the deadline
      // when no packets arrive.
      long stop = System.nanoTime() + TimeUnit.SECONDS.toNanos(3);
      while (System.nanoTime() < stop) {
        byte[] bytes = new byte[1024];
        DatagramPacket packet = new DatagramPacket(bytes, bytes.length);
        try {
          socket.receive(packet);
          LauncherSettings.Server server = lan(bytes, packet.getLength(), packet.getAddress());
          // Once 100 servers are stored, later packets are dropped, including updates to addresses
          // already known.
          if (servers.size() < 100) {
            servers.put(server.address(), server);
          }
        } catch (SocketTimeoutException | IllegalArgumentException ignored) {
          // Timeouts and malformed packets are skipped until the deadline.
        }
      }
    } catch (Exception error) {
      warning += "Détection locale indisponible. ";
    }
    Properties discovery = new Properties();
    Path discoveryFile = root.resolve("runtime/launcher/discovery.properties");
    try {
      if (Files.isRegularFile(discoveryFile)) {
        try (var input = Files.newInputStream(discoveryFile)) {
          discovery.load(input);
        }
      }
      String url = discovery.getProperty("directory-url", "").strip();
      if (url.isEmpty()) {
        warning += "Annuaire public non configuré.";
      } else {
        // A trailing slash is removed first, so "base/" and "base" both request "base/v1/servers".
        String body = DiscoveryWire.request(url.replaceAll("/$", "") + "/v1/servers", null, null);
        int total = 0;
        for (String line : body.split("\\n")) {
          if (!line.isBlank()) {
            // All non-blank lines count toward the 100-line limit, including malformed ones.
            if (++total > 100) {
              break;
            }
            try {
              var entry = DiscoveryWire.decode(line);
              // putIfAbsent keeps the Internet or local entry when the directory lists the same
              // address.
              servers.putIfAbsent(entry.address(), new LauncherSettings.Server(
                  entry.name() + " · Public", entry.address()));
            } catch (IllegalArgumentException ignored) {
              // Malformed directory entries are skipped.
            }
          }
        }
      }
    } catch (Exception error) {
      warning += "Annuaire public indisponible.";
    }
    // Example summary: "2 serveur(s) détecté(s). Annuaire public non configuré." Warnings are
    // appended in the order the sources were tried.
    return new Result(List.copyOf(servers.values()), servers.size() + " serveur(s) détecté(s). " + warning);
  }
}
