/**
 * Declares an empty package-private class whose only member is the implicit default constructor.
 */
class BitMap1 {
}
