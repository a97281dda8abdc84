package mahjong;

final class Hand {

    byte round;
    byte seat;
    boolean won;
    int fan;
    int points;
    Tile[] tiles;
}
