/**
 * Holds two ints set by the constructor and read back through the two getters.
 */
final class Pair {

    protected int first, second;

    public Pair(int a, int b) {
        first = a;
        second = b;
    }

    public int getFirst() {
        return first;
    }

    public int getSecond() {
        return second;
    }

}
