package bowling;

/**
 * A point: Q12 world values (x across the lane, y along it) or whole screen pixels.
 */
class Pos {
    /**
     * Q12 means 4096 is one whole unit, so >> 12 gives whole units.
     */
    public int _x;
    public int _y;
}
