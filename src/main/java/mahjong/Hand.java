package mahjong;

final class Hand {

    byte round;
    byte seat;
    boolean won;
    byte fan;
    int points;
    Tile[] tiles;
}
