package cz.ixvotor.hronovskolive.ui

// Default content type for the second list: no content type.
object SecondListDefaultContentType : (Any?) -> Nothing?  {

    /**
     * Ignores its argument, so every item shares one null type.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
