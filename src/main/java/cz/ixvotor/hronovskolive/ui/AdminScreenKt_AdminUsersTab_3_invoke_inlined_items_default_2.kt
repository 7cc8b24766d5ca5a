package cz.ixvotor.hronovskolive.ui

class FirstListKeyAtIndex(
    private val key: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any?  {

    /**
     * Index must lie within items, else List.get throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
