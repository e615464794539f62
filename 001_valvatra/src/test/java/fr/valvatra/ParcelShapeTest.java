/*
 * Checks ParcelShape on outlines written as "x,z" corners joined by semicolons: the block count,
 * the messages that refuse bad outlines, cell containment, the text round trip and cache, and
 * overlap within a box.
 */
package fr.valvatra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ParcelShapeTest {
  @Test
  void areaCountsBlocksOfTheOutline() {
    // Corners are block cells counted inclusively: the 0..2 square gives 3 × 3 = 9, the triangle
    // with 10-block legs 11 + 10 + ... + 1 = 66, the L two rows of 5 plus three rows of 2 = 16,
    // and the 5 × 3 rectangle 15 despite its extra corner at 2,0.
    assertEquals(9, ParcelShape.decode("0,0;2,0;2,2;0,2").area());
    assertEquals(66, ParcelShape.decode("0,0;10,0;0,10").area());
    assertEquals(16, ParcelShape.decode("0,0;4,0;4,1;1,1;1,4;0,4").area());
    assertEquals(15, ParcelShape.decode("0,0;2,0;4,0;4,2;0,2").area());
  }

  @Test
  void refusesBadOutlines() {
    // Each pair is an outline and a fragment that its exception message must contain.
    String[][] cases = {
      {"0,0;2,2", "entre 3 et 256"},
      {"0,0;0,5;0,2", "Contour trop grand"},
      {"0,0;513,0;0,2", "Contour trop grand"},
      {"0,0;300,0;0,300", "Contour trop grand"},
      {"0,0;3,0;0,0;0,3", "Deux bornes"},
      {"0,0;2,1;4,2", "revient sur lui-même"},
      {"0,0;2,2;2,0;0,2", "croiser"},
    };
    for (String[] c : cases) {
      var e = assertThrows(IllegalArgumentException.class, () -> ParcelShape.decode(c[0]), c[0]);
      assertTrue(e.getMessage().contains(c[1]), c[0] + " -> " + e.getMessage());
    }
  }

  @Test
  void containsOutlineCellsThenEvenOdd() {
    ParcelShape triangle = ParcelShape.decode("0,0;10,0;0,10");
    // 5,5 sits on the hypotenuse (5 + 5 = 10) and counts as inside; 6,5 is one cell past it.
    assertTrue(triangle.contains(5, 5));
    assertFalse(triangle.contains(6, 5));
    assertFalse(triangle.contains(-1, 0));
    ParcelShape l = ParcelShape.decode("0,0;4,0;4,1;1,1;1,4;0,4");
    assertTrue(l.contains(1, 3));
    assertFalse(l.contains(2, 2));
  }

  @Test
  void codecCacheAndMissingOutline() {
    String text = "0,0;2,0;2,2;0,2";
    ParcelShape square = ParcelShape.decode(text);
    assertEquals(text, square.encode());
    assertSame(square, ParcelShape.decode(text));
    // Blank text decodes to null, and a null outline contains every point.
    assertNull(ParcelShape.decode(" "));
    assertTrue(ParcelShape.contains(null, 99, 99));
    assertTrue(ParcelShape.contains(text, 1, 1));
    assertFalse(ParcelShape.contains(text, 3, 1));
    assertThrows(RuntimeException.class, () -> ParcelShape.decode("0,0;1"));
  }

  @Test
  void overlapsWithinTheBox() {
    ParcelShape square = ParcelShape.decode("0,0;2,0;2,2;0,2");
    assertTrue(square.overlaps(2, 2, 9, 9, null));
    assertFalse(square.overlaps(3, 3, 9, 9, null));
    assertTrue(square.overlaps(0, 0, 9, 9, ParcelShape.decode("2,2;4,2;4,4;2,4")));
    assertFalse(square.overlaps(0, 0, 9, 9, ParcelShape.decode("3,3;5,3;5,5;3,5")));
  }
}
