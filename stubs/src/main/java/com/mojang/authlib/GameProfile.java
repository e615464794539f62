// Stand-in for the game engine's API: only the members this project uses.
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID id, String name) {
}
