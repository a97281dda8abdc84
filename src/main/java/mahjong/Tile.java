/*
 * Plain data holder for one tile: its suit, its rank and two boolean flags.
 */
package mahjong;

final class Tile {

    byte suit;
    byte rank;
    boolean revealed;
    boolean flagged;
}
