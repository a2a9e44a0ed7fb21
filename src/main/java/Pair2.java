/**
 * Two mutable int fields, both zero until assigned.
 */
public final class Pair2
{
    public int first  = 0;
    public int second = 0;
}
