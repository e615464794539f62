/*
 * Checks the career and profession level curves at fixed points, including their clamps at both
 * ends.
 */
package fr.valvatra.protocol;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class LevelMathTest {
  @Test
  void careerCurve() {
    // Negative xp still gives level 1. Level 2 starts at 100, and level 6 runs from 2500 up to
    // 3600.
    assertEquals(1, CareerMath.level(-5));
    assertEquals(1, CareerMath.level(99));
    assertEquals(2, CareerMath.level(100));
    assertEquals(6, CareerMath.level(2500));
    assertEquals(10, CareerMath.bonus(2500));
    assertEquals(2500, CareerMath.floor(2500));
    assertEquals(3600, CareerMath.ceiling(2500));
    // Progress is (3050 − 2500) / (3600 − 2500) = 550 / 1100 = 0.5.
    assertEquals(0.5, CareerMath.progress(3050), 1e-9);
  }

  @Test
  void professionCurve() {
    assertEquals(130, ProfessionMath.xpToNext(0));
    // xpToNext(2) is 170, the gap of 300 − 130 between the floors of levels 3 and 2.
    assertEquals(170, ProfessionMath.xpToNext(2));
    // Level 50 is the top: no xp to the next level, and its floor is MAX_XP.
    assertEquals(0, ProfessionMath.xpToNext(50));
    assertEquals(130, ProfessionMath.floor(2));
    assertEquals(300, ProfessionMath.floor(3));
    assertEquals(3450, ProfessionMath.floor(10));
    assertEquals(56550, ProfessionMath.floor(30));
    assertEquals(ProfessionMath.MAX_XP, ProfessionMath.floor(50));
    assertEquals(1, ProfessionMath.level(129));
    assertEquals(2, ProfessionMath.level(130));
    // Even Long.MAX_VALUE gives level 50.
    assertEquals(50, ProfessionMath.level(Long.MAX_VALUE));
    // 65 of the 130 needed for level 2 is half way.
    assertEquals(0.5, ProfessionMath.progress(65), 1e-9);
    assertEquals(1.0, ProfessionMath.progress(ProfessionMath.MAX_XP));
    assertEquals(130, ProfessionMath.remaining(0));
    assertEquals(0, ProfessionMath.remaining(ProfessionMath.MAX_XP));
  }
}
