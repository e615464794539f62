/*
 * Tests for which job and level ProfessionRecipeRules.rule demands from a crafted output, a
 * furniture name and a backpack name, and for the job display names.
 */
package fr.valvatra.protocol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class ProfessionRecipeRulesTest {
  /**
   * Flattens a rule to "JOB level", or null when no rule applies, so the cases compare as plain
   * strings.
   */
  private static String rule(String output, String furniture, String backpack) {
    var rule = ProfessionRecipeRules.rule(output, furniture, backpack);
    return rule == null ? null : rule.job() + " " + rule.level();
  }

  @Test
  void furnitureThenBackpackDecideAlone() {
    // A furniture name decides alone: armoire gives BUCHERON 20 whatever the output, and an
    // unknown furniture gives null instead of falling back to the output.
    assertEquals("BUCHERON 20", rule("minecraft:diamond_sword", "armoire", "gold"));
    assertNull(rule("minecraft:diamond_sword", "throne", null));
    // An empty furniture name counts as absent, so the backpack decides next, and an unknown
    // backpack gives null.
    assertEquals("MAROQUINIER 20", rule("minecraft:diamond_sword", "", "gold"));
    assertNull(rule("minecraft:diamond_sword", null, "plastic"));
    assertEquals("Disponible au palier 30 du métier Bûcheron",
        ProfessionRecipeRules.rule(null, "bed_double_canopy", null).message());
  }

  @Test
  void outputRules() {
    // Bare ids and the minecraft namespace match. The valvatra namespace matches some items but
    // not oak_shelf, and other namespaces or ids with two colons match nothing.
    String[][] cases = {
      {"iron_pickaxe", "MINEUR 10"}, {"minecraft:golden_sword", "MINEUR 20"},
      {"valvatra:volcanic_boots", "MINEUR 50"}, {"valvatra:royal_helmet", "FORGERON 30"},
      {"shield", "FORGERON 10"}, {"minecraft:anvil", "FORGERON 20"},
      {"rabbit_stew", "FERMIER 10"}, {"pumpkin_pie", "FERMIER 20"}, {"golden_carrot", "FERMIER 30"},
      {"minecraft:oak_shelf", "BUCHERON 20"}, {"valvatra:oak_shelf", null},
      {"stone_bricks", "CONSTRUCTEUR 10"}, {"polished_deepslate", "CONSTRUCTEUR 20"},
      {"quartz_bricks", "CONSTRUCTEUR 30"}, {"other:stone_bricks", null},
      {"a:b:stone_bricks", null}, {"dirt", null},
    };
    for (String[] c : cases) assertEquals(c[1], rule(c[0], null, null), c[0]);
  }

  @Test
  void unknownJobIsRefused() {
    assertEquals("Agriculture", ProfessionRecipeRules.jobName("FERMIER"));
    // jobName throws for any key it does not know instead of returning null.
    assertThrows(IllegalArgumentException.class, () -> ProfessionRecipeRules.jobName("PECHEUR"));
  }
}
