// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.resources;

public final class Identifier implements Comparable<Identifier> {
  private final String namespace, path;

  /**
   * No characters are checked here; the engine throws when a namespace or path holds characters
   * outside its allowed set.
   */
  private Identifier(String namespace, String path) {
    this.namespace = namespace;
    this.path = path;
  }

  public static Identifier fromNamespaceAndPath(String namespace, String path) {
    return new Identifier(namespace, path);
  }

  public static Identifier withDefaultNamespace(String path) {
    return new Identifier("minecraft", path);
  }

  /** "ns:path", or "path" in the default namespace. */
  public static Identifier parse(String text) {
    int colon = text.indexOf(':');
    return colon < 0 ? withDefaultNamespace(text)
        : new Identifier(colon == 0 ? "minecraft" : text.substring(0, colon), text.substring(colon + 1));
  }

  public String getNamespace() { return namespace; }

  public String getPath() { return path; }

  @Override public String toString() { return namespace + ":" + path; }

  @Override public boolean equals(Object o) {
    return o instanceof Identifier i && namespace.equals(i.namespace) && path.equals(i.path);
  }

  @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }

  @Override public int compareTo(Identifier o) {
    int c = path.compareTo(o.path);
    return c != 0 ? c : namespace.compareTo(o.namespace);
  }
}
