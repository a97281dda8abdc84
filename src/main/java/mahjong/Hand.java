/*
 * Plain data holder for one group of tiles: its suit, rank, flags, a type code and the tiles it
 * contains.
 */
package mahjong;

final class Hand {

    byte suit;
    byte rank;
    boolean revealed;
    byte kongType;
    int type;
    Tile[] tiles;
}
